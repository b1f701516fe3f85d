/*
 * Offers a single-choice list of recipe categories and, on Apply, restarts the main screen with
 * the chosen category's index and name. If an interstitial ad has loaded, Apply and leave actions
 * set click and show the ad, and onAdClosed carries out the stored action. The tap listener
 * records the chosen position that the Apply handler and onAdClosed both read.
 */
package com.zenmerix.allrecipesinmarathi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class FilterActivity extends AppCompatActivity {

    ListView category_list;
    CardView btn_apply;
    /**
     * Stays -1 until a row is tapped; Apply refuses with a toast while it is -1.
     */
    int select = -1;
    private InterstitialAd mInterstitialAd;
    /**
     * List positions equal array indices, so position 3 sends SelectedCategory 3 together with the
     * fourth string as its name.
     */
    private String[] categories = {"सभी रेसिपी", "नाश्ता रेसिपी", "पराठा रेसिपी", "उपवासाचे रेसिपी","चटण्या रेसिपी", "लोणचे रेसिपी",
            "सलाड-रायते रेसिपी", "आइस्क्रीम-शीतपेये रेसिपी", "पोळी-भाकरी रेसिपी", "भाज्या रेसिपी","आमट्या-सार-कढी रेसिपी", "गोड रेसिपी", "सणासुदीचे रेसिपी","मांसाहारी","बेबी रेसिपी",
            "पंजाबी रेसिपी", "साऊथ इंडियन रेसिपी", "उन्हाळी रेसिपी", "बिरयानी-पुलाव"};
    /**
     * Set together with select in the item listener; its value is meaningful only once select is
     * no longer -1.
     */
    private int SelectedCategory;
    private String click;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        category_list=(ListView) findViewById(R.id.category_list);
        btn_apply=(CardView) findViewById(R.id.btn_apply);

        // Rows are drawn from the categories array in order, which keeps each list position equal
        // to its array index.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, categories);
        category_list.setAdapter(adapter);

        category_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select=position;
                SelectedCategory=position;
            }
        });

        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches send the same extras, so the ad only delays applying the filter
                // and does not change what is applied.
                if(select!=-1) {
                    if (mInterstitialAd.isLoaded()) {
                        click="done";
                        mInterstitialAd.show();
                    }else{
                        Intent MainIntent = new Intent(FilterActivity.this, MainActivity.class);
                        MainIntent.putExtra("SelectedCategory", SelectedCategory);
                        MainIntent.putExtra("SelectedCategoryName", categories[SelectedCategory]);
                        // NEW_TASK with CLEAR_TASK replaces the whole task with the new main
                        // screen, so going back from it does not return to this filter or the old
                        // main screen.
                        MainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(MainIntent);
                    }
                } else{
                    Toast.makeText(FilterActivity.this, "Select any one Categories", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Ads are initialised with the app id from resources before the interstitial is created
        // and loaded.
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        // The listener is attached, and an ad requested, only if online during onCreate, so no ad
        // can show without the listener that applies the filter or finishes the screen.
        if(isOnline(FilterActivity.this)) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // "done" is set only by Apply after a category was chosen, so SelectedCategory
                    // indexes a real entry here.
                    if (click.equals("done")) {
                        Intent MainIntent = new Intent(FilterActivity.this, MainActivity.class);
                        MainIntent.putExtra("SelectedCategory", SelectedCategory);
                        MainIntent.putExtra("SelectedCategoryName", categories[SelectedCategory]);
                        MainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(MainIntent);

                    } else if (click.equals("back")) {
                        finish();
                    }
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
            // One ad is requested per onCreate; no new request is made after an ad closes.
            requestNewInterstitial();
        }
    }


    @Override
    public void onBackPressed() {
        // A loaded ad delays leaving until onAdClosed sees "back"; otherwise the screen closes at
        // once.
        if(mInterstitialAd.isLoaded()){
            click = "back";
            mInterstitialAd.show();
        } else {
            super.onBackPressed();
            finish();
        }
    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * True only when an active network exists and reports connected; checked just once, in
     * onCreate.
     */
    boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item, including the home/up button, counts as leaving, with the same ad
        // gate as the back button.
        if (mInterstitialAd.isLoaded()) {
            click = "back";
            mInterstitialAd.show();
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
