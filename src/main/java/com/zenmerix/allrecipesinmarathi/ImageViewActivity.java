/*
 * Shows one recipe picture full size under an action bar titled with the recipe's name. onCreate
 * reads both extras from the starting intent. Picasso fetches the picture by appending the file
 * name to a fixed address, shows a loading image until it arrives and shows a failure image if the
 * load fails. The home arrow only finishes the screen.
 */
package com.zenmerix.allrecipesinmarathi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * The recipe's full picture, opened from ScrollingActivity with the extras "name" and "images".
 */
public class ImageViewActivity extends AppCompatActivity {

    ImageView iv_full;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));

        iv_full = (ImageView) findViewById(R.id.iv_full);
        // The same address that ScrollingActivity loads the picture from.
        Picasso.with(this).load("http://images.example/marathi_img/jpg/" + getIntent().getStringExtra("images"))
                .placeholder(R.drawable.loading).error(R.drawable.fail)
                .into(iv_full);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow returns to the detail, as back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true marks the tap as handled, so the superclass does not act on it as
            // well.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
