/*
 * Base for the Robolectric tests. Before each test it makes AsyncTask work run on the calling
 * thread and empties the picture list. Once per loaded class it also installs a Picasso singleton
 * whose request transformer records every requested URI. The static helpers drive the app the way
 * a user would: startApp launches the launcher activity and polls for the intent its splash
 * starts, open builds whatever activity an intent names and then lets the main looper run, and the
 * rest find views, tap tiles, read the stored name and count rows in the Recipes database.
 */
package com.zenmerix.allrecipesinmarathi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the tests share: the app's screens started as the app starts them, with background loads
 * run in place, and every picture address that Picasso is asked for kept in pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public abstract class AppCase {

    /**
     * The list is static, so it is shared by every test class, but prepare clears it, so it only
     * ever holds the current test's requests.
     */
    static final List<String> pictures = new ArrayList<>();
    /**
     * Picasso allows one singleton per process, and setSingletonInstance throws once one exists.
     * This flag makes the install happen only once, and the transformer keeps writing into the
     * same static list.
     */
    private static boolean picassoSet;

    @Before
    public void prepare() {
        // With the executor inline, a background task's work runs inside execute(). Its result is
        // posted to the paused main looper, where settle() then runs it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pictures.clear();
        if (!picassoSet) {
            Picasso.setSingletonInstance(new Picasso.Builder(app()).requestTransformer(
                    new Picasso.RequestTransformer() {
                        @Override
                        public Request transformRequest(Request request) {
                            pictures.add(request.uri.toString());
                            // The request is returned unchanged, so recording it does not alter
                            // what Picasso loads.
                            return request;
                        }
                    }).build());
            picassoSet = true;
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity and returns what its splash started once the 3 s are out. */
    static Intent startApp() throws InterruptedException {
        Activity splash = open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        Intent next = null;
        // The loop checks wall-clock time and sleeps 50 ms between checks. If nothing is started
        // within 10 s, next stays null and the assertion below fails.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name a component. The cast to T is unchecked, so a caller that asks
            // for the wrong type only fails with a ClassCastException where it assigns the result.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, post-create, resume and visible, so the activity is on
            // screen before settle lets queued work run.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            // Turns a missing class into a test failure instead of a checked exception that every
            // caller would have to declare.
            throw new AssertionError(e);
        }
    }

    static MainActivity openMain() {
        return open(new Intent(app(), MainActivity.class));
    }

    static void settle() {
        // Advances the paused main looper by 100 ms and runs every message that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Whether the drawer is open once its slide has had time to end. */
    static boolean drawerOpen(DrawerLayout drawer) {
        // One second of looper time lets the drawer's slide run out. computeScroll then applies
        // the drag helper's last step before the state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        settle();
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    static String text(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // here ends in a NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_android)).getText().toString();
    }

    /** Taps the picture of the tile whose name is given, as the grid's user does. */
    static void tap(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Tile texts have the form "1. name", so the match is made on what follows ". ", and
            // the first matching tile wins.
            if (text(list, i).endsWith(". " + name)) {
                list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.img_android).performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** The recipe's detail as the grid opens it. */
    static ScrollingActivity detail(String name) {
        // Each call builds a new grid and a new detail screen, so every detail reflects what the
        // database holds at that moment.
        MainActivity main = openMain();
        tap(list(main, R.id.recycle_list), name);
        return open(next(main));
    }

    /** The name that the first run stored for the splash and the drawer. */
    static String storedName() {
        // Mode 0 is MODE_PRIVATE and opens the same file that FirstActivity writes; null means
        // nothing has been stored yet.
        return app().getSharedPreferences("User_Preferences", 0).getString("username", null);
    }

    /** The name that the drawer header shows. */
    static String headerName(MainActivity main) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.drawer_txt_name)).getText().toString();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }

    static int count(String table) {
        // The app's Recipes database is opened directly, so the counts see whatever the app has
        // written. A table that does not exist yet makes queryNumEntries throw.
        SQLiteDatabase database = app().openOrCreateDatabase("Recipes", 0, null);
        try {
            return (int) android.database.DatabaseUtils.queryNumEntries(database, table);
        } finally {
            // Closing in finally leaves no open handle, even when the query throws.
            database.close();
        }
    }
}
