/*
 * With the network off, JsonRequest.get answers API URLs from the local city database. The test
 * checks each endpoint in turn: the city list, the category tree, the rubric and company search,
 * and hints. API is the base URL that each endpoint name is appended to.
 */
package kz.quavenex.app1406;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import kz.quavenex.app1406.utils.JsonRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The offline API answers city.php, categories.php, search.php and hints.php from the city database. */
public class JsonRequestTest extends AppTest {
    private static final String API = "http://directory.example/mobile/";

    private static String names(JSONArray ja, String key) {
        StringBuilder sb = new StringBuilder();
        for (int q = 0; q < ja.length(); q++) {
            sb.append(ja.optJSONObject(q).optString(key)).append('|');
        }
        return sb.toString();
    }

    @Test
    public void offlineApiAnswersFromTheCityDatabase() throws Exception {
        networkOff();
        start();
        search("zzqx");
        screen(NotFoundFragment.class);
        JsonRequest api = new JsonRequest(activity);

        // city.php accepts null parameters and lists the cities under "NAME". categories.php nests
        // subcategories under each category.
        assertEquals("Астана|Алматы|Павлодар|", names(new JSONArray(api.get(API + "city.php", null)), "NAME"));
        JSONArray categories = new JSONArray(api.get(API + "categories.php", new HashMap<String, String>()));
        assertEquals("Медицина|Торговля|Услуги|", names(categories, "name"));
        assertEquals("Аптеки|Стоматология|", names(categories.optJSONObject(0).optJSONArray("subcategories"), "name"));
        SQLiteDatabase earlier = api.dbSQlite;

        HashMap<String, String> search = new HashMap<>();
        search.put("categoryString", "Аптеки");
        JSONArray rubric = new JSONArray(api.get(API + "search.php", search));
        assertEquals("Аптека Здоровье|Аптека Фармация Плюс|Аптека Медиус 24|Оптика Зоркий глаз|", names(rubric, "name"));
        // Searching a whole rubric ranks nobody, while searching the company's own name gives
        // "priority" along with its branch.
        assertEquals("unpaid|unpaid|unpaid|unpaid|", names(rubric, "accommodation"));
        assertFalse(earlier.isOpen());
        search.put("categoryString", "Аптека Здоровье");
        JSONObject company = new JSONArray(api.get(API + "search.php", search)).getJSONObject(0);
        assertEquals("Павлодар, Торайгырова, 64|priority|Филиал: Павлодар, Естая, 112", company.getString("address") + "|"
                + company.getString("accommodation") + "|" + company.getJSONArray("filial").getJSONObject(0).getString("address"));

        HashMap<String, String> hints = new HashMap<>();
        hints.put("q", "сатп");
        // hints.php returns a flat array: a "category>" marker followed by the matching names. For
        // an unknown query it returns a fixed one-element array.
        assertEquals("[\"category>По улице\",\"Сатпаева\"]", api.get(API + "hints.php", hints));
        hints.put("q", "qqqq");
        assertEquals("[\"zzqx\"]", api.get(API + "hints.php", hints));
    }
}
