/*
 * Checks rules inside the list and detail fragments: the distance formula, the name and
 * accommodation comparators, and how the detail shows hours, lunch and days off. The first test
 * builds the fragments directly without starting the activity and sorts HashMap rows made by
 * rows(). The second test drives the running screens.
 */
package kz.quavenex.app1406;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** The list fragments' distance and alphabet order, and the detail's day-off and lunch rules. */
public class ScreenRulesTest extends AppTest {

    /**
     * Each row holds only a "title" entry, which is the key the comparators and titles() read.
     */
    private static List<HashMap<String, String>> rows(String... titles) {
        List<HashMap<String, String>> rows = new ArrayList<>();
        for (String title : titles) {
            HashMap<String, String> row = new HashMap<>();
            row.put("title", title);
            rows.add(row);
        }
        return rows;
    }

    private static String titles(List<HashMap<String, String>> rows) {
        StringBuilder sb = new StringBuilder();
        for (HashMap<String, String> row : rows) sb.append(row.get("title")).append('|');
        return sb.toString();
    }

    @Test
    public void listsMeasureDistanceAndSortByAlphabet() {
        CompanyListFragment list = new CompanyListFragment();
        FavoriteListFragment favourites = new FavoriteListFragment();
        // one degree of latitude: 111.19 km, 60.00 nautical miles, 69.09 miles
        assertEquals(111.19, list.distance(52, 77, 53, 77, 'K'), 0.01);
        assertEquals(60.00, list.distance(52, 77, 53, 77, 'N'), 0.01);
        assertEquals(69.09, list.distance(52, 77, 53, 77, 'M'), 0.01);
        assertEquals(111.19, favourites.distance(52, 77, 53, 77, 'K'), 0.01);

        List<HashMap<String, String>> rows = rows("химчистка", "Аптека", "Вектор", "аптечный склад");
        // The name order ignores case: "аптечный склад" sorts before "Вектор". A case-sensitive
        // order would put it after, since "В" comes before lowercase "а".
        Collections.sort(rows, list.getInsMyNameComparable());
        assertEquals("Аптека|аптечный склад|Вектор|химчистка|", titles(rows));
        rows = rows("химчистка", "Аптека", "Вектор");
        Collections.sort(rows, favourites.getInsMyNameComparable());
        assertEquals("Аптека|Вектор|химчистка|", titles(rows));

        // priority, pay, then the rest, in a list long enough for the sort to merge runs
        String[] kinds = new String[33];
        // Cycling unpaid, pay, priority gives 11 rows of each kind, mixed together.
        for (int q = 0; q < 33; q++) kinds[q] = new String[]{"unpaid", "pay", "priority"}[q % 3];
        for (Comparator<HashMap<String, String>> group : Arrays.asList(list.getInsMyGroupComparable(), favourites.getInsMyGroupComparable())) {
            rows = rows(kinds);
            // Copying the kind into "title" lets titles() show the group each row was sorted into.
            for (HashMap<String, String> row : rows) row.put("accommodation", row.get("title"));
            Collections.sort(rows, group);
            assertEquals("priority|".repeat(11) + "pay|".repeat(11) + "unpaid|".repeat(11), titles(rows));
        }
    }

    @Test
    public void detailShowsTheTappedDaysHoursLunchAndDayOff() {
        start();
        search("аптека сатпаева");
        screen(CompanyListFragment.class);
        tap("Аптека Фармация Плюс");
        CompanyDetailFragment detail = screen(CompanyDetailFragment.class);
        // an e-mail and no web site: the e-mail link shows
        assertEquals("info@farmplus-apteka.kz\n", texts(detail.linkCont));

        // Tapping a day shows its hours, plus a lunch line when that day has one.
        tap("Пн");
        assertEquals("09:00 - 20:00", detail.timeData.getText().toString());
        assertEquals(View.VISIBLE, detail.launchWrapp.getVisibility());
        assertEquals("Обед: 13:00 - 14:00", detail.launchData.getText().toString());
        // a bare "Обед:" means no lunch break
        tap("Сб");
        assertEquals("09:00 - 16:00", detail.timeData.getText().toString());
        assertEquals(View.GONE, detail.launchWrapp.getVisibility());
        tap("Вс");
        // A day off shows "Выходной." as the label and a single space as the hours.
        assertEquals(Arrays.asList("Выходной.", " "), Arrays.asList(detail.todayLabel.getText().toString(), detail.timeData.getText().toString()));
        assertEquals(View.GONE, detail.launchWrapp.getVisibility());

        // a web site and no e-mail: the web link shows
        search("жибек");
        screen(HintsFragment.class);
        tap("Название фирм");
        tap("Супермаркет Жибек");
        // A company with a web site and no e-mail shows only the site link.
        assertEquals("zhibek-market.kz\n", texts(screen(CompanyDetailFragment.class).linkCont));
    }
}
