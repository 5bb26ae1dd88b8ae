/*
 * Answers the app's data requests either over HTTP or from a per-city local SQLite database,
 * returning the body as a string that is mostly JSON text. get splits the request URL on slashes
 * and uses the fifth part, together with network availability, to choose between downloadContent
 * and local handlers for a fixed city list, search hints, the category tree and company search.
 * Company search narrows ids through exact category matches, then searchByFull and filterWords,
 * whose multi-word path keeps its working set in the temporary table ALL_INFO between calls. The
 * finders share the CompIds, database-handle and JSON scratch fields.
 */
package kz.quavenex.app1406.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import kz.quavenex.app1406.MainActivity;
import kz.quavenex.app1406.data_base.DataBaseCl;
import kz.quavenex.app1406.data_base.DataBaseForLastQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is bound to one MainActivity, whose cityId decides which database DB_init opens;
 * all request handling happens in get and the finder methods it reaches.
 */
public class JsonRequest {

    /**
     * Supplies the Context for the database helpers and the network check, the cityId that names
     * the database, and addStatistic, through which search records the companies it finds.
     */
    MainActivity m_main;
    /**
     * Reopened by DB_init; dbClass backs every local catalogue query, and dbLastQuery is read by
     * the hints handler when nothing else matches.
     */
    public DataBaseCl dbClass;
    public DataBaseForLastQuery dbLastQuery;
    /**
     * Handles taken from the helpers: dbSQlite is refreshed from dbClass before most queries,
     * dbSQLiteWr is set only by createAllInfoTable, and dbLQ only in get just before the local
     * handlers run.
     */
    public SQLiteDatabase dbSQlite, dbSQLiteWr, dbLQ;

    /**
     * Scratch JSON values reused across branches and loop passes; each row starts with a fresh
     * instance, so after get returns they hold whatever the last branch that ran built.
     */
    public JSONObject jsonObj, jsonSubObj, jsonFilialObj;
    public JSONArray jsonArray, jsonSubArray, jsonFilialArray;

    /**
     * Shared result list of the finders: each one assigns a new list to it before filling it, so a
     * list obtained earlier is not changed by a later call, but the field itself always points at
     * the latest result, which may be null after filterWords.
     */
    public ArrayList<String> CompIds;

    /**
     * Created anew by every get call; checkClarify and filterWords read it, so they depend on get
     * having run at least once on this instance.
     */
    public Morfolog morfoLog;

    /**
     * DB_init runs here so dbClass and dbLastQuery exist before any finder is called directly; get
     * reopens them again before each local request.
     */
    public JsonRequest(MainActivity main) {
        m_main = main;
        DB_init();
    }

    // The helpers of an earlier call are closed first.
    public void DB_init() {
        if (dbClass != null) dbClass.close();
        if (dbLastQuery != null) dbLastQuery.close();
        // The database name is the activity's current cityId followed by the fixed suffix in the
        // code, at version 1, so changing m_main.cityId and calling DB_init moves every later
        // query to another city's database.
        dbClass = new DataBaseCl(m_main, m_main, m_main.cityId + "_23112016", 1);
        // Because the earlier helpers were just closed, any handle taken from them is stale; get
        // therefore re-reads dbSQlite and dbLQ right after calling this method.
        dbLastQuery = new DataBaseForLastQuery(m_main);
    }

    // Экранирует одинарные кавычки для подстановки значения в SQL-строку
    private String escapeQuotes(String value) {
        // String.valueOf turns a null value into the text null, so a missing parameter is searched
        // for as that word rather than raising an error; O'Neil becomes O''Neil. Percent and
        // underscore are left as they are, so inside the caller's pattern they keep their LIKE
        // wildcard meaning.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Builds the same query string as get's online branch without fetching anything. Keys follow
     * HashMap iteration order, so their order is not fixed, values are URL-encoded as UTF-8 and
     * null values are sent as empty. For a url ending in a.php and data {q=a b} the result ends in
     * a.php?q=a+b; null or empty data still leaves a trailing question mark.
     */
    public String getStr(String url, HashMap<String, String> data) {

        String Value = "", Param = "";

        if (data != null) {
            for (String key : data.keySet()) {
                // Если hashmap содержит не 1-й параметр, разделяем параметры
                // амперсандом
                if (Param.length() != 0)
                    Param += "&";
                Param += key + "=";
                try {
                    String urlData = data.get(key);
                    if (urlData == null)
                        urlData = "";
                    // URLEncoder writes a space as a plus sign and Cyrillic letters as
                    // percent-encoded UTF-8 bytes; if encoding threw, the key would stay in the
                    // string with nothing after its equals sign.
                    Param += URLEncoder.encode(urlData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        Value = url + "?" + Param;

        return Value;
    }

    /**
     * Dispatches one request and returns its body: downloaded text, JSON built locally, an empty
     * string when no branch produces anything, or null when downloadContent fails. The URL must
     * split into at least five slash-separated parts, since index 4 is read on every path. Local
     * handlers take their input from data, and each call replaces morfoLog, the JSON scratch
     * fields and CompIds.
     */
    public String get(String url, HashMap<String, String> data) {

        String Value = "", Param = "";

        // Created before any branch so that checkClarify and filterWords, which are reached
        // through search.php, find a Morfolog instance in the field.
        morfoLog = new Morfolog();

        String[] parseUrl = url.split("/");

        Log.v("url",parseUrl[4]);
        Log.v("url","--"+parseUrl.length);

        // Requests with parameters go to the network when NetworkUtils reports a connection,
        // unless the fifth part is api; api requests with parameters are handled by the next
        // branch, which downloads without checking the network first.
        if (data != null && NetworkUtils.isNetworkAvailable(m_main.getApplicationContext()) && !parseUrl[4].equals("api")) {
            Log.v("online", "yes");
            for (String key : data.keySet()) {
                // Если hashmap содержит не 1-й параметр, разделяем параметры
                // амперсандом
                if (Param.length() != 0)
                    Param += "&";
                Param += key + "=";
                try {
                    String urlData = data.get(key);
                    if (urlData == null)
                        urlData = "";
                    Param += URLEncoder.encode(urlData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // A failed download leaves Value null here, and that null is what get returns.
            Value = downloadContent(url + "?" + Param);
        } else if (data != null && parseUrl[4].equals("api")) {
            for (String key : data.keySet()) {
                // Если hashmap содержит не 1-й параметр, разделяем параметры
                // амперсандом
                if (Param.length() != 0)
                    Param += "&";
                Param += key + "=";
                try {
                    String urlData = data.get(key);
                    if (urlData == null)
                        urlData = "";
                    Param += URLEncoder.encode(urlData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // The query string is built the same way as above; with no connection, the request is
            // left to downloadContent, which then returns null.
            Value = downloadContent(url + "?" + Param);
        } else {


            // Reached when data is null, or when offline for a URL whose fifth part is not api.
            // news.php and feedback.php are downloaded from the bare URL with any entries of data
            // left out, so offline these two return whatever downloadContent gives back on
            // failure.
            if (parseUrl[4].equals("news.php") || parseUrl[4].equals("feedback.php")) {
                Value = downloadContent(url);
            } else {

                // categories.php is fetched from the server only when online; offline it falls
                // through to the local category tree built further down.
                if (NetworkUtils.isNetworkAvailable(m_main.getApplicationContext()) && parseUrl[4].equals("categories.php")) {
                    Value = downloadContent(url);
                } else if (parseUrl.length == 6) {
                    if (parseUrl[5].equals("date-update.php")) {
                        Value = downloadContent(url);
                    }
                } else {

                    // Reaching this point, city.php is answered without network or database: a
                    // fixed JSON array of three objects with ID, NAME and phone, in the order
                    // written below. The same three ID values are the city codes the search
                    // results turn into city names.
                    if (parseUrl[4].equals("city.php")) {

                        jsonArray = new JSONArray();
                        try {
                            jsonObj = new JSONObject();
                            jsonObj.put("ID", "2280");
                            jsonObj.put("NAME", "Астана");
                            jsonObj.put("phone", "+77000000001");

                            jsonArray.put(jsonObj);
                        } catch (JSONException e) {
                        }

                        try {
                            jsonObj = new JSONObject();
                            jsonObj.put("ID", "7588");
                            jsonObj.put("NAME", "Алматы");
                            jsonObj.put("phone", "+77000000002");

                            jsonArray.put(jsonObj);
                        } catch (JSONException e) {
                        }

                        try {
                            jsonObj = new JSONObject();
                            jsonObj.put("ID", "7593");
                            jsonObj.put("NAME", "Павлодар");
                            jsonObj.put("phone", "+77000000003");

                            jsonArray.put(jsonObj);

                        } catch (JSONException e) {
                        }

                        // Each object was added in its own try block, so a failure on one city
                        // would still return the other two.
                        Value = jsonArray.toString();
                        Log.v("city.php", Value);

                    } else {


                        // The helpers are reopened for the current m_main.cityId on each local
                        // request, and the two handles below are taken from the new helpers, which
                        // is what makes a change of city apply to the very next query.
                        DB_init();
                        dbSQlite = dbClass.getReadableDatabase();
                        dbLQ = dbLastQuery.getWritableDatabase();
                        // Builds one flat array from three LIKE %q% searches on the q parameter:
                        // distinct company names, distinct streets, then distinct category names
                        // from NAME_AND_RUB. The first value of every non-empty group is preceded
                        // by a marker string starting with category>, which separates the groups.
                        // For q=ab with companies Abc and Cab and nothing else matching, the
                        // result is ["category>По названию компании","Abc","Cab"].
                        if (parseUrl[4].equals("hints.php")) {
                            String hintsVal = data.get("q");
                            jsonArray = new JSONArray();


                            // Only one column is selected, so the column loop runs once per row,
                            // and isFirst places the group marker before the first name only.
                            Cursor hintsByCompName = dbSQlite.rawQuery("SELECT NAME FROM COMPANY WHERE NAME LIKE '%" + escapeQuotes(hintsVal) + "%' GROUP BY NAME ORDER BY NAME ASC", new String[]{});

                            if (hintsByCompName.getCount() > 0) {
                                if (hintsByCompName.moveToFirst()) {
                                    do {
                                        for (String hbcn : hintsByCompName.getColumnNames()) {
                                            if (hintsByCompName.isFirst()) {

                                                try {

                                                    jsonArray.put("category>По названию компании");
                                                    jsonArray.put(hintsByCompName.getString(hintsByCompName.getColumnIndex(hbcn)));
                                                } catch (Error e) {
                                                }
                                            } else {
                                                try {
                                                    jsonArray.put(hintsByCompName.getString(hintsByCompName.getColumnIndex(hbcn)));
                                                } catch (Error e) {
                                                }
                                            }
                                        }
                                    } while (hintsByCompName.moveToNext());
                                }
                            }
                            hintsByCompName.close();


                            // Same pattern for streets: the marker for the street group precedes
                            // its first value, and later rows add only the street text.
                            Cursor hintsByCompAddr = dbSQlite.rawQuery("SELECT STREET FROM COMPANY WHERE STREET LIKE '%" + escapeQuotes(hintsVal) + "%' GROUP BY STREET ORDER BY NAME ASC", new String[]{});

                            if (hintsByCompAddr.getCount() > 0) {
                                if (hintsByCompAddr.moveToFirst()) {
                                    do {
                                        for (String hbca : hintsByCompAddr.getColumnNames()) {
                                            if (hintsByCompAddr.isFirst()) {
                                                try {
                                                    jsonArray.put("category>По улице");
                                                    jsonArray.put(hintsByCompAddr.getString(hintsByCompAddr.getColumnIndex(hbca)));
                                                } catch (Error e) {
                                                }
                                            } else {
                                                try {
                                                    jsonArray.put(hintsByCompAddr.getString(hintsByCompAddr.getColumnIndex(hbca)));
                                                } catch (Error e) {
                                                }
                                            }
                                        }
                                    } while (hintsByCompAddr.moveToNext());
                                }
                            }
                            hintsByCompAddr.close();


                            // This search tests the cursor for null instead of checking its count;
                            // an empty cursor still adds nothing because moveToFirst returns
                            // false.
                            Cursor hints = dbSQlite.rawQuery("SELECT NAME FROM NAME_AND_RUB WHERE NAME LIKE '%" + escapeQuotes(hintsVal) + "%' GROUP BY NAME ORDER BY NAME ASC", new String[]{});

                            if (hints != null) {
                                if (hints.moveToFirst()) {
                                    do {
                                        for (String hintsValue : hints.getColumnNames()) {
                                            if (hints.isFirst()) {
                                                try {
                                                    jsonArray.put("category>По категории");
                                                    jsonArray.put(hints.getString(hints.getColumnIndex(hintsValue)));
                                                } catch (Error e) {
                                                }
                                            } else {
                                                try {
                                                    jsonArray.put(hints.getString(hints.getColumnIndex(hintsValue)));
                                                } catch (Error e) {
                                                }
                                            }
                                        }
                                    } while (hints.moveToNext());
                                }
                            }
                            hints.close();

                            // With no match in any of the three groups, up to five entries of
                            // last_query are returned, highest id first and without a marker; if
                            // that table is empty too, the result is an empty string rather than
                            // an empty array.
                            if (jsonArray.length() == 0) {
                                Cursor lastQuery = dbLQ.rawQuery("SELECT name FROM last_query ORDER BY id DESC LIMIT 5", new String[]{});

                                if (lastQuery.getCount() > 0) {
                                    if (lastQuery.moveToFirst()) {
                                        do {
                                            for (String lq : lastQuery.getColumnNames()) {
                                                jsonArray.put(lastQuery.getString(lastQuery.getColumnIndex(lq)));
                                            }
                                        } while (lastQuery.moveToNext());
                                    }
                                }
                                lastQuery.close();


                                if (jsonArray.length() == 0) {
                                    Value = "";
                                    Log.v("hints", "is null");
                                } else {
                                    Value = jsonArray.toString();
                                }
                            } else {
                                Value = jsonArray.toString();
                            }


                        } else if (parseUrl[4].equals("categories.php")) {
                            Log.v("categ", "yes");
                            // Builds the category tree: one object per LEVEL 1 row of
                            // NAME_AND_RUB, sorted by name, with id, name, an empty synonyms array
                            // and a subcategories array of LEVEL 2 rows whose PARENT equals that
                            // id. Children carry id, name and synonyms only, so the tree is two
                            // levels deep. For a LEVEL 1 row with ID 5 the child query ends in
                            // LEVEL = 2 AND PARENT = 5.
                            jsonArray = new JSONArray();
                            Cursor getCateg = dbSQlite.rawQuery("SELECT * FROM NAME_AND_RUB WHERE LEVEL = 1 ORDER BY NAME ASC", new String[]{});

                            if (getCateg != null) {
                                if (getCateg.moveToFirst()) {
                                    do {
                                        jsonObj = new JSONObject();
                                        for (String firstLevel : getCateg.getColumnNames()) {

                                            if (firstLevel.equals("ID")) {

                                                try {
                                                    jsonObj.put("id", getCateg.getString(getCateg.getColumnIndex(firstLevel)));
                                                } catch (JSONException e) {
                                                }
                                                // The child query runs when the ID column is met in
                                                // the column loop, so it happens once per parent
                                                // row, with the id pasted into the SQL as a bare
                                                // number.
                                                Cursor getCategChld = dbSQlite.rawQuery("SELECT * FROM NAME_AND_RUB WHERE LEVEL = 2 AND PARENT = " + getCateg.getString(getCateg.getColumnIndex(firstLevel)) + " ORDER BY NAME ASC", new String[]{});
                                                jsonSubArray = new JSONArray();
                                                if (getCategChld != null) {
                                                    if (getCategChld.moveToFirst()) {
                                                        do {
                                                            jsonSubObj = new JSONObject();
                                                            for (String secondLevel : getCategChld.getColumnNames()) {

                                                                if (secondLevel.equals("ID")) {
                                                                    try {
                                                                        jsonSubObj.put("id", getCategChld.getString(getCategChld.getColumnIndex(secondLevel)));
                                                                    } catch (JSONException e) {
                                                                    }
                                                                } else if (secondLevel.equals("NAME")) {
                                                                    try {
                                                                        jsonSubObj.put("name", getCategChld.getString(getCategChld.getColumnIndex(secondLevel)));
                                                                        // The synonyms key is added together with name, so a
                                                                        // row without a NAME column would get neither key.
                                                                        jsonSubObj.put("synonyms", new JSONArray());
                                                                    } catch (JSONException e) {
                                                                    }
                                                                }

                                                            }
                                                            try {
                                                                jsonSubArray.put(jsonSubObj);
                                                            } catch (Error e) {
                                                            }
                                                        } while (getCategChld.moveToNext());
                                                    }
                                                }
                                                getCategChld.close();

                                                try {
                                                    // subcategories is set even when the parent has no
                                                    // children, in which case it is an empty array.
                                                    jsonObj.put("subcategories", jsonSubArray);
                                                } catch (JSONException e) {
                                                }

                                            } else if (firstLevel.equals("NAME")) {
                                                try {
                                                    jsonObj.put("name", getCateg.getString(getCateg.getColumnIndex(firstLevel)));
                                                    jsonObj.put("synonyms", new JSONArray());
                                                } catch (JSONException e) {
                                                }
                                            }

                                        }
                                        try {
                                            jsonArray.put(jsonObj);
                                        } catch (Error e) {
                                        }
                                    } while (getCateg.moveToNext());
                                }
                            }

                            getCateg.close();
                            // An empty LEVEL 1 result gives the text [] rather than an empty
                            // string.
                            Value = jsonArray.toString();

                        } else if (parseUrl[4].equals("search.php")) {
                            Log.v("search", "yes");
                            // categoryString is matched whole against category names and also,
                            // through str_replace, split into words for checkClarify; the word
                            // list is built even when an exact match later makes it unnecessary.
                            String catStr = data.get("categoryString");

                            String[] catStrArr = str_replace(catStr).split(",");

                            // CompIds collects company ids from the exact-match steps; sinonimId
                            // stays 0 unless a single LEVEL 3 category matched exactly, and
                            // isRubrik marks a single LEVEL 2 match, which later labels every
                            // company unpaid.
                            CompIds = new ArrayList<>();
                            Integer sinonimId = 0;

                            Boolean isRubrik = false;

                            // Step one: the whole query text must equal a LEVEL 2 name, and
                            // exactly one such row must exist; two rows sharing that name skip
                            // straight to step two.
                            Cursor checkCat = dbSQlite.rawQuery("SELECT nar.ID FROM NAME_AND_RUB as nar WHERE LEVEL = 2 AND NAME = '" + escapeQuotes(catStr) + "' ORDER BY NAME ASC", new String[]{});


                            if (checkCat.getCount() == 1 && checkCat.moveToFirst()) {
                                Log.e("if rubrik", "yes yes");

                                isRubrik = true;

                                do {
                                    for (String catId : checkCat.getColumnNames()) {

                                        // Collects the companies linked through COMP_AND_NAME to
                                        // any category whose PARENT is the matched id, one row per
                                        // company because of GROUP BY can.ID_K. No statistics are
                                        // recorded on this path.
                                        Cursor getCompIds = dbSQlite.rawQuery("SELECT can.ID_K FROM COMP_AND_NAME AS can INNER JOIN NAME_AND_RUB AS nar ON nar.ID = can.ID_R WHERE nar.PARENT = " + checkCat.getString(checkCat.getColumnIndex(catId)) + " GROUP BY can.ID_K", new String[]{});
                                        Log.e("else not rubrik", "SELECT can.ID_K FROM COMP_AND_NAME AS can INNER JOIN NAME_AND_RUB AS nar ON nar.ID = can.ID_R WHERE nar.PARENT = " + checkCat.getString(checkCat.getColumnIndex(catId)) + " GROUP BY can.ID_K");
                                        if (getCompIds.getCount() > 0) {
                                            if (getCompIds.moveToFirst()) {
                                                do {
                                                    for (String cIds : getCompIds.getColumnNames()) {
                                                        CompIds.add(getCompIds.getString(getCompIds.getColumnIndex(cIds)));
                                                    }
                                                } while (getCompIds.moveToNext());
                                            }
                                        }
                                        getCompIds.close();
                                    }
                                } while (checkCat.moveToNext());

                                checkCat.close();

                            } else {
                                Log.e("else not rubrik", "no no ");

                                checkCat.close();

                                // Step two: an exact match on a single LEVEL 3 name. Its id is
                                // kept in sinonimId so the final company query takes TYPE from the
                                // link row for this particular category.
                                Cursor checkSubCat = dbSQlite.rawQuery("SELECT nar.ID FROM NAME_AND_RUB as nar WHERE LEVEL = 3 AND NAME = '" + escapeQuotes(catStr) + "' ORDER BY NAME ASC", new String[]{});

                                Log.e("sinonim", "SELECT nar.ID FROM NAME_AND_RUB as nar WHERE LEVEL = 3 AND NAME = '" + catStr + "' ORDER BY NAME ASC");

                                if (checkSubCat.getCount() == 1 && checkSubCat.moveToFirst()) {
                                    do {
                                        for (String subCatId : checkSubCat.getColumnNames()) {

                                            sinonimId = checkSubCat.getInt(checkSubCat.getColumnIndex(subCatId));

                                            Log.v("by sub cat", "SELECT can.ID_K FROM COMP_AND_NAME AS can " +
                                                    "INNER JOIN NAME_AND_RUB AS nar ON nar.ID = can.ID_R " +
                                                    "WHERE LEVEL = 3 AND nar.ID = " + checkSubCat.getString(checkSubCat.getColumnIndex(subCatId)) + " GROUP BY nar.ID");

                                            // The company name is selected as well so each match
                                            // can be recorded; ID_K comes before NAME in the
                                            // SELECT, so within a row id_k is already set when the
                                            // NAME column reaches addStatistic.
                                            Cursor getCompIds = dbSQlite.rawQuery("SELECT can.ID_K, c.NAME FROM COMP_AND_NAME AS can " +
                                                    "INNER JOIN COMPANY AS c ON c.ID = can.ID_K " +
                                                    "INNER JOIN NAME_AND_RUB AS nar ON nar.ID = can.ID_R " +
                                                    "WHERE LEVEL = 3 AND nar.ID = " + checkSubCat.getString(checkSubCat.getColumnIndex(subCatId)) + " GROUP BY can.ID_K", new String[]{});
                                            if (getCompIds.getCount() > 0) {
                                                if (getCompIds.moveToFirst()) {
                                                    do {
                                                        String id_k = "";
                                                        for (String cIds : getCompIds.getColumnNames()) {
                                                            if (cIds.equals("ID_K")) {
                                                                CompIds.add(getCompIds.getString(getCompIds.getColumnIndex(cIds)));
                                                                id_k = getCompIds.getString(getCompIds.getColumnIndex(cIds));
                                                            } else if (cIds.equals("NAME")) {
                                                                // Recorded with the raw query text, the company id,
                                                                // the text 0, the company name, an empty string and
                                                                // the constant 7, once per company found.
                                                                m_main.addStatistic(catStr, id_k, "0", getCompIds.getString(getCompIds.getColumnIndex(cIds)), "", 7);
                                                            }
                                                        }
                                                    } while (getCompIds.moveToNext());
                                                }
                                            }
                                            getCompIds.close();

                                        }
                                    } while (checkSubCat.moveToNext());

                                    checkSubCat.close();

                                } else {
                                    checkSubCat.close();

                                    // Step three: LEVEL 3 names containing every word;
                                    // checkClarify supplies the leading space that this SQL lacks
                                    // after AND. More than one hit returns
                                    // {"clarify":[{"rubric_id":...,"name":...},...]} for the user
                                    // to pick from, while exactly one hit or none leaves both
                                    // Value and CompIds empty and sends the search on to
                                    // searchByFull.
                                    Cursor clarify = dbSQlite.rawQuery("SELECT nar.ID, nar.NAME FROM NAME_AND_RUB as nar WHERE LEVEL = 3 AND" + checkClarify(catStrArr) + " ORDER BY NAME ASC", new String[]{});

                                    if (clarify.getCount() > 1) {
                                        if (clarify.moveToFirst()) {
                                            jsonArray = new JSONArray();
                                            jsonObj = new JSONObject();

                                            do {
                                                jsonSubObj = new JSONObject();

                                                for (String catClarify : clarify.getColumnNames()) {
                                                    if (catClarify.equals("ID")) {
                                                        try {
                                                            jsonSubObj.put("rubric_id", clarify.getString(clarify.getColumnIndex(catClarify)));
                                                        } catch (JSONException e) {
                                                        }
                                                    } else if (catClarify.equals("NAME")) {
                                                        try {
                                                            jsonSubObj.put("name", clarify.getString(clarify.getColumnIndex(catClarify)));
                                                        } catch (JSONException e) {
                                                        }
                                                    }

                                                }
                                                try {
                                                    jsonArray.put(jsonSubObj);
                                                } catch (Error e) {
                                                }
                                            } while (clarify.moveToNext());
                                            try {
                                                jsonObj.put("clarify", jsonArray);
                                            } catch (JSONException e) {
                                            }

                                            // From here Value is non-empty, which keeps every
                                            // later step of this handler from running.
                                            Value = jsonObj.toString();
                                        }
                                    }

                                    clarify.close();
                                }
                            }

                            // ids is the comma list fed to the IN clause of the final query; it
                            // stays empty when a clarify answer was built, so that answer is
                            // returned unchanged.
                            String ids = "";

                            Log.v("data strstr ", "-> " + Value);
                            if (Value.length() == 0 && CompIds.size() > 0) {
                                ids = convertArrToStr(CompIds);
                            }

                            Log.v("comp Ids", "--> " + convertArrToStr(CompIds));

                            // Fallback when neither exact step nor clarify produced anything.
                            // searchByFull also replaces the CompIds field; a null result, which
                            // comes from filterWords finding nothing, becomes {"error":"error"},
                            // while an empty list leaves ids and Value empty, so get returns an
                            // empty string.
                            if (Value.length() == 0 && CompIds.size() == 0) {
                                ArrayList searchByFullWords = searchByFull(catStr);
                                if (searchByFullWords != null) {
                                    Log.v("search by full w", "--> " + searchByFullWords);
                                    ids = convertArrToStr(searchByFullWords);
                                } else {
                                    try {
                                        jsonObj = new JSONObject();
                                        jsonObj.put("error", "error");

                                        Value = jsonObj.toString();
                                    } catch (JSONException e) {
                                    }
                                }

                                Log.v("by cat ", "not found");
                            }

                            // Final step for any non-empty id list: one JSON object per company
                            // row, in TYPE order.
                            if (ids.length() > 0) {
                                jsonArray = new JSONArray();
                                String cond = "";


                                // With sinonimId set, TYPE is read from the link between the
                                // company and that LEVEL 3 category; otherwise the subquery spans
                                // all of the company's links and SQLite uses the first row it
                                // yields.
                                if (sinonimId != 0) {
                                    cond = " AND ID_R = " + sinonimId;
                                }

                                // GROUP BY c.NAME merges companies that share a name into a single
                                // output object, and ORDER BY TYPE ASC puts type 1 before 2 and 3.
                                Cursor compCursor = dbSQlite.rawQuery("SELECT c.*," +
                                        "(SELECT TYPE FROM COMP_AND_NAME WHERE ID_K = c.ID " + cond + ") AS TYPE " +
                                        "FROM COMPANY as c WHERE c.ID IN(" + ids + ") GROUP BY c.NAME ORDER BY TYPE ASC", new String[]{});

                                Log.v("comp cursor final", "SELECT c.*," +
                                        "(SELECT TYPE FROM COMP_AND_NAME WHERE ID_K = c.ID " + cond + ") AS TYPE " +
                                        "FROM COMPANY as c WHERE c.ID IN(" + ids + ") GROUP BY c.NAME ORDER BY TYPE ASC");
                                if (compCursor.getCount() > 0) {
                                    if (compCursor.moveToFirst()) {
                                        do {
                                            jsonObj = new JSONObject();
                                            jsonSubObj = new JSONObject();
                                            // The address is assembled across several columns of
                                            // the same row and stored when HOUSE is reached, so it
                                            // relies on CITY, STREET and HOUSE being visited in
                                            // that order within c.*. For CITY 7588, STREET Abai
                                            // and HOUSE 10 it reads Алматы, Abai, 10; a city code
                                            // outside the three cases adds nothing.
                                            String address = "";
                                            for (String scn : compCursor.getColumnNames()) {

                                                if (scn.equals("ID")) {

                                                    // Branches are looked up when the ID column is
                                                    // reached; each FILIAL row with a matching ID_C
                                                    // becomes an object with latitude, longitude,
                                                    // address and phone.
                                                    String selectFilial = "SELECT * FROM FILIAL WHERE ID_C = " + compCursor.getString(compCursor.getColumnIndex(scn));
                                                    Cursor filialCursor = dbSQlite.rawQuery(selectFilial, new String[]{});
                                                    if (filialCursor != null) {
                                                        jsonFilialArray = new JSONArray();
                                                        if (filialCursor.moveToFirst()) {
                                                            do {

                                                                jsonFilialObj = new JSONObject();
                                                                String filialAddress = "";

                                                                for (String fil : filialCursor.getColumnNames()) {
                                                                    if (fil.equals("LAT")) {
                                                                        try {
                                                                            // An empty branch LAT or LON is stored as JSON null.
                                                                            if (!"".equals(filialCursor.getString(filialCursor.getColumnIndex(fil)))) {
                                                                                jsonFilialObj.put("latitude", filialCursor.getString(filialCursor.getColumnIndex(fil)));
                                                                            } else {
                                                                                jsonFilialObj.put("latitude", JSONObject.NULL);
                                                                            }

                                                                        } catch (JSONException e) {
                                                                        }
                                                                    } else if (fil.equals("LON")) {
                                                                        try {
                                                                            if (!"".equals(filialCursor.getString(filialCursor.getColumnIndex(fil)))) {
                                                                                jsonFilialObj.put("longitude", filialCursor.getString(filialCursor.getColumnIndex(fil)));
                                                                            } else {
                                                                                jsonFilialObj.put("longitude", JSONObject.NULL);
                                                                            }

                                                                        } catch (JSONException e) {
                                                                        }
                                                                    } else if (fil.equals("CITY")) {


                                                                        String city = "";

                                                                        // Uses the same three city codes as the company
                                                                        // address, but with the prefix Филиал:, so a branch
                                                                        // in city 2280 at Abai 10 reads Филиал: Астана,
                                                                        // Abai, 10.
                                                                        switch (filialCursor.getInt(filialCursor.getColumnIndex(fil))) {
                                                                            case 2280: {
                                                                                city = "Филиал: Астана, ";
                                                                                break;
                                                                            }
                                                                            case 7588: {
                                                                                city = "Филиал: Алматы, ";
                                                                                break;
                                                                            }
                                                                            case 7593: {
                                                                                city = "Филиал: Павлодар, ";
                                                                                break;
                                                                            }
                                                                        }

                                                                        filialAddress = filialAddress.concat(city);

                                                                    } else if (fil.equals("STREET")) {
                                                                        filialAddress = filialAddress.concat(filialCursor.getString(filialCursor.getColumnIndex(fil)) + ", ");
                                                                    } else if (fil.equals("HOUSE")) {
                                                                        // The branch address is stored on HOUSE, so FILIAL's
                                                                        // CITY and STREET columns must come before HOUSE for
                                                                        // it to be complete.
                                                                        filialAddress = filialAddress.concat(filialCursor.getString(filialCursor.getColumnIndex(fil)));
                                                                        try {
                                                                            jsonFilialObj.put("address", filialAddress);
                                                                        } catch (JSONException e) {
                                                                        }

                                                                    } else if (fil.equals("PHONE")) {

                                                                        try {
                                                                            jsonFilialObj.put("phone", filialCursor.getString(filialCursor.getColumnIndex(fil)));
                                                                        } catch (JSONException e) {
                                                                        }
                                                                    }

                                                                }
                                                                try {
                                                                    jsonFilialArray.put(jsonFilialObj);
                                                                } catch (Error e) {
                                                                }


                                                            } while (filialCursor.moveToNext());


                                                        }

                                                    }

                                                    filialCursor.close();

                                                    try {
                                                        jsonObj.put("id", compCursor.getString(compCursor.getColumnIndex(scn)));

                                                        // A company with no branches gets JSON null instead
                                                        // of an empty array.
                                                        if (jsonFilialArray.length() > 0) {
                                                            jsonObj.put("filial", jsonFilialArray);
                                                        } else {
                                                            jsonObj.put("filial", JSONObject.NULL);
                                                        }

                                                    } catch (JSONException e) {
                                                    }

                                                } else if (scn.equals("NAME")) {

                                                    try {
                                                        jsonObj.put("name", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                    } catch (JSONException e) {
                                                    }
                                                } else if (scn.equals("WEB")) {
                                                    try {
                                                        // Empty web and email become JSON null, whereas
                                                        // phone, latitude and longitude below are copied as
                                                        // stored, empty text included.
                                                        if (!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")) {
                                                            jsonObj.put("web", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                        } else {
                                                            jsonObj.put("web", JSONObject.NULL);
                                                        }


                                                    } catch (JSONException e) {
                                                    }
                                                } else if (scn.equals("EMAIL")) {
                                                    try {
                                                        if (!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")) {
                                                            jsonObj.put("email", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                        } else {
                                                            jsonObj.put("email", JSONObject.NULL);
                                                        }
                                                    } catch (JSONException e) {
                                                    }

                                                } else if (scn.equals("PHONE")) {
                                                    try {
                                                        jsonObj.put("phone", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                    } catch (JSONException e) {
                                                    }

                                                } else if (scn.equals("LAT")) {
                                                    try {
                                                        jsonObj.put("latitude", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                    } catch (JSONException e) {
                                                    }

                                                } else if (scn.equals("LON")) {
                                                    try {
                                                        jsonObj.put("longitude", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                    } catch (JSONException e) {
                                                    }

                                                } else if (scn.equals("CITY")) {

                                                    String city = "";

                                                    switch (compCursor.getInt(compCursor.getColumnIndex(scn))) {
                                                        case 2280: {
                                                            city = "Астана, ";
                                                            break;
                                                        }
                                                        case 7588: {
                                                            city = "Алматы, ";
                                                            break;
                                                        }
                                                        case 7593: {
                                                            city = "Павлодар, ";
                                                            break;
                                                        }
                                                    }

                                                    address = address.concat(city);

                                                } else if (scn.equals("STREET")) {
                                                    address = address.concat(compCursor.getString(compCursor.getColumnIndex(scn)) + ", ");
                                                } else if (scn.equals("HOUSE")) {
                                                    address = address.concat(compCursor.getString(compCursor.getColumnIndex(scn)));
                                                    try {
                                                        jsonObj.put("address", address);
                                                    } catch (JSONException e) {
                                                    }

                                                } else if (scn.equals("TYPE")) {
                                                    String priority;

                                                    // Maps TYPE to the accommodation label: 1 is
                                                    // priority, 2 is pay, 3 and any other value unpaid.
                                                    // A search that matched a single LEVEL 2 category
                                                    // labels every company unpaid whatever its TYPE.
                                                    if (isRubrik == true) {
                                                        priority = "unpaid";
                                                    } else {
                                                        switch (compCursor.getInt(compCursor.getColumnIndex(scn))) {
                                                            case 1: {
                                                                priority = "priority";
                                                                break;
                                                            }
                                                            case 2: {
                                                                priority = "pay";
                                                                break;
                                                            }
                                                            case 3: {
                                                                priority = "unpaid";
                                                                break;
                                                            }
                                                            default: {
                                                                priority = "unpaid";
                                                                break;
                                                            }
                                                        }
                                                    }

                                                    try {
                                                        jsonObj.put("accommodation", priority);
                                                    } catch (JSONException e) {
                                                    }

                                                } else if (scn.equals("MODE_0")) {
                                                    // MODE_0 to MODE_6 and their _OB columns fill the
                                                    // mode object under the keys 0 to 6 and 0_ob to
                                                    // 6_ob, with empty text stored as JSON null.
                                                    Log.v("mode 0", "12312312312312");
                                                    try {
                                                        if (!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")) {
                                                            jsonSubObj.put("0", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                        } else {
                                                            jsonSubObj.put("0", JSONObject.NULL);
                                                        }


                                                    } catch (JSONException e) {
                                                    }
                                                } else if (scn.equals("MODE_0_OB")) {
                                                    Log.v("MODEme 0", "MODEme 0");
                                                    try {
                                                        if (!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")) {
                                                            jsonSubObj.put("0_ob", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                        } else {
                                                            jsonSubObj.put("0_ob", JSONObject.NULL);
                                                        }


                                                    } catch (JSONException e) {
                                                    }
                                                } else if (scn.equals("MODE_1")) {
                                                    try {
                                                        if (!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")) {
                                                            jsonSubObj.put("1", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                        } else {
                                                            jsonSubObj.put("1", JSONObject.NULL);
                                                        }


                                                    } catch (JSONException e) {
                                                    }
                                                } else if (scn.equals("MODE_1_OB")) {
                                                    try {
                                                        if (!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")) {
                                                            jsonSubObj.put("1_ob", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                        } else {
                                                            jsonSubObj.put("1_ob", JSONObject.NULL);
                                                        }


                                                    } catch (JSONException e) {
                                                    }
                                                } else if (scn.equals("MODE_2")) {
                                                    try {
                                                        if (!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")) {
                                                            jsonSubObj.put("2", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                        } else {
                                                            jsonSubObj.put("2", JSONObject.NULL);
                                                        }


                                                    } catch (JSONException e) {
                                                    }
                                                } else if (scn.equals("MODE_2_OB")) {
                                                    try {
                                                        if (!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")) {
                                                            jsonSubObj.put("2_ob", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                        } else {
                                                            jsonSubObj.put("2_ob", JSONObject.NULL);
                                                        }


                                                    } catch (JSONException e) {
                                                    }
                                                } else if (scn.equals("MODE_3")) {
                                                    try {
                                                        if (!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")) {
                                                            jsonSubObj.put("3", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                        } else {
                                                            jsonSubObj.put("3", JSONObject.NULL);
                                                        }


                                                    } catch (JSONException e) {
                                                    }
                                                } else if (scn.equals("MODE_3_OB")) {
                                                    try {
                                                        if (!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")) {
                                                            jsonSubObj.put("3_ob", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                        } else {
                                                            jsonSubObj.put("3_ob", JSONObject.NULL);
                                                        }


                                                    } catch (JSONException e) {
                                                    }
                                                } else if (scn.equals("MODE_4")) {
                                                    try {
                                                        if (!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")) {
                                                            jsonSubObj.put("4", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                        } else {
                                                            jsonSubObj.put("4", JSONObject.NULL);
                                                        }


                                                    } catch (JSONException e) {
                                                    }
                                                } else if (scn.equals("MODE_4_OB")) {
                                                    try {
                                                        if (!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")) {
                                                            jsonSubObj.put("4_ob", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                        } else {
                                                            jsonSubObj.put("4_ob", JSONObject.NULL);
                                                        }


                                                    } catch (JSONException e) {
                                                    }
                                                } else if (scn.equals("MODE_5")) {
                                                    try {
                                                        if (!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")) {
                                                            jsonSubObj.put("5", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                        } else {
                                                            jsonSubObj.put("5", JSONObject.NULL);
                                                        }


                                                    } catch (JSONException e) {
                                                    }
                                                } else if (scn.equals("MODE_5_OB")) {
                                                    try {
                                                        if (!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")) {
                                                            jsonSubObj.put("5_ob", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                        } else {
                                                            jsonSubObj.put("5_ob", JSONObject.NULL);
                                                        }


                                                    } catch (JSONException e) {
                                                    }
                                                } else if (scn.equals("MODE_6")) {
                                                    try {
                                                        if (!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")) {
                                                            jsonSubObj.put("6", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                        } else {
                                                            jsonSubObj.put("6", JSONObject.NULL);
                                                        }


                                                    } catch (JSONException e) {
                                                    }
                                                } else if (scn.equals("MODE_6_OB")) {
                                                    try {
                                                        if (!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")) {
                                                            Log.v("ifififififi", "--> if");
                                                            jsonSubObj.put("6_ob", compCursor.getString(compCursor.getColumnIndex(scn)));
                                                        } else {
                                                            Log.v("else", "--> else");
                                                            jsonSubObj.put("6_ob", JSONObject.NULL);
                                                        }


                                                    } catch (JSONException e) {
                                                    }

                                                    try {
                                                        // mode is attached only when MODE_6_OB is met; the
                                                        // object is put by reference, so mode columns
                                                        // visited afterwards still show up, but a row
                                                        // without a MODE_6_OB column has no mode key at all.
                                                        jsonObj.put("mode", jsonSubObj);
                                                    } catch (JSONException e) {
                                                    }

                                                }

                                            }
                                            try {
                                                jsonArray.put(jsonObj);
                                            } catch (Error e) {
                                            }

                                        } while (compCursor.moveToNext());
                                    }
                                }
                                compCursor.close();
                                // When no company row matches the ids, this is the text [] rather
                                // than an empty string.
                                Value = jsonArray.toString();
                            }


                        }
                    }
                }
            }
        }

        // Param is filled only by the two download branches with parameters, so for local answers
        // the log shows the URL followed by a bare question mark.
        Log.e("--------->", "Donload " + url + "?" + Param);
        Log.e("--------->", "Value " + Value);
        return Value;
    }

    /**
     * Builds the WHERE fragment for step three of search: a single word is matched as given, while
     * several words each go through morfoLog.stem and are joined with AND. For [red] the result is
     * NAME LIKE '%red%' with a leading space; for two words it is NAME LIKE '%x%' AND NAME LIKE
     * '%y%', where x and y are what stem returns. The leading space is needed because the caller's
     * SQL ends in AND with no space.
     */
    public String checkClarify(String[] words) {
        String finalLikeStr = "";
        if (words.length == 1) {
            finalLikeStr = " NAME LIKE '%" + escapeQuotes(words[0]) + "%'";
        } else {
            for (int q = 0; q < words.length; q++) {
                if (q == 0) {
                    finalLikeStr = " NAME LIKE '%" + escapeQuotes(morfoLog.stem(words[q])) + "%'";
                } else {
                    finalLikeStr = finalLikeStr.concat(" AND NAME LIKE '%" + escapeQuotes(morfoLog.stem(words[q])) + "%'");
                }
            }
        }
        return finalLikeStr;
    }

    /**
     * Tries five wildcard-free LIKE lookups in turn and keeps the ids from the first one that
     * finds anything: rubric synonyms, company street, company synonyms, company name, then the
     * INFO text of company-category links. Only when all five are empty does it pass the raw text
     * to filterWords, whose result, possibly null, becomes the return value. The result is also
     * left in CompIds.
     */
    public ArrayList searchByFull(String str) {
        CompIds = new ArrayList<>();

        dbSQlite = dbClass.getReadableDatabase();

        // LIKE without % must match the whole value, so Coffee finds a synonym stored as coffee
        // but not coffee house; SQLite folds case only for ASCII letters, so Cyrillic text must
        // match its case exactly.
        Cursor getCompIds1 = dbSQlite.rawQuery("SELECT can.ID_K FROM COMP_AND_NAME as can " +
                "INNER JOIN NAME_AND_RUB as nar ON nar.ID = can.ID_R " +
                "INNER JOIN SYNON_NAME sn ON sn.ID = nar.ID " +
                "WHERE sn.NAME LIKE '" + escapeQuotes(str) + "' GROUP BY can.ID_K ORDER BY can.ID_K ASC", new String[]{});
        if (getCompIds1.getCount() > 0) {
            if (getCompIds1.moveToFirst()) {
                do {
                    for (String str1id : getCompIds1.getColumnNames()) {
                        CompIds.add(getCompIds1.getString(getCompIds1.getColumnIndex(str1id)));
                    }
                } while (getCompIds1.moveToNext());
            }
        } else {
            getCompIds1.close();
            Cursor getCompIds2 = dbSQlite.rawQuery("SELECT ID FROM COMPANY WHERE STREET LIKE '" + escapeQuotes(str) + "' GROUP BY ID ORDER BY ID ASC", new String[]{});
            if (getCompIds2.getCount() > 0) {
                if (getCompIds2.moveToFirst()) {
                    do {
                        for (String str2id : getCompIds2.getColumnNames()) {
                            CompIds.add(getCompIds2.getString(getCompIds2.getColumnIndex(str2id)));
                        }
                    } while (getCompIds2.moveToNext());
                }
            } else {
                getCompIds2.close();
                Cursor getCompIds3 = dbSQlite.rawQuery("SELECT ID FROM SYNON_COMPANY WHERE NAME LIKE '" + escapeQuotes(str) + "' GROUP BY ID ORDER BY ID ASC", new String[]{});
                Log.v("synonyms synon", "synonvvvvvvvvvvvv");
                Log.v("synonyms synon", "synonvvvvvvvvvvvv" + getCompIds3.getCount());
                if (getCompIds3.getCount() > 0) {
                    if (getCompIds3.moveToFirst()) {
                        do {
                            Log.v("synonyms synon", "synon");
                            for (String str3id : getCompIds3.getColumnNames()) {
                                CompIds.add(getCompIds3.getString(getCompIds3.getColumnIndex(str3id)));
                            }
                        } while (getCompIds3.moveToNext());
                    }
                } else {
                    getCompIds3.close();
                    //По имени
                    Cursor getCompIds4 = dbSQlite.rawQuery("SELECT ID FROM COMPANY WHERE NAME LIKE '" + escapeQuotes(str) + "' GROUP BY ID ORDER BY ID ASC", new String[]{});
                    if (getCompIds4.getCount() > 0) {
                        if (getCompIds4.moveToFirst()) {
                            do {
                                for (String str4id : getCompIds4.getColumnNames()) {
                                    CompIds.add(getCompIds4.getString(getCompIds4.getColumnIndex(str4id)));
                                }
                            } while (getCompIds4.moveToNext());
                        }
                    } else {
                        getCompIds4.close();

                        Cursor getCompIds5 = dbSQlite.rawQuery("SELECT ID_K FROM COMP_AND_NAME WHERE INFO LIKE '" + escapeQuotes(str) + "' GROUP BY ID_K ORDER BY ID_K ASC", new String[]{});
                        if (getCompIds5.getCount() > 0) {
                            if (getCompIds5.moveToFirst()) {
                                do {
                                    for (String str5id : getCompIds5.getColumnNames()) {
                                        CompIds.add(getCompIds5.getString(getCompIds5.getColumnIndex(str5id)));
                                    }
                                } while (getCompIds5.moveToNext());
                            }
                        } else {
                            getCompIds5.close();
                            // CompIds now refers to the list filterWords built, or to null, and
                            // that is what the method returns.
                            CompIds = filterWords(str);
                        }
                        getCompIds5.close();
                    }
                    getCompIds4.close();
                }
                getCompIds3.close();
            }
            getCompIds2.close();
        }
        getCompIds1.close();
        return CompIds;
    }

    /**
     * Word-by-word search used when no exact match exists. A single word goes to findByLikeFull
     * unchanged, then, if that returns null, to findByLike with its stem. Several words start from
     * the stem of the first in findByLikeAndCreateTempTable and narrow through
     * findIntoCreateTempTable for each later stem, stopping with null as soon as a word matches
     * nothing. Statistics are recorded only for the final ids.
     */
    public ArrayList filterWords(String str) {
        CompIds = new ArrayList<>();

        // For кафе и бар, str_replace drops the stop word and yields кафе,бар, so the multi-word
        // path runs with two words.
        String[] wordsArr = str_replace(str).split(",");

        for (int q = 0; q < wordsArr.length; q++) {
            if (q == 0 && wordsArr.length == 1) {
                Log.v("word quantity", "--> " + wordsArr.length);
                CompIds = findByLikeFull(wordsArr[q]);
                if (CompIds != null) {

                    for (int w = 0; w < CompIds.size(); w++) {
                        // Each id is recorded with the whole query text, empty strings and the
                        // constant 7; an id found by several sources appears in the list, and is
                        // recorded, more than once.
                        m_main.addStatistic(str, CompIds.get(w), "", "", "", 7);
                    }
                } else {
                    CompIds = findByLike(morfoLog.stem(wordsArr[q]));
                    if (CompIds != null) {
                        for (int w = 0; w < CompIds.size(); w++) {
                            m_main.addStatistic(str, CompIds.get(w), "", "", "", 7);
                        }
                    }
                }
            } else if (q == 0 && wordsArr.length > 1) {
                Log.v("index", "1");
                Log.v("index", "1" + wordsArr[q]);
                // Seeds ALL_INFO with every company matching the first stem in any of the six
                // lookups; null here ends the loop and becomes the method's result.
                CompIds = findByLikeAndCreateTempTable(morfoLog.stem(wordsArr[q]));

                if (CompIds == null) {
                    break;
                }
            } else if (q > 0 && wordsArr.length > 1) {
                Log.v("index", "2");
                Log.v("index", "2" + wordsArr[q]);
                // Each later word is matched only inside ALL_INFO, which findIntoCreateTempTable
                // rebuilds from its own hits, so the set shrinks word by word: for кафе,бар the
                // second step keeps only companies from the first step whose ALL_INFO rows also
                // contain the stem of бар.
                CompIds = findIntoCreateTempTable(morfoLog.stem(wordsArr[q]));

                Log.v("index", "2 = " + CompIds);
                if (CompIds == null) {
                    break;
                } else {
                    createAllInfoTable(CompIds);

                    // Statistics are written only after the last word, for the narrowed set, and
                    // not for the broader sets of earlier words.
                    if (q + 1 == wordsArr.length) {
                        for (int w = 0; w < CompIds.size(); w++) {
                            m_main.addStatistic(str, CompIds.get(w), "", "", "", 7);
                        }
                    }
                }
            }

        }


        // After a break CompIds is null and that is returned, so a two-word query whose second
        // word matches nothing returns null even though the first word matched.
        return CompIds;
    }

    /**
     * First runs an exact LEVEL 3 category-name lookup whose ids are kept, then the same
     * five-source chain as searchByFull but with %word% substring patterns, adding ids from the
     * first source that matches. Returns null when the chain reaches the INFO lookup and that too
     * is empty; in that case the ids of the first lookup are not returned either.
     */
    public ArrayList findByLikeFull(String word) {
        CompIds = new ArrayList<>();
        dbSQlite = dbClass.getReadableDatabase();

        Cursor getCompIds = dbSQlite.rawQuery("SELECT can.ID_K FROM COMP_AND_NAME as can " +
                "INNER JOIN NAME_AND_RUB as nar ON nar.ID = can.ID_R " +
                "WHERE nar.LEVEL = 3 AND nar.NAME LIKE '" + escapeQuotes(word) + "' GROUP BY can.ID_K", new String[]{});
        if (getCompIds.getCount() > 0) {
            if (getCompIds.moveToFirst()) {
                do {
                    for (String str0Id : getCompIds.getColumnNames()) {
                        CompIds.add(getCompIds.getString(getCompIds.getColumnIndex(str0Id)));
                    }
                } while (getCompIds.moveToNext());
            }
        }
        getCompIds.close();

        // From here the lookups are chained: each later one runs only when the previous one found
        // no rows.
        Cursor getCompIds1 = dbSQlite.rawQuery("SELECT can.ID_K FROM COMP_AND_NAME as can " +
                "INNER JOIN NAME_AND_RUB as nar ON nar.ID = can.ID_R " +
                "INNER JOIN SYNON_NAME sn ON sn.ID = nar.ID " +
                "WHERE sn.NAME LIKE '%" + escapeQuotes(word) + "%' GROUP BY can.ID_K ORDER BY can.ID_K ASC", new String[]{});
        if (getCompIds1.getCount() > 0) {
            if (getCompIds1.moveToFirst()) {
                do {
                    for (String str1id : getCompIds1.getColumnNames()) {
                        CompIds.add(getCompIds1.getString(getCompIds1.getColumnIndex(str1id)));
                    }
                } while (getCompIds1.moveToNext());
            }
        } else {
            getCompIds1.close();
            Cursor getCompIds2 = dbSQlite.rawQuery("SELECT ID FROM COMPANY WHERE STREET LIKE '%" + escapeQuotes(word) + "%' GROUP BY ID ORDER BY ID ASC", new String[]{});
            if (getCompIds2.getCount() > 0) {
                if (getCompIds2.moveToFirst()) {
                    do {
                        for (String str2id : getCompIds2.getColumnNames()) {
                            CompIds.add(getCompIds2.getString(getCompIds2.getColumnIndex(str2id)));
                        }
                    } while (getCompIds2.moveToNext());
                }
            } else {
                getCompIds2.close();
                Cursor getCompIds3 = dbSQlite.rawQuery("SELECT ID FROM SYNON_COMPANY WHERE NAME LIKE '%" + escapeQuotes(word) + "%' GROUP BY ID ORDER BY ID ASC", new String[]{});
                if (getCompIds3.getCount() > 0) {
                    if (getCompIds3.moveToFirst()) {
                        do {
                            for (String str3id : getCompIds3.getColumnNames()) {
                                CompIds.add(getCompIds3.getString(getCompIds3.getColumnIndex(str3id)));
                            }
                        } while (getCompIds3.moveToNext());
                    }
                } else {
                    getCompIds3.close();

                    //По имени
                    Cursor getCompIds4 = dbSQlite.rawQuery("SELECT ID FROM COMPANY WHERE NAME LIKE '%" + escapeQuotes(word) + "%' GROUP BY ID ORDER BY ID ASC", new String[]{});
                    Log.v("name comp", "SELECT ID FROM COMPANY WHERE NAME LIKE '%" + word + "%' GROUP BY ID ORDER BY ID ASC");
                    if (getCompIds4.getCount() > 0) {
                        if (getCompIds4.moveToFirst()) {
                            do {
                                for (String str4id : getCompIds4.getColumnNames()) {
                                    CompIds.add(getCompIds4.getString(getCompIds4.getColumnIndex(str4id)));
                                }
                            } while (getCompIds4.moveToNext());
                        }
                    } else {
                        getCompIds4.close();

                        Cursor getCompIds5 = dbSQlite.rawQuery("SELECT ID_K FROM COMP_AND_NAME WHERE INFO LIKE '%" + escapeQuotes(word) + "%' GROUP BY ID_K ORDER BY ID_K ASC", new String[]{});
                        if (getCompIds5.getCount() > 0) {
                            if (getCompIds5.moveToFirst()) {
                                do {
                                    for (String str5id : getCompIds5.getColumnNames()) {
                                        CompIds.add(getCompIds5.getString(getCompIds5.getColumnIndex(str5id)));
                                    }
                                } while (getCompIds5.moveToNext());
                            }
                            getCompIds5.close();
                        } else {
                            getCompIds5.close();
                            return null;
                        }
                    }
                    getCompIds4.close();
                }
                getCompIds3.close();
            }
            getCompIds2.close();
        }
        getCompIds1.close();
        return CompIds;
    }

    /**
     * Runs the same six queries as findByLikeFull with the same null rule; filterWords calls it
     * with the stem of a single word after the word as typed found nothing.
     */
    public ArrayList findByLike(String word) {
        CompIds = new ArrayList<>();
        dbSQlite = dbClass.getReadableDatabase();

        Cursor getCompIds = dbSQlite.rawQuery("SELECT can.ID_K FROM COMP_AND_NAME as can " +
                "INNER JOIN NAME_AND_RUB as nar ON nar.ID = can.ID_R " +
                "WHERE nar.LEVEL = 3 AND nar.NAME LIKE '" + escapeQuotes(word) + "' GROUP BY can.ID_K", new String[]{});
        if (getCompIds.getCount() > 0) {
            if (getCompIds.moveToFirst()) {
                do {
                    for (String str0Id : getCompIds.getColumnNames()) {
                        CompIds.add(getCompIds.getString(getCompIds.getColumnIndex(str0Id)));
                    }
                } while (getCompIds.moveToNext());
            }
        }
        getCompIds.close();

        Cursor getCompIds1 = dbSQlite.rawQuery("SELECT can.ID_K FROM COMP_AND_NAME as can " +
                "INNER JOIN NAME_AND_RUB as nar ON nar.ID = can.ID_R " +
                "INNER JOIN SYNON_NAME sn ON sn.ID = nar.ID " +
                "WHERE sn.NAME LIKE '%" + escapeQuotes(word) + "%' GROUP BY can.ID_K ORDER BY can.ID_K ASC", new String[]{});
        if (getCompIds1.getCount() > 0) {
            if (getCompIds1.moveToFirst()) {
                do {
                    for (String str1id : getCompIds1.getColumnNames()) {
                        CompIds.add(getCompIds1.getString(getCompIds1.getColumnIndex(str1id)));
                    }
                } while (getCompIds1.moveToNext());
            }
        } else {
            getCompIds1.close();

            Cursor getCompIds2 = dbSQlite.rawQuery("SELECT ID FROM COMPANY WHERE STREET LIKE '%" + escapeQuotes(word) + "%' GROUP BY ID ORDER BY ID ASC", new String[]{});
            if (getCompIds2.getCount() > 0) {
                if (getCompIds2.moveToFirst()) {
                    do {
                        for (String str2id : getCompIds2.getColumnNames()) {
                            CompIds.add(getCompIds2.getString(getCompIds2.getColumnIndex(str2id)));
                        }
                    } while (getCompIds2.moveToNext());
                }
            } else {
                getCompIds2.close();
                Cursor getCompIds3 = dbSQlite.rawQuery("SELECT ID FROM SYNON_COMPANY WHERE NAME LIKE '%" + escapeQuotes(word) + "%' GROUP BY ID ORDER BY ID ASC", new String[]{});
                if (getCompIds3.getCount() > 0) {
                    if (getCompIds3.moveToFirst()) {
                        do {
                            for (String str3id : getCompIds3.getColumnNames()) {
                                CompIds.add(getCompIds3.getString(getCompIds3.getColumnIndex(str3id)));
                            }
                        } while (getCompIds3.moveToNext());
                    }
                } else {
                    getCompIds3.close();

                    //По имени
                    Cursor getCompIds4 = dbSQlite.rawQuery("SELECT ID FROM COMPANY WHERE NAME LIKE '%" + escapeQuotes(word) + "%' GROUP BY ID ORDER BY ID ASC", new String[]{});
                    Log.v("name comp", "SELECT ID FROM COMPANY WHERE NAME LIKE '%" + word + "%' GROUP BY ID ORDER BY ID ASC");
                    if (getCompIds4.getCount() > 0) {
                        if (getCompIds4.moveToFirst()) {
                            do {
                                for (String str4id : getCompIds4.getColumnNames()) {
                                    CompIds.add(getCompIds4.getString(getCompIds4.getColumnIndex(str4id)));
                                }
                            } while (getCompIds4.moveToNext());
                        }
                    } else {
                        getCompIds4.close();

                        Cursor getCompIds5 = dbSQlite.rawQuery("SELECT ID_K FROM COMP_AND_NAME WHERE INFO LIKE '%" + escapeQuotes(word) + "%' GROUP BY ID_K ORDER BY ID_K ASC", new String[]{});
                        if (getCompIds5.getCount() > 0) {
                            if (getCompIds5.moveToFirst()) {
                                do {
                                    for (String str5id : getCompIds5.getColumnNames()) {
                                        CompIds.add(getCompIds5.getString(getCompIds5.getColumnIndex(str5id)));
                                    }
                                } while (getCompIds5.moveToNext());
                            }
                            getCompIds5.close();
                        } else {
                            getCompIds5.close();
                            return null;
                        }
                    }
                    getCompIds4.close();
                }
                getCompIds3.close();
            }
            getCompIds2.close();
        }
        getCompIds1.close();

        return CompIds;
    }

    /**
     * Unlike the chained finders, runs all six lookups with %word% patterns, the LEVEL 3 name
     * lookup included, and appends every hit, so a company found by several sources appears
     * several times. A non-empty result is also written into ALL_INFO for the following words; an
     * empty one returns null and leaves ALL_INFO as it was.
     */
    public ArrayList findByLikeAndCreateTempTable(String word) {

        CompIds = new ArrayList<>();
        dbSQlite = dbClass.getReadableDatabase();

        Cursor getCompIds = dbSQlite.rawQuery("SELECT can.ID_K FROM COMP_AND_NAME as can " +
                "INNER JOIN NAME_AND_RUB as nar ON nar.ID = can.ID_R " +
                "WHERE nar.LEVEL = 3 AND nar.NAME LIKE '%" + escapeQuotes(word) + "%' GROUP BY can.ID_K", new String[]{});
        if (getCompIds.getCount() > 0) {
            if (getCompIds.moveToFirst()) {
                do {
                    for (String str0Id : getCompIds.getColumnNames()) {
                        CompIds.add(getCompIds.getString(getCompIds.getColumnIndex(str0Id)));
                    }
                } while (getCompIds.moveToNext());
            }
        }
        getCompIds.close();

        Cursor getCompIds1 = dbSQlite.rawQuery("SELECT can.ID_K FROM COMP_AND_NAME as can " +
                "INNER JOIN NAME_AND_RUB as nar ON nar.ID = can.ID_R " +
                "INNER JOIN SYNON_NAME sn ON sn.ID = nar.ID " +
                "WHERE sn.NAME LIKE '%" + escapeQuotes(word) + "%' GROUP BY can.ID_K ORDER BY can.ID_K ASC", new String[]{});
        if (getCompIds1.getCount() > 0) {
            if (getCompIds1.moveToFirst()) {
                do {
                    for (String str1id : getCompIds1.getColumnNames()) {
                        CompIds.add(getCompIds1.getString(getCompIds1.getColumnIndex(str1id)));
                    }
                } while (getCompIds1.moveToNext());
            }
        }
        getCompIds1.close();

        Cursor getCompIds2 = dbSQlite.rawQuery("SELECT ID FROM COMPANY WHERE STREET LIKE '%" + escapeQuotes(word) + "%' GROUP BY ID ORDER BY ID ASC", new String[]{});
        if (getCompIds2.getCount() > 0) {
            if (getCompIds2.moveToFirst()) {
                do {
                    for (String str2id : getCompIds2.getColumnNames()) {
                        CompIds.add(getCompIds2.getString(getCompIds2.getColumnIndex(str2id)));
                    }
                } while (getCompIds2.moveToNext());
            }
        }
        getCompIds2.close();

        Cursor getCompIds3 = dbSQlite.rawQuery("SELECT ID FROM SYNON_COMPANY WHERE NAME LIKE '%" + escapeQuotes(word) + "%' GROUP BY ID ORDER BY ID ASC", new String[]{});
        if (getCompIds3.getCount() > 0) {
            if (getCompIds3.moveToFirst()) {
                do {
                    for (String str3id : getCompIds3.getColumnNames()) {
                        CompIds.add(getCompIds3.getString(getCompIds3.getColumnIndex(str3id)));
                    }
                } while (getCompIds3.moveToNext());
            }
        }
        getCompIds3.close();

        //По имени
        Cursor getCompIds4 = dbSQlite.rawQuery("SELECT ID FROM COMPANY WHERE NAME LIKE '%" + escapeQuotes(word) + "%' GROUP BY ID ORDER BY ID ASC", new String[]{});
        if (getCompIds4.getCount() > 0) {
            if (getCompIds4.moveToFirst()) {
                do {
                    for (String str4id : getCompIds4.getColumnNames()) {
                        CompIds.add(getCompIds4.getString(getCompIds4.getColumnIndex(str4id)));
                    }
                } while (getCompIds4.moveToNext());
            }
        }
        getCompIds4.close();

        Cursor getCompIds5 = dbSQlite.rawQuery("SELECT ID_K FROM COMP_AND_NAME WHERE INFO LIKE '%" + escapeQuotes(word) + "%' GROUP BY ID_K ORDER BY ID_K ASC", new String[]{});
        if (getCompIds5.getCount() > 0) {
            if (getCompIds5.moveToFirst()) {
                do {
                    for (String str5id : getCompIds5.getColumnNames()) {
                        CompIds.add(getCompIds5.getString(getCompIds5.getColumnIndex(str5id)));
                    }
                } while (getCompIds5.moveToNext());
            }
        }
        getCompIds5.close();

        ArrayList<String> list;
        if (CompIds.size() > 0) {
            // ALL_INFO is rebuilt only for a non-empty list, which keeps the IN clause of
            // createAllInfoTable from being empty.
            createAllInfoTable(CompIds);
            list = CompIds;
        } else {
            list = null;
        }

        return list;
    }

    /**
     * Searches only the temporary ALL_INFO table, one %str% query per column: rubric name, rubric
     * synonym, street, company synonym, company name and link INFO. The union of hits replaces
     * ALL_INFO, so the next word searches this narrower set, while no hits return null and leave
     * the table unchanged. It must follow findByLikeAndCreateTempTable, which creates the table.
     */
    public ArrayList findIntoCreateTempTable(String str) {
        CompIds = new ArrayList<>();
        dbSQlite = dbClass.getReadableDatabase();

        Cursor getCompIds = dbSQlite.rawQuery("SELECT ID FROM ALL_INFO WHERE NAR_NAME LIKE '%" + escapeQuotes(str) + "%' GROUP BY ID ORDER BY ID ASC", new String[]{});
        if (getCompIds.getCount() > 0) {
            if (getCompIds.moveToFirst()) {
                do {
                    for (String str0id : getCompIds.getColumnNames()) {
                        CompIds.add(getCompIds.getString(getCompIds.getColumnIndex(str0id)));
                    }
                } while (getCompIds.moveToNext());
            }
        }
        getCompIds.close();

        Cursor getCompIds1 = dbSQlite.rawQuery("SELECT ID FROM ALL_INFO WHERE SN_NAME LIKE '%" + escapeQuotes(str) + "%' GROUP BY ID ORDER BY ID ASC", new String[]{});
        if (getCompIds1.getCount() > 0) {
            if (getCompIds1.moveToFirst()) {
                do {
                    for (String str1Id : getCompIds1.getColumnNames()) {
                        CompIds.add(getCompIds1.getString(getCompIds1.getColumnIndex(str1Id)));
                    }
                } while (getCompIds1.moveToNext());
            }
        }
        getCompIds1.close();

        Cursor getCompIds2 = dbSQlite.rawQuery("SELECT ID FROM ALL_INFO WHERE STREET LIKE '%" + escapeQuotes(str) + "%' GROUP BY ID ORDER BY ID ASC", new String[]{});
        if (getCompIds2.getCount() > 0) {
            if (getCompIds2.moveToFirst()) {
                do {
                    for (String str2Id : getCompIds2.getColumnNames()) {
                        CompIds.add(getCompIds2.getString(getCompIds2.getColumnIndex(str2Id)));
                    }
                } while (getCompIds2.moveToNext());
            }
        }
        getCompIds2.close();

        Cursor getCompIds3 = dbSQlite.rawQuery("SELECT ID FROM ALL_INFO WHERE SC_NAME LIKE '%" + escapeQuotes(str) + "%' GROUP BY ID ORDER BY ID ASC", new String[]{});
        if (getCompIds3.getCount() > 0) {
            if (getCompIds3.moveToFirst()) {
                do {
                    for (String str3Id : getCompIds3.getColumnNames()) {
                        CompIds.add(getCompIds3.getString(getCompIds3.getColumnIndex(str3Id)));
                    }
                } while (getCompIds3.moveToNext());
            }
        }
        getCompIds3.close();

        //По имени
        Cursor getCompIds4 = dbSQlite.rawQuery("SELECT ID FROM ALL_INFO WHERE NAME LIKE '%" + escapeQuotes(str) + "%' GROUP BY ID ORDER BY ID ASC", new String[]{});
        if (getCompIds4.getCount() > 0) {
            if (getCompIds4.moveToFirst()) {
                do {
                    for (String str4Id : getCompIds4.getColumnNames()) {
                        CompIds.add(getCompIds4.getString(getCompIds4.getColumnIndex(str4Id)));
                    }
                } while (getCompIds4.moveToNext());
            }
        }
        getCompIds4.close();

        Cursor getCompIds5 = dbSQlite.rawQuery("SELECT ID FROM ALL_INFO WHERE CAN_INFO LIKE '%" + escapeQuotes(str) + "%' GROUP BY ID ORDER BY ID ASC", new String[]{});
        if (getCompIds5.getCount() > 0) {
            if (getCompIds5.moveToFirst()) {
                do {
                    for (String str5Id : getCompIds5.getColumnNames()) {
                        CompIds.add(getCompIds5.getString(getCompIds5.getColumnIndex(str5Id)));
                    }
                } while (getCompIds5.moveToNext());
            }
        }
        getCompIds5.close();

        ArrayList<String> list;
        if (CompIds.size() > 0) {
            // Duplicates in the list are harmless here, since IN matches each company once.
            createAllInfoTable(CompIds);
            list = CompIds;
        } else {
            list = null;
        }
        return list;
    }

    /**
     * Recreates ALL_INFO as a temporary table holding, for each listed company, one row per
     * combination of its company synonyms, category links and category synonyms. Inner joins drop
     * any company lacking a row in SYNON_COMPANY, COMP_AND_NAME, NAME_AND_RUB or SYNON_NAME, so
     * later words can never match such a company. The ids go straight into IN (...), and callers
     * in this class only pass non-empty lists.
     */
    public void createAllInfoTable(ArrayList ids) {
        dbSQLiteWr = dbClass.getWritableDatabase();

        // Dropping first lets each narrowing step replace the previous set; as a TEMP table it
        // exists only on this connection and is gone once the database closes, for example when
        // DB_init closes the helper.
        dbSQLiteWr.execSQL("DROP TABLE IF EXISTS ALL_INFO");

        dbSQLiteWr.execSQL("CREATE TEMP TABLE ALL_INFO AS SELECT cp.ID, cp.STREET, " +
                "cp.NAME, " +
                "sc.NAME as SC_NAME, " +
                "can.INFO as CAN_INFO, " +
                "nar.NAME as NAR_NAME, " +
                "nar.LEVEL, " +
                "sn.NAME as SN_NAME " +
                "FROM COMPANY as cp " +
                "INNER JOIN SYNON_COMPANY as sc ON sc.ID = cp.ID " +
                "INNER JOIN COMP_AND_NAME as can ON can.ID_K = cp.ID " +
                "INNER JOIN NAME_AND_RUB as nar ON nar.ID = can.ID_R " +
                "INNER JOIN SYNON_NAME as sn ON sn.ID = nar.ID " +
                "WHERE cp.ID IN (" + convertArrToStr(ids) + ")");

        Log.v("all info", "CREATE TEMP TABLE ALL_INFO AS SELECT cp.ID, cp.STREET, " +
                "cp.NAME, " +
                "sc.NAME as SC_NAME, " +
                "can.INFO as CAN_INFO, " +
                "nar.NAME as NAR_NAME, " +
                "nar.LEVEL, " +
                "sn.NAME as SN_NAME " +
                "FROM COMPANY as cp " +
                "INNER JOIN SYNON_COMPANY as sc ON sc.ID = cp.ID " +
                "INNER JOIN COMP_AND_NAME as can ON can.ID_K = cp.ID " +
                "INNER JOIN NAME_AND_RUB as nar ON nar.ID = can.ID_R " +
                "INNER JOIN SYNON_NAME as sn ON sn.ID = nar.ID " +
                "WHERE cp.ID IN (" + convertArrToStr(ids) + ")");
    }

    /**
     * Fetches srcUrl with a 30 second connect timeout and a 10 second read timeout, reads the
     * whole body into memory in 5 KB chunks and decodes it as UTF-8. A null or empty URL returns
     * an empty string without a request, and any exception is logged and returns null, which get
     * passes on to its caller.
     */
    public String downloadContent(String srcUrl) {
        String value = "";
        InputStream is = null;

        if (srcUrl != null && srcUrl.length() > 0) {
            try {
                URL url = new URL(srcUrl);
                Log.v("url download", "--> " + url);
                URLConnection ucon = url.openConnection();

                ucon.setReadTimeout(10000);
                ucon.setConnectTimeout(30000);

                is = ucon.getInputStream();
                BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] buff = new byte[5 * 1024];

                // Read bytes (and store them) until there is nothing more to read(-1)
                int len;
                while ((len = inStream.read(buff)) != -1) {
                    baos.write(buff, 0, len);
                }

                // clean up everything...
                value = baos.toString("UTF-8");
                // Closing the buffered stream also closes the connection's input stream underneath
                // it.
                inStream.close();

            } catch (Exception e) {
                Log.e("Mytag", "Some error url :" + srcUrl + e);
                try {
                    // On failure only the raw stream is closed, since the buffered wrapper may not
                    // exist yet.
                    if (is != null) is.close();
                } catch (Exception ignored) {
                }
                return null;
            }
        }
        return value;
    }

    /**
     * Returns true when at least one COMPANY row has an id in idList, a comma-separated list such
     * as convertArrToStr produces, which is placed directly into the IN clause. The cursor is
     * closed on both paths.
     */
    public boolean checkFindIds(String idList){
    boolean found = false;
        dbSQlite = dbClass.getReadableDatabase();
        Cursor cursor = dbSQlite.rawQuery("SELECT * FROM COMPANY WHERE ID IN ("+idList+")",new String[]{});
        if(cursor.getCount() > 0){
            cursor.close();
            found = true;
        }else{
            cursor.close();
        }
        return found;
    }

    /**
     * Joins the elements through their string form with commas and drops the trailing comma: [12,
     * 7, 30] gives 12,7,30 and an empty list gives an empty string. Duplicates are kept as they
     * are.
     */
    public String convertArrToStr(ArrayList ids) {
        Log.v("convert arr to str", "--> " + ids);
        String idStr = "";
        for (int i = 0; i < ids.size(); i++) {
            idStr = idStr.concat(ids.get(i) + ",");
        }
        if (idStr.length() > 0) {
            idStr = idStr.substring(0, idStr.length() - 1);
        }

        return idStr;
    }

    /**
     * Turns free text into comma-separated words for checkClarify and filterWords. Brackets,
     * slashes, double quotes, a list of short Russian prepositions and conjunctions, прочее and
     * т.д. are replaced by spaces, then every space becomes a comma. Stop words are matched only
     * with a space on each side, so one at the very start or end of the text stays a word.
     */
    public String str_replace(String word) {
        // Comma-space is collapsed first; ремонт обуви, кафе becomes ремонт,обуви,кафе by the end
        // of the method.
        String finished = word.replace(", ", ",");
        String[] strar_text = {", ", " (", ") ", " ( ", " ) ", "(", ")", " /", "/ ", " \"", "\" "
                , "\"", " без ", " в ", " и ", " до ", " для ", " за ", " из ", " к ", " на "
                , " над ", " о "," об "," от "," по "," под "," пред "," при "," про "," с "," у ", " через "
                , " прочее", "т.д."};

        // Each entry is replaced once, in array order, across the whole string.
        for(int i = 0 ; i < strar_text.length; i++){
            finished = finished.replace(strar_text[i]," ");
        }
        // A run of spaces becomes a run of commas: x ( y turns into x,,y, which splits into x, an
        // empty word and y.
        finished = finished.replace(" ",",");


        return finished;
    }

    /**
     * Removes Cyrillic letters of both cases and closing brackets and turns each opening bracket
     * into a comma; Latin letters, digits, spaces and other signs stay. For 8 (727) отдел the
     * result is 8 ,727 followed by a trailing space.
     */
    public String str_replace_phone(String word) {

        // The upper-case array ends with the two closing-bracket entries, so brackets are removed
        // in the first loop; each loop uses its own array's length, so the arrays need not match
        // in size.
        String[] strar_text_upper = {"А", "Б", "В", "Г", "Д", "Е", "Ё", "Ж", "З", "И",
                "Й", "К", "Л", "М", "Н", "О", "П", "Р", "С", "Т",
                "У", "Ф", "Х", "Ц", "Ч", "Ш", "Щ", "Ь", "Ы", "Ъ",
                "Э", "Ю", "Я", " )", ")"};
        String[] strar_text_lower = {"а", "б", "в", "г", "д", "е", "ё", "ж", "з", "и",
                "й", "к", "л", "м", "н", "о", "п", "р", "с", "т",
                "у", "ф", "х", "ц", "ч", "ш", "щ", "ь", "ы", "ъ",
                "э", "ю", "я"};

        String finished = "";

        // The opening bracket is handled before the loops, so it becomes a comma rather than being
        // deleted.
        finished = word.replace("(", ",");

        for (int i = 0; i < strar_text_upper.length; i++) {
            finished = finished.replace(strar_text_upper[i], "");
        }

        for (int i = 0; i < strar_text_lower.length; i++) {
            finished = finished.replace(strar_text_lower[i], "");
        }

        return finished;
    }


}
