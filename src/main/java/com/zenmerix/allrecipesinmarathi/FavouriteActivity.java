/*
 * Lists the user's favourite recipes from a local SQLite database in a two-column grid, opening a
 * recipe's detail screen on tap. Each onResume starts GetRecipes, which reads the Favourite table
 * newest-first, attaches each row's ingredients, and on completion builds a DataAdapter or shows
 * an empty-state image. If an interstitial ad has loaded, a tap or a leave action first stores its
 * intent in click (and, for taps, modelMain) and shows the ad; onAdClosed then carries out the
 * stored action. The database opened in onCreate is read by the background task and closed in
 * onDestroy.
 */
package com.zenmerix.allrecipesinmarathi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FavouriteActivity extends AppCompatActivity{
    /**
     * The same list object is filled by GetRecipes and handed to DataAdapter, so clearing it in
     * onResume also empties whatever adapter last used it.
     */
    private ArrayList<RecipesModel> recipes = new ArrayList<>();
    private DataAdapter adapter;
    RecyclerView recyclerView;
    private SQLiteDatabase database;
    ImageView img_empty;
    /**
     * Holds the tapped recipe while an ad is showing, so onAdClosed can build the detail intent
     * after the ad is dismissed.
     */
    RecipesModel modelMain;
    InterstitialAd mInterstitialAd;
    /**
     * Pending action for onAdClosed: "grid" opens modelMain, "back" finishes the screen.
     */
    private String click;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        try{
            // If opening fails, database stays null, the query in doInBackground throws and is
            // caught, and the screen ends up showing the empty-state image.
            database = openOrCreateDatabase("Recipes", MODE_PRIVATE, null);
        } catch(SQLException e){
            e.printStackTrace();
        }

        img_empty = (ImageView) findViewById(R.id.img_empty);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_list);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        // The listener is attached, and an ad requested, only if a network is up during onCreate.
        // Offline, no ad loads, so every action navigates directly.
        if(isOnline(FavouriteActivity.this)) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // The values "grid" and "back" are set just before show() in the tap handler,
                    // onBackPressed and onOptionsItemSelected.
                    if (click.equals("grid")) {
                        Intent Scrolling = new Intent(FavouriteActivity.this, ScrollingActivity.class);
                        Scrolling.putExtra("name", modelMain.getName());
                        Scrolling.putExtra("from", "fav");
                        Scrolling.putExtra("images", modelMain.getImage());
                        Scrolling.putExtra("category", modelMain.getCategory());
                        Scrolling.putExtra("directions", modelMain.getDirections());
                        Scrolling.putExtra("ingredients", modelMain.getIngredient());
                        startActivity(Scrolling);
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
            // Until isLoaded() is true, every action navigates directly.
            requestNewInterstitial();
        }
    }

    @Override
    public void onBackPressed() {
        // A loaded ad delays leaving until onAdClosed sees "back"; otherwise the screen closes
        // immediately.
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
     * True only when an active network exists and reports connected; it is checked just once, in
     * onCreate.
     */
    boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Detaching the adapter before clearing and reloading keeps the grid from binding a list
        // that the background task is refilling.
        recipes.clear();
        recyclerView.setAdapter(null);
        new GetRecipes().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item, including the home/up button, is treated as leaving this screen, with
        // the same ad gate as the back button.
        if (mInterstitialAd.isLoaded()) {
            click = "back";
            mInterstitialAd.show();
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class GetRecipes extends AsyncTask<String, String, String> {
        ProgressDialog dialog = null;
        private Cursor FavouriteCur = null;
        private int lenFav = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            dialog = ProgressDialog.show(FavouriteActivity.this, null, "Please Wait", false, false);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // All columns of every row are read, and the loop takes name, image, category and
                // directions by column positions 1 to 4, so it depends on the table's column
                // order.
                FavouriteCur = database.query("Favourite", null, null, null, null, null, null, null);
                lenFav = FavouriteCur.getCount();
                // Walk backwards so the most recently added favourites come first
                FavouriteCur.moveToLast();

                // With three rows, the cursor visits positions 2, 1, 0; the final moveToPrevious
                // steps before the first row as the loop ends. With zero rows, the loop body never
                // runs.
                for (int index = 0; index < lenFav; index++) {
                    RecipesModel recipesModel = new RecipesModel();
                    recipesModel.setName(FavouriteCur.getString(1));
                    recipesModel.setImage(FavouriteCur.getString(2));
                    recipesModel.setCategory(FavouriteCur.getString(3));
                    recipesModel.setDirections(FavouriteCur.getString(4));

                    // Ingredients are matched by recipe name and read from column 2; if no row
                    // matches, getString on the empty cursor throws, it is caught here, and the
                    // recipe is still added without ingredients.
                    try (Cursor cursor = database.query("Ingredients", null, "name=?", new String[]{String.valueOf(FavouriteCur.getString(1))}, null, null, null)) {
                        cursor.moveToFirst();
                        recipesModel.setIngredient(cursor.getString(2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    recipes.add(recipesModel);

                    FavouriteCur.moveToPrevious();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (FavouriteCur != null) {
                    FavouriteCur.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // With no favourites, the grid is hidden and the empty-state image shown instead.
            if (recipes.size() != 0) {
                // "fav" becomes the "from" extra on directly opened recipes, matching the value
                // onAdClosed sends.
                adapter = new DataAdapter(FavouriteActivity.this, recipes,"fav");
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                img_empty.setVisibility(View.VISIBLE);
            }
        }
    }

    public class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {

        private ArrayList<RecipesModel> recipes;
        private Context context;
        private String from;

        public DataAdapter(Context context, ArrayList<RecipesModel> recipes, String from) {
            this.recipes = recipes;
            this.context = context;
            this.from = from;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {
            final RecipesModel model = recipes.get(i);
            // Positions are zero-based, so the item at position 0 is labelled "1. " followed by
            // its name.
            viewHolder.tv_android.setText(String.valueOf(i + 1) + ". " + model.getName());
            // The stored image value is appended to a fixed base path; a placeholder shows while
            // loading and a failure drawable on error.
            Picasso.with(context).load("http://recipes.example/marathi_img/jpg/" + model.getImage())
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.fail)
                    .into(viewHolder.img_android);

            viewHolder.img_android.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an ad ready, the recipe is stashed in modelMain and opened only after
                    // the ad closes; otherwise it opens at once.
                    if (mInterstitialAd.isLoaded()) {
                        modelMain=model;
                        click="grid";
                        mInterstitialAd.show();
                    } else {
                        Intent Scrolling = new Intent(context, ScrollingActivity.class);
                        Scrolling.putExtra("name", model.getName());
                        Scrolling.putExtra("from", from);
                        Scrolling.putExtra("images", model.getImage());
                        Scrolling.putExtra("category", model.getCategory());
                        Scrolling.putExtra("directions", model.getDirections());
                        Scrolling.putExtra("ingredients", model.getIngredient());
                        context.startActivity(Scrolling);
                    }
                }
            });

            setAnimation(viewHolder.itemView,i);
        }

        /**
         * Highest position animated so far; for example binding 0 to 5 animates each row, but
         * scrolling back to row 3 does not animate it again.
         */
        private int lastPosition = -1;
        private void setAnimation(View viewToAnimate, int position) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }

        @Override
        public int getItemCount() {
            return recipes.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView tv_android;
            private ImageView img_android;
            FrameLayout container;

            public ViewHolder(View view) {
                super(view);
                tv_android = (TextView) view.findViewById(R.id.tv_android);
                img_android = (ImageView) view.findViewById(R.id.img_android);
                container = (FrameLayout)view.findViewById(R.id.item_layout_container);
            }
        }
    }

}
