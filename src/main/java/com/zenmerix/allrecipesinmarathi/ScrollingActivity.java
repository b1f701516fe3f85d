/*
 * Shows one recipe passed in through Intent extras, lets the user add it to or remove it from a
 * local SQLite favourites store, and lists other recipes of the same category read from a bundled
 * JSON asset in a horizontal list. onCreate reads the extras, fills the views, sets the floating
 * button's icon from a Favourite lookup, starts GetRecipes and then sets up the banner and
 * interstitial ads. GetRecipes reads the asset on a background thread into RelatedItems, and its
 * onPostExecute shuffles them and binds them to RelatedDataAdapter. Image taps, button taps, Back
 * and options items first show the interstitial if one is loaded, recording the action in click so
 * the ad's close listener can replay it; otherwise they act at once. The database opened in
 * onCreate is shared by all these handlers and closed in onDestroy.
 */
package com.zenmerix.allrecipesinmarathi;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrollingActivity extends AppCompatActivity {

    ImageView iv_image;
    /**
     * Values copied from the launching Intent's extras; from picks the button mode, where "main"
     * adds to favourites and "fav" removes.
     */
    String name, category, directions, ingredients, image, from;
    LinearLayout linear_add;
    FloatingActionButton fab;
    /**
     * Filled by GetRecipes on a background thread and read only after it finishes, in
     * onPostExecute on the UI thread.
     */
    private ArrayList<RecipesModel> RelatedItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private SQLiteDatabase database;
    /**
     * Shared between GetRecipes, which shows and dismisses it, and onDestroy, which dismisses it
     * if the activity goes away first.
     */
    ProgressDialog dialog;
    TextView txt_name, txt_direction;
    AdView mAdView;
    /**
     * Names the action held back while the interstitial is showing, one of "image", "fab" or
     * "back"; onAdClosed reads it to finish that action.
     */
    private String click;
    InterstitialAd mInterstitialAd;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            // The private "Recipes" database holds the Favourite and Ingredients tables that every
            // handler below queries or changes; it stays open until onDestroy.
            database = openOrCreateDatabase("Recipes", MODE_PRIVATE, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        from = getIntent().getStringExtra("from");
        name = getIntent().getStringExtra("name");
        image = getIntent().getStringExtra("images");
        category = getIntent().getStringExtra("category");
        directions = getIntent().getStringExtra("directions");
        ingredients = getIntent().getStringExtra("ingredients");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(name);
        linear_add = (LinearLayout) findViewById(R.id.linear_add);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_direction = (TextView) findViewById(R.id.txt_direction);
        txt_name.setText(name);
        txt_direction.setText(directions);
        // The ingredients view is built in code and appended to linear_add, with margins of 30
        // pixels at the sides and 20 at top and bottom.
        TextView txt_ingredients = new TextView(this);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        llp.setMargins(30, 20, 30, 20);
        txt_ingredients.setLayoutParams(llp);
        txt_ingredients.setBackgroundColor(getResources().getColor(R.color.white));
        txt_ingredients.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        txt_ingredients.setText(ingredients);
        linear_add.addView(txt_ingredients);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Horizontal and not reversed, so related recipes scroll sideways from the left.
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        // The full image URL is a fixed base plus the file name from the "images" extra; the
        // loading drawable shows until the download ends and the fail drawable replaces it on
        // error.
        Picasso.with(this).load("http://images.example/marathi_img/jpg/" + image)
                .placeholder(R.drawable.loading).error(R.drawable.fail)
                .into(iv_image);
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When an interstitial is ready, opening the viewer is deferred to onAdClosed;
                // otherwise the viewer opens at once with the same name and images extras.
                if (mInterstitialAd.isLoaded()) {
                    click = "image";
                    mInterstitialAd.show();
                } else {
                    Intent intent = new Intent(ScrollingActivity.this, ImageViewActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("images", image);
                    startActivity(intent);
                }

            }
        });

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Counts Favourite rows with this recipe's name; zero means it is not yet a favourite,
        // which selects the outline heart instead of the filled one.
        Cursor cursor = database.query("Favourite", null, "name=?", new String[]{String.valueOf(name)}, null, null, null);
        int length = cursor.getCount();
        cursor.close();
        try {
            // From any mode other than "main" or "fav" the button keeps the icon set in the
            // layout.
            if (from.equals("main")) {
                if (length == 0) {
                    fab.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                } else {
                    fab.setImageResource(R.drawable.ic_favorite_white_24dp);
                }
            } else if (from.equals("fav")) {
                fab.setImageResource(R.drawable.ic_delete_forever_white_24dp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same deferral as the image tap, recorded as "fab".
                if (mInterstitialAd.isLoaded()) {
                    click = "fab";
                    mInterstitialAd.show();
                } else {
                    if (from.equals("main")) {
                        // The lookup is repeated at tap time because the row may have been added
                        // since onCreate; a first tap inserts and gets count 1 on the next tap,
                        // which then shows the "Already" message.
                        Cursor cursor = database.query("Favourite", null, "name=?", new String[]{String.valueOf(name)}, null, null, null);
                        int length = cursor.getCount();
                        cursor.close();
                        if (length == 0) {
                            // Directions are stored in the Favourite column "disc", and the
                            // ingredients go to a separate Ingredients row under the same name, so
                            // a delete by name removes both.
                            ContentValues values = new ContentValues();
                            values.put("name", name);
                            values.put("image", image);
                            values.put("category", category);
                            values.put("disc", directions);
                            database.insert("Favourite", null, values);

                            ContentValues val = new ContentValues();
                            val.put("name", name);
                            val.put("ingredient", ingredients);
                            database.insert("Ingredients", null, val);

                            Toast.makeText(ScrollingActivity.this, "Successfully Added to Favourite", Toast.LENGTH_SHORT).show();
                            fab.setImageResource(R.drawable.ic_favorite_white_24dp);
                        } else {
                            Toast.makeText(ScrollingActivity.this, "Already in Favourite Section", Toast.LENGTH_SHORT).show();
                        }

                    } else if (from.equals("fav")) {
                        // Both rows are removed by name and the screen closes.
                        database.delete("Favourite", "name=?", new String[]{String.valueOf(name)});
                        database.delete("Ingredients", "name=?", new String[]{String.valueOf(name)});
                        Toast.makeText(ScrollingActivity.this, "Successfully Removed from Favourite", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

            }
        });

        // Runs while the ad setup below continues; the related list appears when the task ends.
        new GetRecipes().execute();


        // The SDK is initialised with the app id before either ad object is used.
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
        mAdView = (AdView) findViewById(R.id.adView);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));


        // Both ads are requested, with their listeners, only when a network is up. Offline, no ad
        // loads and every action runs at once.
        if (isOnline(this)) {

            final AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // The banner is made visible only once an ad has actually loaded.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                }
            });


            // The load callbacks do nothing; only onAdClosed matters, replaying the action that
            // was deferred when the ad was shown.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdClosed() {
                    // Each branch repeats the immediate path of the matching handler, so the
                    // button branch must stay in step with the one in the button's click listener;
                    // any exception is only printed.
                    try {
                        if (click.equals("fab")) {
                            if (from.equals("main")) {
                                Cursor cursor = database.query("Favourite", null, "name=?", new String[]{String.valueOf(name)}, null, null, null);
                                int length = cursor.getCount();
                                cursor.close();
                                if (length == 0) {
                                    ContentValues values = new ContentValues();
                                    values.put("name", name);
                                    values.put("image", image);
                                    values.put("category", category);
                                    values.put("disc", directions);
                                    database.insert("Favourite", null, values);

                                    ContentValues val = new ContentValues();
                                    val.put("name", name);
                                    val.put("ingredient", ingredients);
                                    database.insert("Ingredients", null, val);

                                    Toast.makeText(ScrollingActivity.this, "Successfully Added to Favourite", Toast.LENGTH_SHORT).show();
                                    fab.setImageResource(R.drawable.ic_favorite_white_24dp);
                                } else {
                                    Toast.makeText(ScrollingActivity.this, "Already in Favourite Section", Toast.LENGTH_SHORT).show();
                                }

                            } else if (from.equals("fav")) {
                                database.delete("Favourite", "name=?", new String[]{String.valueOf(name)});
                                database.delete("Ingredients", "name=?", new String[]{String.valueOf(name)});
                                Toast.makeText(ScrollingActivity.this, "Successfully Removed from Favourite", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else if (click.equals("image")) {
                            Intent intent = new Intent(ScrollingActivity.this, ImageViewActivity.class);
                            intent.putExtra("name", name);
                            intent.putExtra("images", image);
                            startActivity(intent);
                        } else if (click.equals("back")) {
                           // A deferred Back or options action closes the screen once the ad is
                           // dismissed.
                           finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // This is the only interstitial load request in this class.
            requestNewInterstitial();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (mInterstitialAd.isLoaded()) {
                click = "back";
                mInterstitialAd.show();
            } else {
                super.onBackPressed();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows related recipes as numbered, animated cards; tapping a card's image opens another
     * ScrollingActivity for that recipe, passing its fields under the extra keys onCreate reads
     * and the adapter's own from value.
     */
    public class RelatedDataAdapter extends RecyclerView.Adapter<RelatedDataAdapter.ViewHolder> {
        private ArrayList<RecipesModel> items;
        private Context context;
        /**
         * Highest position animated so far; starting at -1 lets position 0 animate on first bind.
         */
        private int lastPosition = -1;
        private String from;

        public RelatedDataAdapter(Context context, ArrayList<RecipesModel> items, String from) {
            this.items = items;
            this.context = context;
            this.from = from;
        }

        @Override
        public RelatedDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_new, parent, false);
            return new RelatedDataAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RelatedDataAdapter.ViewHolder viewHolder, final int i) {
            final RecipesModel model = items.get(i);
            // Numbering is one-based, so position 0 shows "1. " before the name.
            viewHolder.tv_android.setText(String.valueOf(i + 1) + ". " + model.getName());
            Picasso.with(context).load("http://images.example/marathi_img/jpg/" + model.getImage())
                    .placeholder(R.drawable.loading).error(R.drawable.fail)
                    .into(viewHolder.img_android);
            viewHolder.img_android.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ScrollingActivity.class);
                    intent.putExtra("name", model.getName());
                    intent.putExtra("from", from);
                    intent.putExtra("images", model.getImage());
                    intent.putExtra("category", model.getCategory());
                    intent.putExtra("directions", model.getDirections());
                    intent.putExtra("ingredients", model.getIngredient());
                    context.startActivity(intent);
                }
            });
            setAnimation(viewHolder.itemView, i);
        }

        private void setAnimation(View viewToAnimate, int position) {
            // Only positions beyond any bound before get the slide-in; after binding 0 to 4,
            // lastPosition is 4, so rebinding 2 while scrolling back does not animate but binding
            // 5 does.
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the row's views once so each bind only sets values on them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_android;
            private ImageView img_android;
            FrameLayout container;

            public ViewHolder(View view) {
                super(view);
                tv_android = (TextView) view.findViewById(R.id.tv_android);
                img_android = (ImageView) view.findViewById(R.id.img_android);
                container = (FrameLayout) view.findViewById(R.id.item_layout_container);
            }
        }
    }

    /**
     * Parameters, progress and result are unused; the task's output is the items it adds to
     * RelatedItems.
     */
    private class GetRecipes extends AsyncTask<String, String, String> {
        /**
         * firstLetter is a field, not a local, so a type_id outside 1 to 18 keeps the letter from
         * the previous match, or stays null before any match.
         */
        private String firstLetter;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by the user and stays up until onPostExecute or
            // onDestroy dismisses it.
            dialog = ProgressDialog.show(ScrollingActivity.this, null, "Please Wait", false, false);

        }

        @Override
        protected String doInBackground(String... strings) {
            // The whole asset is joined into one string; readLine drops the line breaks, which
            // JSON parsing does not need.
            StringBuilder buf = new StringBuilder();
            try {
                InputStream json = getAssets().open("marathi_recipes.json");
                BufferedReader in =
                        new BufferedReader(new InputStreamReader(json, "UTF-8"));
                String str;

                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }

                in.close();
                try {
                    JSONObject jsonRootObject = new JSONObject(String.valueOf(buf));

                    // Each entry of "features" must hold a "details" object with type_id, name,
                    // directions, ingredients and row_id; a missing key makes getString throw,
                    // which ends the loop but keeps the items already added.
                    JSONArray jsonArray = jsonRootObject.getJSONArray("features");

                    if (jsonArray.length() != 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JSONObject details = jsonObject.getJSONObject("details");
                            // Keeps only recipes whose type_id equals the category extra; the
                            // recipe on screen is not excluded, so it can appear in its own
                            // related list.
                            if (details.getString("type_id").equals(category)) {
                                // Image file names start with a letter that stands for the category
                                if (details.getString("type_id").equals("1")) {
                                    firstLetter = "a";
                                } else if (details.getString("type_id").equals("2")) {
                                    firstLetter = "b";
                                } else if (details.getString("type_id").equals("3")) {
                                    firstLetter = "c";
                                } else if (details.getString("type_id").equals("4")) {
                                    firstLetter = "d";
                                } else if (details.getString("type_id").equals("5")) {
                                    firstLetter = "e";
                                } else if (details.getString("type_id").equals("6")) {
                                    firstLetter = "f";
                                } else if (details.getString("type_id").equals("7")) {
                                    firstLetter = "g";
                                } else if (details.getString("type_id").equals("8")) {
                                    firstLetter = "h";
                                } else if (details.getString("type_id").equals("9")) {
                                    firstLetter = "i";
                                } else if (details.getString("type_id").equals("10")) {
                                    firstLetter = "j";
                                } else if (details.getString("type_id").equals("11")) {
                                    firstLetter = "l";
                                } else if (details.getString("type_id").equals("12")) {
                                    firstLetter = "m";
                                } else if (details.getString("type_id").equals("13")) {
                                    firstLetter = "k";
                                } else if (details.getString("type_id").equals("14")) {
                                    firstLetter = "o";
                                } else if (details.getString("type_id").equals("15")) {
                                    firstLetter = "p";
                                } else if (details.getString("type_id").equals("16")) {
                                    firstLetter = "s";
                                } else if (details.getString("type_id").equals("17")) {
                                    firstLetter = "t";
                                } else if (details.getString("type_id").equals("18")) {
                                    firstLetter = "v";
                                }
                                RecipesModel recipesModel = new RecipesModel();
                                recipesModel.setName(details.getString("name"));
                                recipesModel.setCategory(details.getString("type_id"));
                                recipesModel.setDirections(details.getString("directions"));
                                recipesModel.setIngredient(details.getString("ingredients"));
                                // The file name is the category letter plus row_id, so type_id "3"
                                // with row_id "12" gives "c12.jpg".
                                recipesModel.setImage(firstLetter + details.getString("row_id") + ".jpg");
                                RelatedItems.add(recipesModel);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The null result is ignored by onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The dialog is dismissed only while still showing, and the finally block clears
                // the reference whatever happens.
                if ((dialog != null) && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                dialog = null;
            }
            // Shuffling gives a different order on each opening; an empty list, whether from no
            // match, an unreadable asset or bad JSON, shows a message instead.
            if (RelatedItems.size() != 0) {
                Collections.shuffle(RelatedItems);
                // Related recipes always open in "main" mode, so their button adds to favourites.
                RelatedDataAdapter adapter = new RelatedDataAdapter(ScrollingActivity.this, RelatedItems, "main");
                recyclerView.setAdapter(adapter);
            } else {
                Toast.makeText(ScrollingActivity.this, "Somthing Wrong, Please Try again later", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void requestNewInterstitial() {
        // A default request with no targeting options.
        final AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; with no active
        // network getActiveNetworkInfo returns null and this is false.
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Dismissing here keeps the dialog from outliving the activity if it is destroyed
            // while GetRecipes is still running.
            if ((dialog != null) && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            dialog = null;
        }
        // The null check covers the case where opening the database in onCreate threw.
        if (database != null) {
            database.close();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items of its own.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, the Up arrow included, is handled like Back: an ad with "back"
        // deferred if one is ready, else the screen closes.
        if (mInterstitialAd.isLoaded()) {
            click = "back";
            mInterstitialAd.show();
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
