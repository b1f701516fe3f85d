/*
 * End-to-end checks of each feature, each starting from the fresh application, preferences and
 * database that Robolectric gives every test. Screens are chained by reading the intent an
 * activity started and opening it with open(), so a step only passes if that intent carries the
 * right extras. Database effects are checked as row counts in the Favourite and Ingredients
 * tables. Ad behaviour rests on the InterstitialAd stub, which lets actions run at once unless a
 * test marks an ad as loaded.
 */
package com.zenmerix.allrecipesinmarathi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** One test for each thing the app does, each from the screen the app starts it on. */
public class JobsTest extends AppCase {

    @Test
    public void startRoutesByStoredName() throws Exception {
        // With no stored name, the splash routes to the first-run form.
        assertEquals(FirstActivity.class.getName(), startApp().getComponent().getClassName());
        // commit() writes synchronously, so the second start already sees the name and goes to
        // MainActivity.
        app().getSharedPreferences("User_Preferences", 0).edit().putString("username", "आशा").commit();
        assertEquals(MainActivity.class.getName(), startApp().getComponent().getClassName());
    }

    @Test
    public void firstRunStoresNameForTheDrawer() throws Exception {
        FirstActivity first = open(startApp());
        ((EditText) first.findViewById(R.id.edt_name)).setText("आशा");
        click(first, R.id.btn_submit);
        // Submit must finish the form as well as store the name.
        assertTrue(first.isFinishing());
        assertEquals("आशा", storedName());
        MainActivity main = open(next(first));
        // The drawer header of the screen that submit opened must show the stored name.
        assertEquals("आशा", headerName(main));
    }

    @Test
    public void gridShowsEveryRecipe() {
        MainActivity main = openMain();
        RecyclerView grid = list(main, R.id.recycle_list);
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
        // The unfiltered grid must hold 8 tiles laid out in 2 columns.
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The pattern asks for "1. " followed by a non-space character, so a first tile with an
        // empty name fails.
        assertTrue(text(grid, 0).matches("1\\. \\S.*"));
        // Grid tiles load their pictures from a different host than the detail screen and the full
        // view do.
        assertTrue(pictures.contains("http://recipes-cdn.example/marathi_img/jpg/b15.jpg"));
        // Opening the grid must write nothing, so the two table counts still add up to 0.
        assertEquals(0, count("Favourite") + count("Ingredients"));
    }

    @Test
    public void filterShowsOneCategory() {
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.action_filter);
        FilterActivity filter = open(next(main));
        ListView categories = (ListView) filter.findViewById(R.id.category_list);
        assertEquals(19, categories.getCount());
        // Picks the second row, at position 1, the way a user's tap would; the id argument is 1 as
        // well.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        click(filter, R.id.btn_apply);
        Intent intent = next(filter);
        // The flags must be exactly these two: the filtered grid replaces the whole task, so back
        // does not return to the unfiltered list or the filter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        MainActivity filtered = open(intent);
        assertEquals("नाश्ता रेसिपी", filtered.getSupportActionBar().getTitle());
        // The chosen category's own title and its 2 recipes show that the grid is filtered.
        assertEquals(2, list(filtered, R.id.recycle_list).getAdapter().getItemCount());
    }

    @Test
    public void detailShowsRecipeAndRelated() {
        ScrollingActivity detail = detail("कांदे पोहे");
        assertEquals("कांदे पोहे", detail.getSupportActionBar().getTitle());
        assertTrue(((TextView) detail.findViewById(R.id.txt_direction)).getText().toString().startsWith("पोहे धुवून"));
        LinearLayout ingredients = (LinearLayout) detail.findViewById(R.id.linear_add);
        // Ingredients are added as separate TextViews into linear_add, so the first child holds
        // the first ingredient.
        assertTrue(((TextView) ingredients.getChildAt(0)).getText().toString().startsWith("२ वाट्या पोहे"));
        // The detail screen loads this recipe's picture, a1.jpg, from the detail host rather than
        // the grid host.
        assertTrue(pictures.contains("http://images.example/marathi_img/jpg/a1.jpg"));
        RecyclerView related = list(detail, R.id.recycler_view);
        // The related list under the detail must hold 2 recipes, and tapping one starts another
        // detail.
        assertEquals(2, related.getAdapter().getItemCount());
        tap(related, "उपमा");
        Intent intent = next(detail);
        assertEquals("उपमा", intent.getStringExtra("name"));
        // A recipe opened from the related list is marked as coming from "main", unlike the
        // favourites grid, which passes "fav".
        assertEquals("main", intent.getStringExtra("from"));
    }

    @Test
    public void fabAddsFavourite() {
        ScrollingActivity detail = detail("उपमा");
        click(detail, R.id.fab);
        assertEquals("Successfully Added to Favourite", ShadowToast.getTextOfLatestToast());
        // One tap adds one row to each table, and the fab switches to the filled heart.
        assertEquals(1, count("Favourite"));
        assertEquals(1, count("Ingredients"));
        // getCreatedFromResId tells which drawable resource the fab was given.
        assertEquals(R.drawable.ic_favorite_white_24dp, shadowOf(detail.fab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void favouritesNewestFirst() {
        // The two favourites are added in this order, so the one added second is the newest.
        click(detail("उपमा"), R.id.fab);
        click(detail("पुरणपोळी"), R.id.fab);
        MainActivity main = openMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_Favorites, 0);
        FavouriteActivity favourites = open(next(main));
        RecyclerView grid = list(favourites, R.id.recycle_list);
        // The newest favourite must be numbered first.
        assertEquals("1. पुरणपोळी", text(grid, 0));
        assertEquals("2. उपमा", text(grid, 1));
        tap(grid, "पुरणपोळी");
        Intent intent = next(favourites);
        assertEquals("fav", intent.getStringExtra("from"));
        // From favourites, the ingredients travel in the intent as one string that starts with the
        // recipe's first ingredient.
        assertTrue(intent.getStringExtra("ingredients").startsWith("१ वाटी चणा डाळ"));
    }

    @Test
    public void fabRemovesFavourite() {
        click(detail("उपमा"), R.id.fab);
        // The controller is kept so that this same FavouriteActivity can be paused and resumed
        // after the removal below.
        ActivityController<FavouriteActivity> favourites = Robolectric.buildActivity(FavouriteActivity.class).setup();
        settle();
        tap(list(favourites.get(), R.id.recycle_list), "उपमा");
        ScrollingActivity detail = open(next(favourites.get()));
        // A detail opened from favourites shows the delete icon instead of a heart.
        assertEquals(R.drawable.ic_delete_forever_white_24dp, shadowOf(detail.fab.getDrawable()).getCreatedFromResId());
        click(detail, R.id.fab);
        assertEquals("Successfully Removed from Favourite", ShadowToast.getTextOfLatestToast());
        // Removing a favourite also finishes the detail, returning the user to the favourites
        // list.
        assertTrue(detail.isFinishing());
        assertEquals(0, count("Favourite") + count("Ingredients"));
        // Pausing and resuming make the favourites screen reread the now empty tables, so the
        // empty picture takes the list's place.
        favourites.pause().resume();
        settle();
        assertTrue(favourites.get().img_empty.isShown());
    }

    @Test
    public void pictureOpensFullView() {
        ScrollingActivity detail = detail("आलू पराठा");
        click(detail, R.id.iv_image);
        ImageViewActivity full = open(next(detail));
        assertEquals("आलू पराठा", full.getSupportActionBar().getTitle());
        // The full view's request is the last one Picasso saw, and it is for this recipe's file,
        // b15.jpg, on the detail host.
        assertEquals("http://images.example/marathi_img/jpg/b15.jpg", pictures.get(pictures.size() - 1));
        shadowOf(full).clickMenuItem(android.R.id.home);
        assertTrue(full.isFinishing());
    }

    @Test
    public void shareGoesToWhatsApp() {
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent share = next(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share is a plain ACTION_SEND aimed at a single package, with text that ends in the app's
        // store id.
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.zenmerix.allrecipesinmarathi"));
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the second share takes the app's path for a missing app.
        shadowOf(app()).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.action_share);
        assertEquals("WhatsApp app Could not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerLinksOpenStorePages() {
        MainActivity main = openMain();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once.
        drawer.openDrawer(GravityCompat.START, false);
        nav.getMenu().performIdentifierAction(R.id.nav_More, 0);
        Intent more = next(main);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().contains("/store/apps/developer?id="));
        // Choosing a link must also close the drawer.
        assertFalse(drawerOpen(drawer));
        shadowOf(app()).checkActivities(true);
        nav.getMenu().performIdentifierAction(R.id.nav_Rate, 0);
        assertEquals("Play Store Application not found on your Device", ShadowToast.getTextOfLatestToast());
        // Neither link moves the checked item, which stays on the recipes entry.
        assertTrue(nav.getMenu().findItem(R.id.nav_Recipes).isChecked());
    }

    @Test
    public void backClosesDrawerThenAsksTwice() {
        MainActivity main = openMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, the first back only closes it and shows no toast.
        main.onBackPressed();
        assertFalse(drawerOpen(drawer));
        // No toast has appeared yet, so getTextOfLatestToast gives null.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        // With the drawer closed, one back only warns, and a second back soon after finishes the
        // screen.
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void loadedAdDefersActionToItsClose() {
        ScrollingActivity detail = detail("रव्याचा शिरा");
        // markLoaded only works because the detail screen has already called loadAd. The fab tap
        // then shows the ad, which the stub closes at once.
        detail.mInterstitialAd.markLoaded();
        click(detail, R.id.fab);
        // show() clears the loaded flag, which proves the ad was shown rather than skipped.
        assertFalse(detail.mInterstitialAd.isLoaded());
        // The add still happens after the ad is closed, so the toast and the row count match an
        // add without an ad.
        assertEquals("Successfully Added to Favourite", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("Favourite"));
    }
}
