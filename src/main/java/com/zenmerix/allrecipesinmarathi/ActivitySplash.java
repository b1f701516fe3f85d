/*
 * Shows a splash layout, then a background thread pauses for three seconds, reads a stored
 * username from private preferences, and opens either the first-run screen or the main screen
 * before finishing. onDestroy interrupts that thread, so a splash destroyed during the pause opens
 * neither screen.
 */
package com.zenmerix.allrecipesinmarathi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

public class ActivitySplash extends Activity {

    private SharedPreferences sharedPreferences;
    /**
     * Only the key "username" is read from this preferences file; a name stored under another file
     * or key counts as missing and sends the user to the first-run screen.
     */
    private static final String MY_PREFS_NAME = "User_Preferences";
    private String username;
    private Thread mSplashThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        // An anonymous Thread subclass, so the synchronized block below locks and waits on this
        // thread object, not on the activity.
        mSplashThread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // Nothing calls notify on this thread, so this is a plain 3000 ms pause;
                        // onDestroy interrupts it, and then the routing below does not run.
                        wait (3000);
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    return;
                }

                sharedPreferences = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);

                username = sharedPreferences.getString("username", null);

                // Users without a stored name go through the first-run screen
                if (TextUtils.isEmpty(username)){
                    Intent in = new Intent(ActivitySplash.this, FirstActivity.class);
                    startActivity(in);
                    finish();
                }else{
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                }
            }
        };

        mSplashThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting ends the wait with InterruptedException, and the early return there skips
        // both startActivity calls.
        mSplashThread.interrupt();
    }

}
