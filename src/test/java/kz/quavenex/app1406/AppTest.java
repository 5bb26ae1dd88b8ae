package kz.quavenex.app1406;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kz.quavenex.app1406.data_base.DataBaseStatistic;
import kz.quavenex.app1406.singletones.FavoritePrefSingletone;
import kz.quavenex.app1406.singletones.PreferencesSingletone;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts MainActivity as the launcher does and drives it as a user: taps views found by their
 * text, types in the search field, lets time pass for the app's tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity activity;

    @Before
    public void forgetSingletons() throws Exception {
        // the preference singletons keep the first context they get: give each test its own
        for (Object single : new Object[]{PreferencesSingletone.getInstance(), FavoritePrefSingletone.getInstance()}) {
            // The field name must match the singletons' private field, or every test fails with
            // NoSuchFieldException.
            Field sPref = single.getClass().getDeclaredField("sPref");
            sPref.setAccessible(true);
            // With this cleared, the next init in MainActivity.onCreate takes this test's context.
            sPref.set(single, null);
        }
    }

    protected MainActivity start() {
        // setup() runs create, start, resume and makes the window visible, as a launch does.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Lets the main looper run, delayed tasks included. */
    protected void settle() {
        // Advances the main looper's clock by a second, so tasks posted with delays up to a second
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a frame of the screen: views that slide (the drawer) move while they are drawn
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Lets time pass until the app gets there (background tasks run on real threads). */
    protected void waitFor(String what, BooleanSupplier done) {
        // A 20 s limit, polled every 20 ms. Each poll settles the looper, so work posted from
        // background threads gets run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked because the loop's caller declares no exceptions.
                throw new RuntimeException(e);
            }
            settle();
        }
    }

    /** The rows of a query on the device's statistics database, as "type name quantity" lines. */
    protected String statistics() {
        // This is the same database name addSts7 writes to.
        SQLiteDatabase db = new DataBaseStatistic(activity, "db_statistic_" + activity.deviceName).getReadableDatabase();
        // Rows come in insert order. Name falls back to name_k, so type 1, name x, quantity 2
        // reads "1 x 2".
        Cursor rows = db.rawQuery("SELECT type, coalesce(name, name_k), quantity FROM statistics ORDER BY id", null);
        StringBuilder sb = new StringBuilder();
        while (rows.moveToNext()) {
            sb.append(rows.getInt(0)).append(' ').append(rows.getString(1)).append(' ').append(rows.getInt(2)).append('\n');
        }
        rows.close();
        db.close();
        return sb.toString();
    }

    protected static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkUtils.isNetworkAvailable returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    protected <T> T screen(Class<T> fragmentClass) {
        // Waits for the view too, since a committed transaction may not have run onCreateView yet.
        waitFor("screen " + fragmentClass.getSimpleName(), () -> fragmentClass.isInstance(current()) && current().getView() != null);
        return fragmentClass.cast(current());
    }

    protected android.app.Fragment current() {
        return activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** A tap on the search field: the icon while it is folded, else the text field. */
    protected void openSearchField() {
        // Either branch focuses the text field, and the focus listener then opens the history
        // screen.
        if (activity.searchView.isIconified()) {
            activity.searchView.setIconified(false);
        } else {
            // Looked up by name because the text field has a framework id.
            activity.searchView.findViewById(activity.getResources().getIdentifier("android:id/search_src_text", null, null)).requestFocus();
        }
        settle();
    }

    protected void search(String text) {
        activity.searchView.setIconified(false);
        // submit = true calls onQueryTextSubmit, as the keyboard's search key does.
        activity.searchView.setQuery(text, true);
        settle();
    }

    /** Every shown text under the view, one per line. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int q = 0; q < ((ViewGroup) view).getChildCount(); q++) {
                collect(((ViewGroup) view).getChildAt(q), sb);
            }
        }
    }

    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Matches the whole text exactly; the first match in depth-first order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int q = 0; q < ((ViewGroup) view).getChildCount(); q++) {
                View found = find(((ViewGroup) view).getChildAt(q), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown text, as a finger would: the nearest view that takes clicks gets it. */
    protected void tap(String text) {
        View root = activity.getWindow().getDecorView();
        // The container is searched first, so a screen's text wins over the same text in the bar
        // or the drawer.
        View view = find(activity.findViewById(R.id.fragmentContainer), text);
        if (view == null) view = find(root, text);
        assertTrue("no '" + text + "' on the screen:\n" + texts(root), view != null);
        // Walks up to the nearest ancestor that takes clicks. Rows with their own click listener
        // are clickable, so they stop the walk before the list.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                // List rows without a listener go through performItemClick, so the list's item
                // listener runs.
                list.performItemClick(view, list.getPositionForView(view), 0);
                settle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }
}
