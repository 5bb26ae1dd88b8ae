package kz.quavenex.app1406;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ExpandableListAdapter;

import org.junit.Test;

/** The launcher start: Pavlodar's home screen on its database, copied from the bundled asset. */
public class StartTest extends AppTest {

    @Test
    public void startShowsPavlodarsHomeOnItsReadyDatabase() {
        start();
        OptionsFragment home = screen(OptionsFragment.class);
        assertEquals("active", home.pavlodarBtn.getTag());
        assertEquals("inactive", home.astanaBtn.getTag());
        assertEquals("Астана\nПавлодар\nРубрикатор\nИзбранное\nПозвонить в справочную\nНастройки\nО приложении\n", texts(home.getView()));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("7593_23112016").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(11, DatabaseUtils.queryNumEntries(db, "COMPANY"));
        assertEquals(11, DatabaseUtils.longForQuery(db, "SELECT count(DISTINCT ID) FROM ALL_INFO_STAT", null));
        assertEquals(5, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE type = 'index' AND name LIKE '%_INDX'", null));
        db.close();

        ExpandableListAdapter rubrics = activity.drwMenuELV.getExpandableListAdapter();
        assertEquals(3, rubrics.getGroupCount());
        assertEquals(2, rubrics.getChildrenCount(0));
    }
}
