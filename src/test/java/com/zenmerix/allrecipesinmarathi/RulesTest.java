/*
 * Checks the branches that the screens take on odd or edge input, each starting from a fresh app.
 * openCategory starts MainActivity with the int extra SelectedCategory, so a filtered grid can be
 * checked without going through the filter screen. Other tests build single screens directly with
 * Robolectric and then read toasts, stored preferences, view visibility and row counts.
 */
package com.zenmerix.allrecipesinmarathi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The rules and branches that the app's screens rest on. */
public class RulesTest extends AppCase {

    /**
     * Grid picture file names are appended to this prefix.
     */
    private static final String GRID = "http://recipes-cdn.example/marathi_img/jpg/";

    private static MainActivity openCategory(int category) {
        return open(new Intent(app(), MainActivity.class).putExtra("SelectedCategory", category));
    }

    @Test
    public void pictureNameIsCategoryLetterAndRowId() {
        openMain();
        // The comparison ignores order: the 8 tiles must ask for exactly these 8 files, each named
        // by a letter and the row id, such as b15 for row 15.
        assertEquals(new HashSet<>(Arrays.asList(GRID + "a1.jpg", GRID + "a2.jpg", GRID + "b15.jpg", GRID + "c3.jpg",
                GRID + "l4.jpg", GRID + "m5.jpg", GRID + "k6.jpg", GRID + "v7.jpg")), new HashSet<>(pictures));
        String[] filtered = {"l4.jpg", "m5.jpg", "k6.jpg"};
        // Categories 11, 12 and 13 each hold one recipe, rows 4, 5 and 6, so each filtered grid
        // asks for only l4, m5 or k6 in turn.
        for (int category = 11; category <= 13; category++) {
            // Cleared on every round, since prepare only runs once per test.
            pictures.clear();
            openCategory(category);
            assertEquals(Arrays.asList(GRID + filtered[category - 11]), pictures);
        }
    }

    @Test
    public void categoryWithoutRecipesShowsToastAndNoGrid() {
        MainActivity main = openCategory(5);
        assertEquals("Somthing Wrong, Please Try again later", ShadowToast.getTextOfLatestToast());
        // A category with no recipes gets the toast and no adapter at all, rather than an empty
        // one.
        assertNull(list(main, R.id.recycle_list).getAdapter());
    }

    @Test
    public void applyWithNothingChosenStays() {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        click(filter, R.id.btn_apply);
        assertEquals("Select any one Categories", ShadowToast.getTextOfLatestToast());
        // Nothing is started, so the filter screen stays open for another choice.
        assertNull(shadowOf(filter).getNextStartedActivity());
    }

    @Test
    public void secondAddStoresNothingTwice() {
        ScrollingActivity detail = detail("उपमा");
        click(detail, R.id.fab);
        // The second tap must find the stored recipe and add no second row to either table.
        click(detail, R.id.fab);
        assertEquals("Already in Favourite Section", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("Favourite"));
        assertEquals(1, count("Ingredients"));
    }

    @Test
    public void heartShowsStoredStateOnOpen() {
        ScrollingActivity detail = detail("उपमा");
        // A recipe that is not a favourite opens with the empty heart. After adding it, a newly
        // opened detail shows the filled heart, so the icon follows what is stored, not this
        // screen's taps.
        assertEquals(R.drawable.ic_favorite_border_white_24dp, shadowOf(detail.fab.getDrawable()).getCreatedFromResId());
        click(detail, R.id.fab);
        assertEquals(R.drawable.ic_favorite_white_24dp, shadowOf(detail("उपमा").fab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noFavouritesShowsEmptyPicture() {
        openMain();
        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        settle();
        // With no rows, the list is GONE and img_empty shows in its place.
        assertEquals(View.GONE, list(favourites, R.id.recycle_list).getVisibility());
        assertTrue(favourites.img_empty.isShown());
    }

    @Test
    public void firstRunRefusesEmptyNameAndSkips() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Submitting an empty field toasts, keeps the form open and stores nothing, so storedName
        // stays null.
        click(first, R.id.btn_submit);
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
        assertNull(storedName());
        click(first, R.id.btn_skip);
        // Skip stores the literal word "Skip", and the header then shows Welcome instead of a
        // name.
        assertEquals("Skip", storedName());
        MainActivity main = open(next(first));
        assertEquals("Welcome", headerName(main));
    }

    @Test
    public void backAfterTwoSecondsOnlyWarnsAgain() {
        MainActivity main = openMain();
        main.onBackPressed();
        // 2.1 s of looper time passes the 2 s window for a double back, so the second press warns
        // again instead of finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }
}
