package kz.quavenex.app1406;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.TimeZone;

import kz.quavenex.app1406.data_base.DataBaseCl;
import kz.quavenex.app1406.singletones.FavoritePrefSingletone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The bundled database's copy, the favourites store and GlobalUtils' day, hour and e-mail rules. */
public class StorageRulesTest extends AppTest {

    @Test
    public void bundledDatabaseIsCopiedOnTheFirstRunOnlyWithItsIndexes() throws Exception {
        start();
        DataBaseCl astana = new DataBaseCl(activity, activity, "2280_23112016", 1);
        astana.createDataBase();
        SQLiteDatabase db = astana.getWritableDatabase();
        assertEquals(11, DatabaseUtils.queryNumEntries(db, "COMPANY"));
        assertEquals(5, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE type = 'index' AND name LIKE '%_INDX'", null));

        db.execSQL("UPDATE COMPANY SET NAME = 'Новое имя' WHERE ID = 101");
        astana.createDataBase();
        Cursor name = astana.getReadableDatabase().rawQuery("SELECT NAME FROM COMPANY WHERE ID = 101", null);
        name.moveToFirst();
        assertEquals("Новое имя", name.getString(0));
        name.close();

        // ALL_INFO_STAT is lower-cased
        astana.createPentagonTable();
        astana.replaceAlphabet();
        Cursor lower = astana.getReadableDatabase().rawQuery("SELECT NAME, STREET FROM ALL_INFO_STAT WHERE ID = 101", null);
        lower.moveToFirst();
        assertEquals("новое имя|абая", lower.getString(0) + "|" + lower.getString(1));
        lower.close();
    }

    @Test
    public void favouritesAreAddedCheckedAndRemovedById() throws Exception {
        start();
        FavoritePrefSingletone favourites = FavoritePrefSingletone.getInstance();
        assertNull(favourites.getPreferencesStr());
        favourites.setPreferences(new JSONObject().put("id", "201").put("name", "Аптека Здоровье"));
        favourites.setPreferences(new JSONObject().put("id", "203").put("name", "Аптека Медиус 24"));
        assertTrue(favourites.checkSPref("201"));
        favourites.removeComp("201");
        assertFalse(favourites.checkSPref("201"));
        assertTrue(favourites.checkSPref("203"));
        assertEquals(1, favourites.getPreferencesStr().length());
    }

    @Test
    public void globalUtilsGiveTodayThisHourAndCheckEmails() {
        start();
        // Monday is 0; the hour runs 0 to 23. Zones a day apart give other weekdays and hours.
        TimeZone zone = TimeZone.getDefault();
        try {
            for (String id : new String[]{"Etc/GMT+12", "Asia/Almaty", "Etc/GMT-14"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                assertEquals(id, LocalDate.now().getDayOfWeek().getValue() - 1, activity.GU.getDay());
                assertEquals(id, LocalTime.now().getHour(), activity.GU.getHour());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
        assertTrue(activity.GU.isValidEmailAddress("ivan.petrov@mail.kz"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.GU.isValidEmailAddress("ivan@mail"));
        assertEquals("Неправельный формат email адреса.", ShadowToast.getTextOfLatestToast());
    }
}
