/*
 * Asks once for a name and stores it under "username" for the splash and the drawer header. Submit
 * trims the field and stores the result only if something is left; skip stores the fixed word
 * "Skip". Both paths end in saveAndOpenMain, which writes the preference, opens MainActivity and
 * finishes this form, so the form is left only by storing something.
 */
package com.zenmerix.allrecipesinmarathi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * First-run screen: stores the user's name as "username" (or the word "Skip") in
 * "User_Preferences", so the splash goes straight to MainActivity from then on.
 */
public class FirstActivity extends AppCompatActivity {

    private static final String MY_PREFS_NAME = "User_Preferences";
    private SharedPreferences sharedPreferences;
    EditText edt_name;
    Button btn_submit, btn_skip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        sharedPreferences = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);

        edt_name = (EditText) findViewById(R.id.edt_name);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_skip = (Button) findViewById(R.id.btn_skip);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming comes first, so a name made only of spaces counts as empty: it gets the
                // toast and nothing is stored.
                String name = edt_name.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(FirstActivity.this, "Please enter your name", Toast.LENGTH_SHORT).show();
                } else {
                    saveAndOpenMain(name);
                }
            }
        });

        // MainActivity treats the stored word "Skip" as no name.
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndOpenMain("Skip");
            }
        });
    }

    private void saveAndOpenMain(String username) {
        // apply() writes to disk in the background, but it updates the in-memory preferences at
        // once, so a later read in this process already sees the name.
        sharedPreferences.edit().putString("username", username).apply();
        startActivity(new Intent(FirstActivity.this, MainActivity.class));
        // Finishing drops the form from the back stack, so back from MainActivity does not return
        // to it.
        finish();
    }
}
