/*
 * Drives the app through Robolectric to check the company list, the company detail screen,
 * favourites and the map. Each test starts the activity, moves between screens by tapping visible
 * texts, and reads state back out of the views. Helpers supply that state: the row titles of a
 * ListView, the ImageView pins placed on the map view, and, for the "open now" filter, the
 * expected names read straight from the city's SQLite database at the current day and hour. home()
 * unwinds the back stack so a test can begin a new path from the options screen. One test changes
 * the JVM default time zone and restores it in a finally block, so later tests see the original
 * zone.
 */
package kz.quavenex.app1406;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The company list, the company's detail, favourites and the map. */
public class CompanyJobsTest extends AppTest {

    /**
     * Opens the pharmacy rubric through the rubricator in three taps and returns the list fragment
     * the last tap opened. Several tests start from this path.
     */
    private CompanyListFragment pharmacies() {
        tap("Рубрикатор");
        tap("Медицина");
        tap("Аптеки");
        return screen(CompanyListFragment.class);
    }

    private static String titles(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int q = 0; q < lv.getChildCount(); q++) {
            sb.append(((TextView) lv.getChildAt(q).findViewById(R.id.compItemTitle)).getText()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Presses back until activity.history is empty, then checks that the options fragment is on
     * screen.
     */
    private void home() {
        while (!activity.history.isEmpty()) {
            activity.onBackPressed();
        }
        screen(OptionsFragment.class);
    }

    /**
     * Keeps only the direct ImageView children of mapView and skips children of other types, such
     * as balloons. The list follows the order in which the views were added.
     */
    private static List<ImageView> pins(MapFragment map) {
        List<ImageView> pins = new ArrayList<>();
        for (int q = 0; q < ((ViewGroup) map.mapView).getChildCount(); q++) {
            if (((ViewGroup) map.mapView).getChildAt(q) instanceof ImageView) pins.add((ImageView) ((ViewGroup) map.mapView).getChildAt(q));
        }
        return pins;
    }

    /** Names of this city's pharmacies open at this hour, read off the database's hours. */
    private String openNow() {
        // The day selects the column pair MODEN_<day> and MODEN_<day>N, read as the opening and
        // closing hour. For example, on day 2 at hour 14 the query reads MODEN_2 and MODEN_2N.
        int day = activity.GU.getDay(), hour = activity.GU.getHour();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT NAME, MODEN_" + day + ", MODEN_" + day + "N FROM COMPANY WHERE ID IN (201, 202, 203, 204) ORDER BY NAME", null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            // A null opening hour counts as closed, and both bounds are inclusive. A row with 9
            // and 20 counts as open at hour 14 and also at hour 20.
            if (!c.isNull(1) && c.getInt(1) <= hour && c.getInt(2) >= hour) sb.append(c.getString(0)).append('\n');
        }
        // The test's own read-only handle on the app's database file is closed before the app goes
        // on using that file.
        c.close();
        db.close();
        return sb.toString();
    }

    @Test
    public void companyListFiltersSortsAndOpensTheTappedCompany() {
        start();
        CompanyListFragment list = pharmacies();
        assertEquals("Мы нашли 4 комп.", ((TextView) list.getView().findViewById(R.id.SearchCompRes)).getText().toString());
        assertEquals("Аптека Здоровье\nАптека Фармация Плюс\nАптека Медиус 24\nОптика Зоркий глаз\n", titles(list.lv));

        tap("Фильтр");
        assertEquals(View.VISIBLE, list.filterWindow.getVisibility());
        tap("По алфавиту");
        assertEquals("Аптека Здоровье\nАптека Медиус 24\nАптека Фармация Плюс\nОптика Зоркий глаз\n", titles(list.lv));
        list.closeFilter.performClick();
        // settle() lets the hide finish before the visibility is read.
        settle();
        assertEquals(View.GONE, list.filterWindow.getVisibility());

        // the sorted row still opens its own company
        tap("Аптека Медиус 24");
        CompanyDetailFragment detail = screen(CompanyDetailFragment.class);
        assertEquals("Аптека Медиус 24", detail.compName.getText().toString());
        activity.onBackPressed();
        list = screen(CompanyListFragment.class);
        // Coming back from the detail keeps the list's selection on the row the detail was opened
        // from.
        assertEquals(detail.listPosition, list.selection);

        tap("Фильтр");
        tap("Работает сейчас");
        assertTrue(titles(list.lv).contains("Аптека Медиус 24"));
        tap("По алфавиту");
        assertEquals(openNow(), titles(list.lv));
        tap("Работает сейчас");

        // at 03:00 no company of the rubric is open: no rows, and unticking shows them again
        TimeZone zone = TimeZone.getDefault();
        try {
            // Picks the GMT offset that makes local time 03:mm. For UTC hour h the offset is
            // floorMod(3 - h + 11, 24) - 11, which stays within -11 to +12. At 10:00 UTC this
            // gives floorMod(4, 24) - 11 = -7, formatted as "GMT-07:00". At 20:00 UTC it gives
            // floorMod(-6, 24) - 11 = +7, which lands at 03:00 on the next day.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", Math.floorMod(3 - LocalTime.now(ZoneOffset.UTC).getHour() + 11, 24) - 11)));
            // Goes back to the options screen because the zone check uses a different rubric.
            home();
            tap("Рубрикатор");
            tap("Услуги");
            tap("Бытовые услуги");
            list = screen(CompanyListFragment.class);
            tap("Фильтр");
            tap("Работает сейчас");
            assertEquals("", titles(list.lv));
            tap("Работает сейчас");
            // Unticking brings back both companies of this rubric.
            assertEquals(2, list.lv.getCount());
        } finally {
            // Runs in finally so a failed assertion cannot leave the shifted zone in place for
            // other tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void detailShowsHoursLinksPhonesAndBranches() {
        start();
        pharmacies();
        tap("Аптека Здоровье");
        CompanyDetailFragment detail = screen(CompanyDetailFragment.class);
        // The expected string is every text of the detail in view order. Today's hours come from
        // the detail's JSON "mode" under the current day's key, so the expectation follows the
        // clock.
        assertEquals("Аптека Здоровье\nПн\nВт\nСр\nЧт\nПт\nСб\nВс\nСегодня:\n"
                + detail.compDetailtJsonObj.optJSONObject("mode").optString("" + activity.GU.getDay()) + "\n"
                + "Добавить в избранное\napteka-zdorovie.kz\npavlodar@apteka-zdorovie.kz\nПавлодар, Торайгырова, 64\n"
                + "Телефоны\n+7 (7182) 32-11-22\n: приёмная\n+7 (7182) 32-11-23\n"
                + "Филиал: Павлодар, Естая, 112\n+7 (7182) 32-11-25\n: филиал\n", texts(detail.getView()));

        tap("apteka-zdorovie.kz");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://apteka-zdorovie.kz", web.getDataString());
        tap("pavlodar@apteka-zdorovie.kz");
        // The e-mail link opens a chooser whose EXTRA_INTENT carries the mail intent with the
        // address in EXTRA_EMAIL.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"pavlodar@apteka-zdorovie.kz"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        tap("+7 (7182) 32-11-23");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+7 (7182) 32-11-23", call.getDataString());
        assertTrue(statistics().contains("3 Аптека Здоровье 1\n"));
        tap("+7 (7182) 32-11-25");
        assertEquals("tel:+7 (7182) 32-11-25", shadowOf(activity).getNextStartedActivity().getDataString());

        // Tapping the address opens the map with this company placed first in activity.compList.
        tap("Павлодар, Торайгырова, 64");
        screen(MapFragment.class);
        assertEquals("Аптека Здоровье", activity.compList.optJSONObject(0).optString("name"));
    }

    @Test
    public void favouriteIsAddedWithTheRatingPopupListedAndRemoved() {
        start();
        tap("Избранное");
        assertEquals("У Вас нет избранного", ShadowToast.getTextOfLatestToast());

        pharmacies();
        tap("Аптека Медиус 24");
        screen(CompanyDetailFragment.class);
        tap("Добавить в избранное");
        // Adding a favourite opens the rating popup, and the fifth star stores 5 under "rating".
        // The button then reads "В избранном".
        ShadowDialog.getLatestDialog().findViewById(R.id.rateStar5).performClick();
        assertEquals(5, (int) activity.prefSingletone.getPreferencesInt("rating"));
        assertTrue(texts(current().getView()).contains("В избранном"));

        home();
        tap("Избранное");
        FavoriteListFragment favourites = screen(FavoriteListFragment.class);
        assertEquals("Аптека Медиус 24\n", titles(favourites.lv));
        // a swipe down on the close button closes the filter panel
        tap("Фильтр");
        // The down event at y=5 and the up event 100 ms later at y=30 make a 25 px drag downward
        // on the close button.
        favourites.closeFilter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        favourites.closeFilter.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 30, 0));
        settle();
        assertEquals(View.GONE, favourites.filterWindow.getVisibility());
        tap("На карте");
        // The single favourite gives a single pin.
        assertEquals(1, pins(screen(MapFragment.class)).size());
        activity.onBackPressed();
        screen(FavoriteListFragment.class);
        tap("Аптека Медиус 24");
        screen(CompanyDetailFragment.class);
        // Tapping "В избранном" again removes the favourite, and the button goes back to "Добавить
        // в избранное".
        tap("В избранном");
        assertTrue(texts(current().getView()).contains("Добавить в избранное"));

        home();
        tap("Избранное");
        assertEquals("У Вас нет избранного", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof OptionsFragment);

        // standing at a company's door: 0 km in its list and in favourites
        activity.prefSingletone.setPreferences("Latitude", "52.2671");
        activity.prefSingletone.setPreferences("Longitude", "76.9598");
        search("жемчуг");
        screen(HintsFragment.class);
        tap("Название фирм");
        assertTrue(texts(screen(CompanyListFragment.class).lv).contains("0.0 км"));
        tap("Стоматология Жемчуг");
        screen(CompanyDetailFragment.class);
        tap("Добавить в избранное");
        home();
        tap("Избранное");
        assertTrue(texts(screen(FavoriteListFragment.class).lv).contains("0.0 км"));
    }

    @Test
    public void mapShowsPinsWithBalloonsThatOpenTheCompany() {
        start();
        search("здоровье");
        screen(HintsFragment.class);
        tap("Название фирм");
        screen(CompanyListFragment.class);
        tap("На карте");
        MapFragment map = screen(MapFragment.class);
        assertEquals(View.GONE, activity.topSearchWrapp.getVisibility());
        List<ImageView> pins = pins(map);
        // the company (priority) and its branch
        assertEquals(2, pins.size());
        // The first pin uses the company's priority drawable and the second uses the branch's
        // priority drawable.
        assertEquals(R.drawable.pin_frees_prior, shadowOf(pins.get(0).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.fillial_priority_pin, shadowOf(pins.get(1).getDrawable()).getCreatedFromResId());

        // Clicking the branch pin shows a balloon with the company name, the branch address and
        // its phone. Tapping the name in the balloon opens the company's detail.
        pins.get(1).performClick();
        settle();
        assertTrue(texts(map.mapView).contains("Аптека Здоровье\nФилиал: Павлодар, Естая, 112\n+7 (7182) 32-11-25\n"));
        tap("Аптека Здоровье");
        assertEquals("Аптека Здоровье", screen(CompanyDetailFragment.class).compName.getText().toString());

        // the branch's address hands the branch alone to the map: its balloon opens no detail
        tap("Филиал: Павлодар, Естая, 112");
        // The only pin on this map is the branch's, at index 0.
        pins(screen(MapFragment.class)).get(0).performClick();
        settle();
        tap("Филиал: Павлодар, Естая, 112");
        assertTrue(current() instanceof MapFragment);
        // Two back presses leave the branch map and then the detail, which returns to the first
        // map. Its close button then goes back to the list.
        activity.onBackPressed();
        activity.onBackPressed();
        screen(MapFragment.class).closeMapBtn.performClick();
        settle();
        screen(CompanyListFragment.class);
        assertEquals(View.VISIBLE, activity.topSearchWrapp.getVisibility());

        // a company without coordinates still shows its branch's pin
        activity.compList.optJSONObject(0).remove("latitude");
        tap("На карте");
        assertEquals(1, pins(screen(MapFragment.class)).size());
    }
}
