package kz.quavenex.app1406;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import java.io.IOException;
import java.util.ArrayList;

import kz.quavenex.app1406.adapter.AdapterClarificationRubrikELV;
import kz.quavenex.app1406.data_base.DataBaseCl;
import kz.quavenex.app1406.data_base.DataBaseStatistic;
import kz.quavenex.app1406.singletones.FavoritePrefSingletone;
import kz.quavenex.app1406.singletones.PreferencesSingletone;
import kz.quavenex.app1406.utils.GlobalUtils;
import kz.quavenex.app1406.utils.JSONData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only activity: a top search bar, one container that the screens (fragments) replace each
 * other in, and the rubric drawer. It holds the state the screens share (city, search text and
 * results) and keeps its own list of screens to go back to.
 */
public class MainActivity extends Activity {

    /*Search state shared by the screens*/
    public JSONArray compList, compIds, hintsData;
    /**
     * Empty until a search is submitted; a drawer rubric sets it to the rubric's name, and
     * fromClarify searches within it.
     */
    public String queryText = "";
    public String id_rub = "0";
    /*City and its database*/
    public String cityId, cityPhone, DB_PATH;
    public String lastDBUpdateServerTime = "";
    /**
     * Names the statistics database file "db_statistic_" + deviceName, so writes and test reads
     * must build the same name.
     */
    public String deviceName;
    public double LATD, LONGD;

    public JSONData jsonData;
    public GlobalUtils GU;
    public PreferencesSingletone prefSingletone;

    public LinearLayout topSearchWrapp, mainPBWrapp;
    public SearchView searchView;
    public DrawerLayout drwLayout;
    public ExpandableListView drwMenuELV;

    /*Screens*/
    public HintsFragment hintsFrag;
    public NotFoundFragment notFoundFrag;
    public CompanyListFragment compFrag;
    public ClarificationFragment clarifiFrag;
    public ClarificationRubrikFragment clarifiRubrikFrag;
    public OptionsFragment optFrag;
    public InformationFragment infoFrag;
    public FavoriteListFragment favListFrag;
    public MapFragment mapFrag;
    /**
     * Screens to go back to, the last one on top. The search's progress screen is never kept.
     */
    public ArrayList<Fragment> history = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Preferences come first because setCityPhoneData below reads and writes them.
        prefSingletone = PreferencesSingletone.getInstance();
        prefSingletone.init(this);
        FavoritePrefSingletone.getInstance().init(this);
        deviceName = getDeviceName();

        topSearchWrapp = (LinearLayout) findViewById(R.id.topSearchWrapp);
        mainPBWrapp = (LinearLayout) findViewById(R.id.mainPBWrapp);
        searchView = (SearchView) findViewById(R.id.searchView);
        drwLayout = (DrawerLayout) findViewById(R.id.drwLayout);
        drwMenuELV = (ExpandableListView) findViewById(R.id.drwMenuELV);

        // The screens are built before the city is set, because setCityPhoneData touches
        // optFrag.callPhone.
        hintsFrag = new HintsFragment();
        notFoundFrag = new NotFoundFragment();
        compFrag = new CompanyListFragment();
        clarifiFrag = new ClarificationFragment();
        clarifiRubrikFrag = new ClarificationRubrikFragment();
        optFrag = new OptionsFragment();
        infoFrag = new InformationFragment();
        favListFrag = new FavoriteListFragment();
        mapFrag = new MapFragment();

        // Pavlodar until the user picks a city
        if (prefSingletone.getPreferencesStr("cityId").equals("")) {
            setCityPhoneData("7593", "+77000000001");
        } else {
            // The stored phone goes with the stored city; they are always saved together.
            setCityPhoneData(prefSingletone.getPreferencesStr("cityId"), prefSingletone.getPreferencesStr("cityPhone"));
        }
        // Needs cityId from above. It creates GU and jsonData, which the submit listener below
        // uses.
        startDownload();

        // Opening the search field shows the history of queries
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The check stops a refocus while the history screen is shown from pushing that
                // screen onto history again.
                if (hasFocus && !(getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof LastQueryFragment)) {
                    changeFragment(new LastQueryFragment(), true);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Every submit adds a new last_query row, repeats included.
                queryText = query;
                ContentValues cv = new ContentValues();
                cv.put("name", query);
                jsonData.dbLQ.insert("last_query", null, cv);
                GU.hideKeyboard();
                // The progress screen is never kept in history, so back from the results skips it.
                changeFragment(new SearchProcess(), true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // False leaves typing to the SearchView's default handling.
                return false;
            }
        });

        // The container starts empty, so add is used here. The options screen is not in history,
        // so back from it leaves the activity.
        getFragmentManager().beginTransaction().add(R.id.fragmentContainer, optFrag).commit();
    }

    /**
     * Shows the screen in the container. With toBack the screen shown now is kept to come back to.
     * May be called from a background thread (the search tasks).
     */
    public void changeFragment(final Fragment fragment, final boolean toBack) {
        // Fragment transactions must run on the UI thread, and callers may be background tasks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment current = getFragmentManager().findFragmentById(R.id.fragmentContainer);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // This compares identity, not class: only the same instance is rebuilt in place.
                if (current == fragment) {
                    // the same screen again: rebuild its view with the new data (a detach and an
                    // attach in one transaction cancel out, so the detach runs on its own first)
                    getFragmentManager().beginTransaction().detach(fragment).commitAllowingStateLoss();
                    getFragmentManager().executePendingTransactions();
                    ft.attach(fragment);
                } else {
                    // A screen is kept only when something is shown and that screen is not the
                    // search's progress screen.
                    if (toBack && current != null && !(current instanceof SearchProcess)) {
                        history.add(current);
                    }
                    ft.replace(R.id.fragmentContainer, fragment);
                }
                // Allowing state loss lets a background task switch screens after the activity
                // saved its state, where commit would throw.
                ft.commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Screens come back newest first. The restored screen is not pushed again, so each back
        // pops one entry.
        if (history.size() > 0) {
            Fragment back = history.remove(history.size() - 1);
            // The system back stack is not used; history takes its place.
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, back).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Saves the chosen city and its phone; the city's database file is DB_PATH.
     */
    public void setCityPhoneData(String city, String phone) {
        cityId = city;
        cityPhone = phone;
        prefSingletone.setPreferences("cityId", city);
        prefSingletone.setPreferences("cityPhone", phone);
        // For example, city "7593" gives the file "7593_23112016", the same name startDownload
        // opens.
        DB_PATH = getDatabasePath(city + "_23112016").getPath();
        // Skipped while callPhone is null. Otherwise the label shows the phone with a trailing
        // "*".
        if (optFrag.callPhone != null) {
            optFrag.callPhone.setText(cityPhone + "*");
        }
    }

    /**
     * Makes the city's database ready (the bundled copy on first use), opens it for the search and
     * the rubric drawer, and asks the server for the date of its database.
     */
    public void startDownload() {
        // This uses the same file name as DB_PATH, version 1.
        DataBaseCl dbCl = new DataBaseCl(this, this, cityId + "_23112016", 1);
        // The bundled database is created only when the file is missing. A failed copy is logged
        // and createPentagonTable still runs.
        if (!dbCl.checkDataBase()) {
            try {
                dbCl.createDataBase();
            } catch (IOException e) {
                Log.e("create data base", "--> " + e);
            }
            dbCl.createPentagonTable();
        }
        dbCl.close();
        // Built after the database file exists, since JSONData and the drawer read the city's
        // database.
        GU = new GlobalUtils(this);
        jsonData = new JSONData(this);
        setRubricMenu();
        // Runs asynchronously; startDownload returns before the server answers.
        GU.new GetDBDate().execute();
    }

    /**
     * Fills the drawer with the level-1 rubrics and their level-2 rubrics; a tap on a level-2
     * rubric closes the drawer and searches it.
     */
    public void setRubricMenu() {
        JSONArray categories = jsonData.getCategories();
        JSONArray groups = new JSONArray();
        try {
            // Each group takes the shape AdapterClarificationELV reads: {"parent": name, "child":
            // [{"name", "name_id"}]}, with the subcategory "id" as "name_id".
            for (int q = 0; q < categories.length(); q++) {
                JSONObject categ = categories.optJSONObject(q);
                JSONArray subcategories = categ.optJSONArray("subcategories");
                JSONArray childs = new JSONArray();
                for (int w = 0; w < subcategories.length(); w++) {
                    childs.put(new JSONObject().put("name", subcategories.optJSONObject(w).optString("name"))
                            .put("name_id", subcategories.optJSONObject(w).optString("id")));
                }
                groups.put(new JSONObject().put("parent", categ.optString("name")).put("child", childs));
            }
        } catch (JSONException e) {
            // The groups built before the error are still shown.
            Log.e("rubric menu", "--> " + e);
        }
        // The drawer closes before the search starts.
        drwMenuELV.setAdapter(new AdapterClarificationRubrikELV(this, groups) {
            @Override
            public void openChild(JSONObject child) {
                drwLayout.closeDrawer(drwMenuELV);
                super.openChild(child);
            }
        });
    }

    /**
     * Wraps one entry in the keys "1".."6" that addSts7 reads.
     */
    public void addStatistic(String name, String id_k, String id_r, String name_k, String name_r, int type) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("1", name);
            jo.put("2", id_k);
            jo.put("3", id_r);
            jo.put("4", name_k);
            jo.put("5", name_r);
            jo.put("6", type);
            addSts7(new JSONArray().put(jo));
        } catch (JSONException e) {
            Log.e("add statistic", "--> " + e);
        }
    }

    /**
     * Writes statistics entries {"1": name, "2": id_k, "3": id_r, "4": name_k, "5": name_r, "6":
     * type} for this city to the device's statistics database: a new row, or one more to the
     * quantity of the same entry.
     */
    public synchronized void addSts7(JSONArray stats) {
        SQLiteDatabase db = new DataBaseStatistic(this, "db_statistic_" + deviceName).getWritableDatabase();
        db.beginTransaction();
        try {
            for (int q = 0; q < stats.length(); q++) {
                JSONObject jo = stats.optJSONObject(q);
                // Missing keys read as "". The order must match the placeholders of both the
                // SELECT and the INSERT, with city last.
                String[] entry = {jo.optString("1"), jo.optString("2"), jo.optString("3"), jo.optString("4"),
                        jo.optString("5"), jo.optString("6"), cityId};
                Cursor same = db.rawQuery("SELECT id FROM statistics WHERE name = ? AND id_k = ? AND id_r = ? AND name_k = ? AND name_r = ? AND type = ? AND city = ?", entry);
                // At most one row exists per distinct entry. For example, the same rubric searched
                // twice in a city gives one row with quantity 2.
                if (same.moveToFirst()) {
                    db.execSQL("UPDATE statistics SET quantity = quantity + 1 WHERE id = ?", new Object[]{same.getLong(0)});
                } else {
                    db.execSQL("INSERT INTO statistics (name, id_k, id_r, name_k, name_r, type, city, quantity) VALUES (?, ?, ?, ?, ?, ?, ?, 1)", entry);
                }
                same.close();
            }
            // The batch is one transaction: an exception partway through drops every entry of it.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public String getDeviceName() {
        // For example, manufacturer "Maker" and model "Model X 2" give "Maker_Model_X_2".
        return (Build.MANUFACTURER + "_" + Build.MODEL).replace(" ", "_");
    }

    /** As the feedback's popup: no window background, and the title divider recoloured white. */
    private void clearPopupFrame(Dialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The divider's id is looked up by name because it is a framework id. It can be null, as
        // on themes without a title divider.
        View divider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null)
            divider.setBackgroundColor(getResources().getColor(R.color.white));
    }

    public void showPopupNoInternet() {
        final Dialog dialog = new Dialog(this);
        View template = getLayoutInflater().inflate(R.layout.popup_no_internet, null);
        dialog.setContentView(template);
        clearPopupFrame(dialog);
        template.findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifi.setWifiEnabled(true);
            }
        });
        template.findViewById(R.id.closeNIPopup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks for one to five stars, kept as "rating"; closing it keeps in "closeRate" the day of the
     * month when to ask again.
     */
    public void showRatingPopup() {
        final Dialog dialog = new Dialog(this);
        View template = getLayoutInflater().inflate(R.layout.popup_rating, null);
        dialog.setContentView(template);
        clearPopupFrame(dialog);
        int[] stars = {R.id.rateStar1, R.id.rateStar2, R.id.rateStar3, R.id.rateStar4, R.id.rateStar5};
        for (int q = 0; q < stars.length; q++) {
            // Stars 1 to 5; each listener needs its own final value.
            final int rate = q + 1;
            template.findViewById(stars[q]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefSingletone.setPreferences("rating", rate);
                    dialog.dismiss();
                }
            });
        }
        template.findViewById(R.id.closeRatePopup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefSingletone.setPreferences("closeRate", GU.getLocalTimePlusMonth(30));
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
