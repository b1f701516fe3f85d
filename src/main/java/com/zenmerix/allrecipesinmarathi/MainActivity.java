/*
 * Shows a two-column grid of recipes read from a bundled JSON asset, either all of them or only
 * those whose type_id matches a category number passed in the launching intent. onCreate creates
 * the local SQLite tables, wires the toolbar, drawer and grid, then starts GetRecipes. Its
 * background step fills the shared recipes list, and its main-thread step shuffles that list and
 * installs DataAdapter. Tapping a tile opens ScrollingActivity with the recipe's fields as extras.
 * It does so directly, or, when an interstitial ad is loaded, from onAdClosed, using the modelMain
 * and click fields set just before the ad is shown. The drawer and options menu open the
 * favourites, filter, sharing and store screens.
 */
package com.zenmerix.allrecipesinmarathi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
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

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Assigned only in onPostExecute, and only when at least one recipe was parsed, so it stays
     * null while loading or when the asset yields nothing.
     */
    @SuppressLint("StaticFieldLeak")
    DataAdapter adapter;
    /**
     * Filled on the background thread by doInBackground and read on the main thread in
     * onPostExecute; the adapter is handed this same list, so the shuffle there decides the order
     * the grid shows.
     */
    private ArrayList<RecipesModel> recipes = new ArrayList<RecipesModel>();
    /**
     * 0 means every category; any other value is turned into a string and compared with each
     * recipe's type_id. The -1 start value is always replaced in onCreate.
     */
    private int SelectedCategory = -1;
    private String SelectedCategoryName = null;
    RecyclerView recyclerView;
    @SuppressLint("StaticFieldLeak")
    ProgressDialog dialog;
    private NavigationView navigationView;
    private SQLiteDatabase database;
    private static final String MY_PREFS_NAME = "User_Preferences";
    /**
     * Read once in onCreate; the value "Skip" is treated like no name, so the header keeps its
     * layout text.
     */
    private String username;

    private ImageView profilePic;
    TextViewPlus txtName;

    private SharedPreferences sharedPreferences;
    /**
     * Set on the first back press and reset by a delayed runnable 2000 ms later; exit happens only
     * if a second press lands inside that window.
     */
    boolean doubleBackToExitPressedOnce = false;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sharedPreferences = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        username = sharedPreferences.getString("username", null);
        // If opening or creating fails, the exception is only logged, database may stay null, and
        // onDestroy guards against that before closing.
        try {
            database = openOrCreateDatabase("Recipes", MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS Favourite(id INTEGER PRIMARY KEY AUTOINCREMENT,name text,image text,category text,disc text)");
            database.execSQL("CREATE TABLE IF NOT EXISTS Ingredients(id INTEGER PRIMARY KEY AUTOINCREMENT,name text,ingredient text)");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Defaults to 0 when the extra is absent, so a plain launch lists every recipe and titles
        // the bar with the app name.
        SelectedCategory = getIntent().getIntExtra("SelectedCategory", 0);
        SelectedCategoryName = getIntent().getStringExtra("SelectedCategoryName");

        if (SelectedCategory == 0) {
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        } else {
            getSupportActionBar().setTitle(SelectedCategoryName);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState must follow the listener so the toolbar icon matches the drawer's current open
        // or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Marks this screen's entry as selected; onResume repeats it because tapping another entry
        // leaves that one checked.
        navigationView.setCheckedItem(R.id.nav_Recipes);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_list);
        // Fixed size lets the grid skip re-measuring itself when the adapter's contents change;
        // the layout manager gives two tiles per row.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // Runs before the header is inflated; the task touches only the dialog, the recipes list
        // and recyclerView, all set up by this point.
        new GetRecipes().execute();

        // The header is inflated by hand and added, so profilePic and txtName are looked up inside
        // this inflated view rather than the activity.
        View header = LayoutInflater.from(this).inflate(R.layout.nav_header_main, null);
        navigationView.addHeaderView(header);
        profilePic = (ImageView) header.findViewById(R.id.view2);
        txtName = (TextViewPlus) header.findViewById(R.id.drawer_txt_name);

        if (username != null && !username.equals("Skip")) {
            txtName.setText(username);
        }
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // The listener is attached, and an ad requested, only if the device is online during
        // onCreate, so no ad can show without the navigation in onAdClosed.
        if (isOnline(MainActivity.this)) {
            // Acts on the click field set just before show(). "grid" rebuilds the same extras as
            // the direct path with from fixed to "main", and "back" finishes the activity. If
            // click is still null, equals throws and the catch only logs it.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    try {
                        if (click.equals("grid")) {
                            Intent intent = new Intent(MainActivity.this, ScrollingActivity.class);
                            intent.putExtra("name", modelMain.getName());
                            intent.putExtra("from", "main");
                            intent.putExtra("images", modelMain.getImage());
                            intent.putExtra("category", modelMain.getCategory());
                            intent.putExtra("directions", modelMain.getDirections());
                            intent.putExtra("ingredients", modelMain.getIngredient());
                            startActivity(intent);

                        } else if (click.equals("back")) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                }
            });
            requestNewInterstitial();
        }
    }


    /**
     * Hand-off from a tile click to onAdClosed: both fields are written immediately before
     * mInterstitialAd.show() and read only after the ad closes.
     */
    RecipesModel modelMain;
    private String click;

    /**
     * Sends a default request with no targeting; the ad becomes usable only once isLoaded()
     * reports true.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Returns false when there is no active network at all, and also when one exists but is not
     * yet connected.
     */
    boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigationView.setCheckedItem(R.id.nav_Recipes);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dialog = null;
        }
        if (database != null) {
            database.close();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, "Hey, Check out this All recipes in Marathi App: \nhttp://play.google.com/store/apps/details?id=" + getPackageName());
            try {
                startActivity(whatsappIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(MainActivity.this, "WhatsApp app Could not Found", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_filter) {
            Intent filterIntent = new Intent(MainActivity.this, FilterActivity.class);
            startActivity(filterIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.nav_Recipes) {

        } else if (id == R.id.nav_Favorites) {
            Intent favoritesIntent = new Intent(MainActivity.this, FavouriteActivity.class);
            startActivity(favoritesIntent);
        } else if (id == R.id.nav_More) {
            try {

                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
            } catch (android.content.ActivityNotFoundException anfe) {
                Toast.makeText(MainActivity.this, "Application Not Found, please try again later", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_Rate) {

            Uri uri;
            try {
                uri = Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Play Store Application not found on your Device", Toast.LENGTH_LONG).show();
            } catch (NullPointerException | NoClassDefFoundError e) {
                e.printStackTrace();
            }
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);

            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetRecipes extends AsyncTask<String, String, String> {
        private String type_id;
        private String firstLetter;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is modal and not cancelable, so the grid cannot be touched until
            // onPostExecute dismisses it.
            dialog = ProgressDialog.show(MainActivity.this, null, "Please Wait", false, false);
        }

        @Override
        protected String doInBackground(String... params) {

            StringBuilder buf = new StringBuilder();
            InputStream inputStream = null;
            try {
                inputStream = getAssets().open("marathi_recipes.json");
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;

                // readLine drops line breaks, so the lines are joined with nothing between them;
                // JSON only needs them as whitespace, so parsing is unaffected.
                while ((line = in.readLine()) != null) {
                    buf.append(line);
                }
                // Closing the reader also closes the underlying asset stream.
                in.close();
                // Both branches parse identically; the else branch only adds recipes whose type_id
                // equals the selected category.
                if (SelectedCategory == 0) {
                    try {
                        JSONObject obj = new JSONObject(String.valueOf(buf));
                        JSONArray array = obj.getJSONArray("features");

                        if (array.length() != 0) {
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject json = array.getJSONObject(i);
                                JSONObject object = json.getJSONObject("details");

                                // Image file names start with a letter that depends on the category
                                if (object.getString("type_id").equals("1")) {
                                    firstLetter = "a";
                                } else if (object.getString("type_id").equals("2")) {
                                    firstLetter = "b";
                                } else if (object.getString("type_id").equals("3")) {
                                    firstLetter = "c";
                                } else if (object.getString("type_id").equals("4")) {
                                    firstLetter = "d";
                                } else if (object.getString("type_id").equals("5")) {
                                    firstLetter = "e";
                                } else if (object.getString("type_id").equals("6")) {
                                    firstLetter = "f";
                                } else if (object.getString("type_id").equals("7")) {
                                    firstLetter = "g";
                                } else if (object.getString("type_id").equals("8")) {
                                    firstLetter = "h";
                                } else if (object.getString("type_id").equals("9")) {
                                    firstLetter = "i";
                                } else if (object.getString("type_id").equals("10")) {
                                    firstLetter = "j";
                                } else if (object.getString("type_id").equals("11")) {
                                    firstLetter = "l";
                                } else if (object.getString("type_id").equals("12")) {
                                    firstLetter = "m";
                                } else if (object.getString("type_id").equals("13")) {
                                    firstLetter = "k";
                                } else if (object.getString("type_id").equals("14")) {
                                    firstLetter = "o";
                                } else if (object.getString("type_id").equals("15")) {
                                    firstLetter = "p";
                                } else if (object.getString("type_id").equals("16")) {
                                    firstLetter = "s";
                                } else if (object.getString("type_id").equals("17")) {
                                    firstLetter = "t";
                                } else if (object.getString("type_id").equals("18")) {
                                    firstLetter = "v";
                                }

                                RecipesModel recipesModel = new RecipesModel();
                                recipesModel.setName(object.getString("name"));
                                recipesModel.setCategory(object.getString("type_id"));
                                recipesModel.setDirections(object.getString("directions"));
                                recipesModel.setIngredient(object.getString("ingredients"));
                                // Image name is prefix plus row_id: type_id "3" with row_id "12"
                                // gives "c12.jpg", the file name that onBindViewHolder appends to
                                // the remote image folder.
                                recipesModel.setImage(firstLetter + object.getString("row_id") + ".jpg");
                                recipes.add(recipesModel);

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject obj = new JSONObject(String.valueOf(buf));
                        JSONArray array = obj.getJSONArray("features");

                        if (array.length() != 0) {
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject json = array.getJSONObject(i);
                                JSONObject object = json.getJSONObject("details");
                                // Plain string equality: category 5 matches type_id "5" but would
                                // not match "05" or " 5".
                                type_id = object.getString("type_id");
                                if (type_id.equals(String.valueOf(SelectedCategory))) {
                                    // Image file names start with a letter that depends on the category
                                    if (object.getString("type_id").equals("1")) {
                                        firstLetter = "a";
                                    } else if (object.getString("type_id").equals("2")) {
                                        firstLetter = "b";
                                    } else if (object.getString("type_id").equals("3")) {
                                        firstLetter = "c";
                                    } else if (object.getString("type_id").equals("4")) {
                                        firstLetter = "d";
                                    } else if (object.getString("type_id").equals("5")) {
                                        firstLetter = "e";
                                    } else if (object.getString("type_id").equals("6")) {
                                        firstLetter = "f";
                                    } else if (object.getString("type_id").equals("7")) {
                                        firstLetter = "g";
                                    } else if (object.getString("type_id").equals("8")) {
                                        firstLetter = "h";
                                    } else if (object.getString("type_id").equals("9")) {
                                        firstLetter = "i";
                                    } else if (object.getString("type_id").equals("10")) {
                                        firstLetter = "j";
                                    } else if (object.getString("type_id").equals("11")) {
                                        firstLetter = "l";
                                    } else if (object.getString("type_id").equals("12")) {
                                        firstLetter = "m";
                                    } else if (object.getString("type_id").equals("13")) {
                                        firstLetter = "k";
                                    } else if (object.getString("type_id").equals("14")) {
                                        firstLetter = "o";
                                    } else if (object.getString("type_id").equals("15")) {
                                        firstLetter = "p";
                                    } else if (object.getString("type_id").equals("16")) {
                                        firstLetter = "s";
                                    } else if (object.getString("type_id").equals("17")) {
                                        firstLetter = "t";
                                    } else if (object.getString("type_id").equals("18")) {
                                        firstLetter = "v";
                                    }

                                    RecipesModel recipesModel = new RecipesModel();
                                    recipesModel.setName(object.getString("name"));
                                    recipesModel.setCategory(object.getString("type_id"));
                                    recipesModel.setDirections(object.getString("directions"));
                                    recipesModel.setIngredient(object.getString("ingredients"));
                                    recipesModel.setImage(firstLetter + object.getString("row_id") + ".jpg");
                                    recipes.add(recipesModel);

                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                // A missing or unreadable asset leaves recipes empty, which onPostExecute reports
                // with a toast.
                e.printStackTrace();
            }

            // The result is unused; recipes carries the output to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dialog = null;
            }

            if (recipes.size() != 0) {
                Collections.shuffle(recipes);
                adapter = new DataAdapter(MainActivity.this, recipes, "main");
                recyclerView.setAdapter(adapter);
            } else {
                Toast.makeText(MainActivity.this, "Somthing Wrong, Please Try again later", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds the recipes list to row_layout tiles, numbers them by position and animates each new
     * position the first time it is reached.
     */
    public class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {

        private ArrayList<RecipesModel> recipes;
        private Context context;
        private String from;
        /**
         * Highest position animated so far; -1 lets position 0 animate on first bind.
         */
        private int lastPosition = -1;

        /**
         * Stores the caller's list reference, so changes to that list show up here only after a
         * notify or rebind.
         */
        public DataAdapter(Context context, ArrayList<RecipesModel> recipes, String from) {
            this.recipes = recipes;
            this.context = context;
            this.from = from;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Passing the parent with attach false gives the tile the parent's layout params while
            // leaving the adding to RecyclerView.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout, viewGroup, false);
            return new ViewHolder(view);

        }


        /**
         * Holds the views found once per inflated tile so binding does not search the layout
         * again.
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


        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            final RecipesModel model = recipes.get(i);

            // Numbers from 1: position 0 shows "1. " plus the recipe name.
            viewHolder.tv_android.setText(String.valueOf(i + 1) + ". " + model.getName());
            // The image comes from a fixed remote folder plus the recipe's file name; the loading
            // drawable shows until it arrives and the fail drawable replaces it on error.
            Picasso.with(context).load("http://recipes-cdn.example/marathi_img/jpg/" + model.getImage()).placeholder(R.drawable.loading).error(R.drawable.fail).into(viewHolder.img_android);
            // Only the image is clickable, not the whole tile.
            viewHolder.img_android.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an ad ready, navigation is deferred to onAdClosed via modelMain and
                    // click; otherwise the detail screen opens at once, passing this adapter's
                    // from value instead of a fixed "main".
                    if (mInterstitialAd.isLoaded()) {
                        modelMain = model;
                        click = "grid";
                        mInterstitialAd.show();
                    } else {
                        Intent intent = new Intent(context, ScrollingActivity.class);
                        intent.putExtra("name", model.getName());
                        intent.putExtra("from", from);
                        intent.putExtra("images", model.getImage());
                        intent.putExtra("category", model.getCategory());
                        intent.putExtra("directions", model.getDirections());
                        intent.putExtra("ingredients", model.getIngredient());
                        context.startActivity(intent);
                    }
                }
            });
            setAnimation(viewHolder.itemView, i);
        }

        /**
         * Only positions above lastPosition animate, so scrolling down slides in new tiles while
         * scrolling back up does not. Example: after binding 0 to 9, rebinding 3 is skipped
         * because 3 is not above 9.
         */
        private void setAnimation(View viewToAnimate, int position) {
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
    }
}
