/*
 * Calls JSONData directly on the Pavlodar data loaded by the started activity, with no taps.
 * search answers with one of three shapes: a JSON array of companies, a "clarify" object grouping
 * several matching rubrics under their parents, or an error object. names() flattens a company
 * array into name:accommodation pairs, so a single string checks both order and ranking. The other
 * tests cover the hint groups from getHints, the company JSON from getCompaniyes, and the helpers
 * that split a query into words and build LIKE clauses.
 */
package kz.quavenex.app1406;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import kz.quavenex.app1406.utils.JSONData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The search rules of JSONData on Pavlodar's shipped data. */
public class JSONDataRulesTest extends AppTest {
    private JSONData data;

    /**
     * Runs before each test, so every test works on a freshly started activity's data.
     */
    @Before
    public void open() {
        start();
        data = activity.jsonData;
    }

    /**
     * Keeps the array's order and writes each company as name:accommodation followed by "|".
     */
    private static String names(String json) throws Exception {
        JSONArray ja = new JSONArray(json);
        StringBuilder sb = new StringBuilder();
        for (int q = 0; q < ja.length(); q++) {
            sb.append(ja.getJSONObject(q).getString("name")).append(':').append(ja.getJSONObject(q).getString("accommodation")).append('|');
        }
        return sb.toString();
    }

    @Test
    public void searchCascadeTakesTheFirstBranchThatMatches() throws Exception {
        // exact level-2 rubric: the companies of all its level-3 rubrics, none ranked
        assertEquals("Аптека Здоровье:unpaid|Аптека Фармация Плюс:unpaid|Аптека Медиус 24:unpaid|Оптика Зоркий глаз:unpaid|",
                names(data.search("Аптеки", "")));
        // one level-3 rubric: its companies, ranked by their TYPE in that rubric
        assertEquals("Стоматология Жемчуг:pay|", names(data.search("стоматолог", "")));
        // several level-3 rubrics: the clarify groups by parent
        assertEquals("{\"clarify\":[{\"parent\":\"Автосервис\",\"child\":[{\"name\":\"Кузовной ремонт\",\"name_id\":\"301\"}]},"
                + "{\"parent\":\"Бытовые услуги\",\"child\":[{\"name\":\"Срочный ремонт обуви\",\"name_id\":\"311\"}]}]}", data.search("ремонт", ""));
        // searchByFull: the whole street, then a company synonym
        assertEquals("Аптека Фармация Плюс:pay|Пекарня Каравай:pay|Автоцентр Колесо:unpaid|", names(data.search("сатпаева", "")));
        // "медиус" finds the company through its synonym.
        assertEquals("Аптека Медиус 24:unpaid|", names(data.search("медиус", "")));
        // several words: each word narrows the companies of the one before
        assertEquals("Аптека Фармация Плюс:pay|", names(data.search("аптека сатпаева", "")));
        // A query that matches nothing gives an error object rather than an empty array.
        assertEquals("{\"error\":\"error\"}", data.search("zzqx", ""));
    }

    @Test
    public void hintGroupsComeInOrderAndOnlyWithRows() throws Exception {
        // getHints returns an array of category groups, with only groups that have rows, and
        // returns null when nothing matches. A company hint carries a numeric id, while the id of
        // a sphere of activity is a string.
        assertEquals("[{\"category\":\"Название фирм\",\"hintsData\":[{\"id\":201}]}]", data.getHints("здоровье").toString());
        assertEquals("Улица", data.getHints("сатпаева").getJSONObject(0).getString("category"));
        assertEquals("[{\"category\":\"Сферы деятельности\",\"hintsData\":[{\"name\":\"Кузовной ремонт\"},{\"name\":\"Срочный ремонт обуви\"}]}]",
                data.getHints("ремонт").toString());
        // Groups come in this order: firm names, spheres of activity, then rubric.
        assertEquals("[{\"category\":\"Название фирм\",\"hintsData\":[{\"id\":205}]},{\"category\":\"Сферы деятельности\",\"hintsData\":[{\"id\":\"111\"}]},{\"category\":\"Рубрика\",\"hintsData\":[{\"name\":\"Стоматология\"}]}]",
                data.getHints("стоматология").toString());
        assertNull(data.getHints("zzqx"));
    }

    @Test
    public void companiesGetAddressBranchesHoursAndAccommodation() throws Exception {
        // The ids are passed as one comma-separated string. The companies come back in the order
        // of the ids given.
        JSONArray comps = new JSONArray(data.getCompaniyes("201,202,204", 0, false, ""));
        JSONObject zdorovie = comps.getJSONObject(0);
        assertEquals("Аптека Здоровье|Павлодар, Торайгырова, 64|priority", zdorovie.getString("name") + "|" + zdorovie.getString("address") + "|" + zdorovie.getString("accommodation"));
        JSONObject branch = zdorovie.getJSONArray("filial").getJSONObject(0);
        assertEquals("Филиал: Павлодар, Естая, 112|[{\"+7 (7182) 32-11-25\":\"филиал\"}]|52.2989", branch.getString("address") + "|" + branch.getString("phone2") + "|" + branch.getString("latitude"));
        // Hours are keyed by the day number, and lunch by the day number plus "_ob". A bare
        // "Обед:" holds no lunch time.
        assertEquals("08:00 - 21:00|Обед:", zdorovie.getJSONObject("mode").getString("0") + "|" + zdorovie.getJSONObject("mode").getString("0_ob"));
        JSONObject farmacia = comps.getJSONObject(1);
        // A day off is a JSON null under its day key. A company without branches has null as its
        // "filial".
        assertEquals("Аптека Фармация Плюс|pay|true|null", farmacia.getString("name") + "|" + farmacia.getString("accommodation") + "|"
                + farmacia.getJSONObject("mode").isNull("6") + "|" + farmacia.get("filial").toString());
        assertEquals("Павлодар, Академика Бектурова, 17, 2 этаж", comps.getJSONObject(2).getString("address"));
        // the rubric limits which link gives the TYPE; a whole-rubric search ranks nobody
        assertEquals("Автоцентр Колесо:priority|", names(data.getCompaniyes("209", 302, false, "")));
        assertEquals("Автоцентр Колесо:unpaid|", names(data.getCompaniyes("209", 301, false, "")));
        assertEquals("Автоцентр Колесо:unpaid|", names(data.getCompaniyes("209", 302, true, "")));
    }

    @Test
    public void queryWordsAndLikeClauses() {
        // "на" is dropped and the remaining words are joined with commas. Brackets are removed and
        // leave a trailing comma.
        assertEquals("аптека,Сатпаева", data.str_replace("аптека на Сатпаева"));
        assertEquals("шины,диски,", data.str_replace("шины (диски)"));
        // For a single word, checkClarify2 keeps the word whole, while checkClarify drops its last
        // letter. With two words, checkClarify2 drops the last letter of each and joins the
        // clauses with AND. Every clause starts with a space.
        assertEquals(" NAME LIKE '%аптеки%'", data.checkClarify2(new String[]{"аптеки"}, "NAME"));
        assertEquals(" NAME LIKE '%аптек%'", data.checkClarify(new String[]{"аптеки"}, "NAME"));
        assertEquals(" NAME LIKE '%аптек%' AND NAME LIKE '%сатпаев%'", data.checkClarify2(new String[]{"аптеки", "сатпаева"}, "NAME"));
    }
}
