/*
 * Lists companies held in m_main.compList with their distance from the stored location, plus a
 * slide-up filter panel for sorting and an open-now filter. Setup runs 500 ms after the view is
 * created: if m_main.compIds is set, its ids are joined and fetched again through
 * jsonData.getCompaniyes to replace compList. updData then turns each company into a row map,
 * writes visit statistics, attaches distance values to the company JSON, and installs the checkbox
 * and radio listeners. LoadData passes the rows to a new AdapterCompanyList. filterSetter and
 * workNow are only looked up inside the delayed runnable, so updData, LoadData and restLV depend
 * on it having run.
 */
package kz.quavenex.app1406;

import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import kz.quavenex.app1406.adapter.AdapterCompanyList;
import kz.quavenex.app1406.data_base.DataBaseStatistic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyListFragment extends Fragment {
    public ListView lv;
    public TextView filter, onTheMap;
    public ImageView closeFilter;
    public CheckBox workNow;
    public LinearLayout filterWindow, filterBG;
    public RadioGroup filterSetter;
    public View rootView;
    /**
     * isPanelShown is the only record of whether the filter panel is open; slideUpDown reads it to
     * pick a direction and then flips it. afterDetComp is reset to false in onCreateView and
     * onPause.
     */
    public boolean isPanelShown, afterDetComp;
    public JSONArray cl = null;
    public ProgressBar pb;
    public AdapterCompanyList adapter;
    public DataBaseStatistic dbStatic; // STATISTIC
    public SQLiteDatabase dbStaticSQL;
    // Y position where a touch on the close button started
    public float touchStartY = 0;
    /**
     * 100000000 means there is no list position to restore, so LoadData only calls setSelection
     * for other values. onPause sets it to 0, so a later LoadData in the same instance scrolls
     * back to the top.
     */
    public int selection = 100000000;
    public Handler handler = new Handler();
    MainActivity m_main;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.company_list_fragment, container, false);
        m_main = (MainActivity) getActivity();
        afterDetComp = false;
        // The statistics database name depends on the device name, for example "db_statistic_"
        // followed by m_main.deviceName. The writable handle is kept open for addStcs.
        dbStatic = new DataBaseStatistic(m_main, "db_statistic_" + m_main.deviceName);
        dbStaticSQL = dbStatic.getWritableDatabase();
        pb = (ProgressBar) rootView.findViewById(R.id.pb);
        // onCreateView returns before this runs, so isPanelShown is already false and every view
        // below is looked up only after the 500 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Filters and companies search
                if (m_main.compIds != null) {
                    JSONArray ja = m_main.compIds;
                    // Builds a comma-separated id list with no trailing comma: ids 3, 7 and 9
                    // become "3,7,9", and an empty compIds gives "".
                    String compIdsStr = "";
                    for (int q = 0; q < ja.length(); q++) {
                        if (q != ja.length() - 1) {
                            compIdsStr += ja.optJSONObject(q).optInt("id") + ",";
                        } else {
                            compIdsStr += Integer.toString(ja.optJSONObject(q).optInt("id"));
                        }
                    }
                    try {
                        Log.e("company_list_ids", "--> " + compIdsStr);
                        // If the answer does not parse as a JSON array, the exception is only
                        // printed and compList keeps its previous value.
                        JSONArray comps = new JSONArray(m_main.jsonData.getCompaniyes(compIdsStr, 0, false, ""));
                        m_main.compList = comps;
                        Log.e("compssss", "--> " + comps);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                filterWindow = (LinearLayout) rootView.findViewById(R.id.filterWindow);
                // Setting even a null click listener marks the panel clickable, so taps on the
                // panel are consumed by it and do not reach views beneath it.
                filterWindow.setOnClickListener(null);
                onTheMap = (TextView) rootView.findViewById(R.id.compOnTheMap);
                onTheMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MapFragment mapF = new MapFragment();
                        m_main.changeFragment(mapF, true);
                    }
                });
                filter = (TextView) rootView.findViewById(R.id.compFilter);
                filter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("click filter", "click");
                        slideUpDown(filterWindow);
                    }
                });
                workNow = (CheckBox) rootView.findViewById(R.id.work_now);
                filterSetter = (RadioGroup) rootView.findViewById(R.id.filterSet);
                filterBG = (LinearLayout) rootView.findViewById(R.id.filterBG);
                closeFilter = (ImageView) rootView.findViewById(R.id.closeFilterWindow);
                //Акиваем компоненты на панели найденных комп.
                if (m_main.compIds != null){
                    ((TextView) rootView.findViewById(R.id.SearchCompRes)).setText("Мы нашли " + m_main.compIds.length() + " комп.");
                } else if (m_main.compList != null){
                    ((TextView) rootView.findViewById(R.id.SearchCompRes)).setText("Мы нашли " + m_main.compList.length() + " комп.");
                } else {
                    m_main.changeFragment(m_main.optFrag, false);
                }
                //Загрузка листа
                LoadData();
            }
        }, 500L);
        isPanelShown = false;
        return rootView;
    }

    /**
     * The activity's main progress wrapper is hidden and the rows are rebuilt through updData,
     * which re-installs the filter listeners. A new adapter is created each time. Setting the
     * adapter to null first detaches the previous one before the new one is attached.
     */
    public void LoadData() {
        m_main.mainPBWrapp.setVisibility(View.GONE);
        ArrayList<HashMap<String, String>> dataList = updData();
        adapter = new AdapterCompanyList(dataList, m_main, m_main.compList, selection);
        lv = (ListView) rootView.findViewById(android.R.id.list);
        lv.setAdapter(null);
        lv.setAdapter(adapter);
        if (selection != 100000000)
            lv.setSelection(selection);
        pb.setVisibility(View.GONE);
    }

    /**
     * Reuses the existing adapter instead of creating one, so LoadData must have run before this;
     * the rows are still rebuilt through updData.
     */
    public void restLV()
    {
        adapter.rest(updData(), m_main.compList);
    }

    public ArrayList updData() {
        // Clearing the radio group first means a freshly built list starts with no sort choice,
        // and choosing alphabetical order again fires a new change.
        filterSetter.clearCheck();
        final ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
        try {
            // An empty preference leaves that coordinate at 0, so distances are then measured from
            // latitude 0, longitude 0.
            double curLatitude = 0, curLongitude = 0; // фикс. установим нулевою коорд.
            Log.e("lat",  m_main.prefSingletone.getPreferencesStr("Latitude"));
            Log.e("lon",  m_main.prefSingletone.getPreferencesStr("Longitude"));
            if (!m_main.prefSingletone.getPreferencesStr("Latitude").equals("")) curLatitude = Double.parseDouble(m_main.prefSingletone.getPreferencesStr("Latitude"));
            if (!m_main.prefSingletone.getPreferencesStr("Longitude").equals("")) curLongitude = Double.parseDouble(m_main.prefSingletone.getPreferencesStr("Longitude"));
            if (m_main.compList != null) {
                // Zero or several companies go through addStcs, which writes type 5 rows; exactly
                // one company is recorded through addStatistic with type 7. With zero companies
                // addStcs only opens and commits an empty transaction.
                if (m_main.compList.length() != 1) {
                    Log.e("comps ", " > 1");
                    addStcs();
                } else {
                    Log.e("comps ", " = 1");
                    try {
                        JSONObject curData = m_main.compList.getJSONObject(0);
                        m_main.addStatistic(curData.getString("name"), curData.getString("id"), "", "", "", 7);
                    } catch (JSONException e) {
                    }
                }
                for (int i = 0; i < m_main.compList.length(); i++) {
                    Log.e("compsasasasas", "dasdasdasd");
                    Log.e("compsasasasas", "dasdasdasd jo" + m_main.compList.getJSONObject(i));
                    final JSONObject curData = m_main.compList.getJSONObject(i);
                    Double latitudeT = null, longitudeT = null;
                    try {
                        // getDouble throws when the key is missing or not numeric. If latitude
                        // fails, both stay null; if only longitude fails, latitude is set but
                        // longitude stays null. In both cases no distance is computed.
                        latitudeT = curData.getDouble("latitude");
                        longitudeT = curData.getDouble("longitude");
                    } catch (JSONException e) {
                    }
                    Double roundDist = null;
                    if (latitudeT != null && longitudeT != null) {
                        // COMPANY
                        roundDist = new BigDecimal(distance(curLatitude, curLongitude, latitudeT, longitudeT, 'K')).setScale(2, RoundingMode.UP).doubleValue();
                        curData.put("dist", roundDist);
                    }
                    final Double curRoundDist = roundDist;
                    // FILIALS
                    try {
                        // A company without a "filial" array is skipped by the catch. A filial
                        // without usable coordinates stops the loop, so the filials after it get
                        // no "dist".
                        JSONArray listFilial = curData.getJSONArray("filial");
                        for (int t = 0; t < listFilial.length(); t++) {
                            final double curRoundDistF = new BigDecimal(distance(curLatitude, curLongitude,
                                    listFilial.getJSONObject(t).getDouble("latitude"),
                                    listFilial.getJSONObject(t).getDouble("longitude"), 'K'))
                                    .setScale(2, RoundingMode.UP).doubleValue();
                            listFilial.getJSONObject(t).put("dist", curRoundDistF);
                        }
                    } catch (JSONException e) {
                    }
                    // Joins the raw values, for example "43.25:76.95"; without coordinates this
                    // becomes "null:null".
                    final String locationT = latitudeT + ":" + longitudeT;
                    // The row's position in compList, which stays with the row when dataList is
                    // sorted.
                    final String index = "" + i;
                    dataList.add(
                            new HashMap<String, String>() {{
                                put("location", locationT);
                                put("index", index);
                                put("title", curData.optString("name"));
                                put("address", curData.optString("address"));
                                // Shown as, for example, "3.15 км". distForSort holds the bare
                                // number, or the text "null" when no distance was computed;
                                // MyDistComparable reads that as 0.
                                put("dist", String.valueOf(curRoundDist) + " "
                                        + "км");
                                put("distForSort", "" + String.valueOf(curRoundDist));
                                put("accommodation", curData.optString("accommodation"));
                            }
                            });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is replaced on every updData call. When checked, the condition keeps rows
        // whose MODEN_<day> value is at most the current hour and whose MODEN_<day>N value is at
        // least that hour. For day 2 at hour 14 it reads " AND CAST(MODEN_2 AS INT) <= 14 AND
        // CAST(MODEN_2N AS INT) >= 14".
        workNow.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JSONArray newCompListWorkNow;
                if (isChecked) {
                    Log.e("hr", "--> " + m_main.GU.getHour());
                    int day = m_main.GU.getDay();
                    int hr  = m_main.GU.getHour();
                    String cond = " AND CAST(MODEN_" + day + " AS INT) <= " + hr + " AND CAST(MODEN_" + day + "N AS INT) >= " + hr;
                    try {
                        // Replaces compList with a fresh search plus the hours filter, then
                        // rebuilds the list. LoadData calls updData again, which attaches a new
                        // listener.
                        // search answers null when no company is open now: the list is then empty
                        String found = m_main.jsonData.search(m_main.queryText, cond);
                        newCompListWorkNow = found == null ? new JSONArray() : new JSONArray(found);
                        m_main.compList = newCompListWorkNow;
                        LoadData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    JSONArray oldCompListWorkNow;
                    try {
                        // Unchecking reruns the same query with no extra condition and rebuilds
                        // the list from it. A parse error is swallowed and compList is left
                        // unchanged.
                        oldCompListWorkNow = new JSONArray(m_main.jsonData.search(m_main.queryText, ""));
                        m_main.compList = oldCompListWorkNow;
                        LoadData();
                    } catch (JSONException e) {
                    }
                }
            }
        });
        // The listener captures the dataList built by this call and sorts it in place. Only
        // filterByAlphabet sorts anything; any other id, including the -1 sent by clearCheck, only
        // refreshes the adapter.
        filterSetter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.filterByAlphabet:
                        Log.e("alphabet", "yes");
                        Collections.sort(dataList, new MyNameComparable());
                        break;
                    default:
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        });
        return dataList;
    }

    /**
     * Spherical law of cosines. The angle in degrees, times 60, times 1.1515 gives statute miles;
     * 'K' converts to km and 'N' to nautical miles, and any other unit stays in miles. Points that
     * are very close can push the cosine slightly above 1, so it is held at 1 (distance 0).
     */
    public double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(Math.min(dist, 1));
        dist = rad2deg(dist);
        // Example: two points one degree of latitude apart on the same meridian give an angle of
        // 1°, 1 × 60 × 1.1515 = 69.09 miles, and with 'K' 69.09 × 1.609344 ≈ 111.19 km.
        dist = dist * 60 * 1.1515;
        if (unit == 'K') {
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    /* :::::::::::: FOR SORT */
    //::::::: ALPHABET
    public class MyNameComparable implements Comparator<HashMap<String,String>> {
        @Override
        public int compare(HashMap<String,String> lhs, HashMap<String,String> rhs) {
            String lhsStr = lhs.get("title");
            String rhsStr = rhs.get("title");
            return lhsStr.compareToIgnoreCase(rhsStr);
        }
    }
    //::::::: ACCOMMODATION
    public class MyGroupComparable implements Comparator<HashMap<String,String>> {
        @Override
        public int compare(HashMap<String,String> lhs, HashMap<String,String> rhs) {
            String lhsStr = lhs.get("accommodation") == null ? "" : lhs.get("accommodation");
            String rhsStr = rhs.get("accommodation") == null ? "" : rhs.get("accommodation");
            // Order is "priority" first, then "pay", then everything else; equal kinds, and two
            // rows of neither kind, return 0.
            if (lhsStr.equals("priority") && !rhsStr.equals("priority")) {
                return -1;
            } else if (lhsStr.equals("pay") && !rhsStr.equals("pay")) {
                return rhsStr.equals("priority") ? 1 : -1;
            } else if (!lhsStr.equals(rhsStr) && (rhsStr.equals("priority") || rhsStr.equals("pay"))) {
                return 1;
            } else {
                return 0;
            }
        }
    }
    //::::::: DIST
    public class MyDistComparable implements Comparator<HashMap<String,String>> {
        @Override
        public int compare(HashMap<String,String> lhs, HashMap<String,String> rhs) {
            // A "null" distance counts as 0, so companies without coordinates sort ahead of every
            // measured one. For example, "null", "2.5" and "0.8" sort to "null", "0.8", "2.5".
            double lhsInt = lhs.get("distForSort").equals("null") ? 0 : Double.parseDouble(lhs.get("distForSort"));
            double rhsInt = rhs.get("distForSort").equals("null") ? 0 : Double.parseDouble(rhs.get("distForSort"));
            return lhsInt < rhsInt ? -1 : (lhsInt == rhsInt ? 0 : 1);
        }
    }
    /**
     * The comparators are inner classes and need an enclosing fragment instance, so these
     * factories give code outside the class a way to obtain them.
     */
    public MyDistComparable getInsMyDistComparable() {
        return new MyDistComparable();
    }
    public MyGroupComparable getInsMyGroupComparable() {
        return new MyGroupComparable();
    }
    public MyNameComparable getInsMyNameComparable() {
        return new MyNameComparable();
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /*PANEL*/
    public void slideUpDown(final View view) {
        if (!isPanelShown) {
            filterBG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideUpDown(filterWindow);
                }
            });
            closeFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideUpDown(filterWindow);
                }
            });
            closeFilter.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only a touch that lifts lower than where it went down (larger Y) closes the
                    // panel. Returning false lets the view's normal touch handling, including its
                    // click listener, run as well.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchStartY = event.getY();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP && touchStartY < event.getY()) {
                        slideUpDown(filterWindow);
                    }
                    return false;
                }
            });
            // Start animation
            Animation bottomUp = AnimationUtils.loadAnimation(m_main, R.anim.bottom_up);
            // The background fades in over 500 ms while the panel plays the bottom_up animation.
            // Both become visible at once, and the animations only change how they are drawn.
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(500);
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(fadeIn);
            filterBG.setAnimation(animation);
            filterBG.setVisibility(View.VISIBLE);
            filterWindow.startAnimation(bottomUp);
            filterWindow.setVisibility(View.VISIBLE);
            isPanelShown = true;
        } else {
            filterBG.setOnClickListener(null);
            closeFilter.setOnClickListener(null);
            closeFilter.setOnTouchListener(null);
            // Start animation
            Animation bottomDown = AnimationUtils.loadAnimation(m_main, R.anim.bottom_down);
            Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            // The background fade-out waits 300 ms and then lasts 300 ms, while the panel plays
            // bottom_down; both are set to GONE immediately.
            fadeOut.setStartOffset(300);
            fadeOut.setDuration(300);
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(fadeOut);
            filterBG.setAnimation(animation);
            filterBG.setVisibility(View.GONE);
            filterWindow.startAnimation(bottomDown);
            filterWindow.setVisibility(View.GONE);
            isPanelShown = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting selection to 0 means a LoadData after the pause calls setSelection(0) instead
        // of skipping it.
        cl = null;
        afterDetComp = false;
        selection = 0;
    }

    /**
     * Runs as one transaction over every company in compList, matching existing type 5 rows by
     * name with LIKE, so % or _ in a name act as wildcards. When rows match, the id and quantity +
     * 1 of the last matching row are used for an UPDATE: a stored quantity of 4 becomes 5.
     * Otherwise a row is inserted with quantity 1.
     */
    public void addStcs(){
        int quant = 0;
        String id_uniq = "";
        dbStaticSQL.beginTransaction();
        for (int i = 0; i < m_main.compList.length(); i++) {
            Cursor getComp = null;
            try {
                final JSONObject curData = m_main.compList.getJSONObject(i);
                getComp = dbStaticSQL.rawQuery("SELECT * FROM statistics WHERE name_k LIKE ? AND type = 5", new String[]{curData.getString("name")});
                if (getComp.getCount() > 0 && getComp.moveToFirst()) {
                    do {
                        for (String val : getComp.getColumnNames()) {
                            if (val.equals("id")) {
                                id_uniq = getComp.getString(getComp.getColumnIndex(val));
                            } else if (val.equals("quantity")) {
                                quant = getComp.getInt(getComp.getColumnIndex(val)) + 1;
                            }
                        }
                    } while (getComp.moveToNext());
                    String sql = "UPDATE statistics SET id_k=?, id_r=?, name=?, quantity=?, type=?, city=? WHERE id = ?;";
                    SQLiteStatement stmt = dbStaticSQL.compileStatement(sql);
                    stmt.bindString(1, curData.getString("id"));
                    stmt.bindString(2, m_main.id_rub);
                    stmt.bindString(3, curData.getString("name"));
                    stmt.bindString(4, Integer.toString(quant));
                    stmt.bindString(5, "5");
                    stmt.bindString(6, m_main.cityId);
                    stmt.bindString(7, id_uniq);
                    stmt.execute();
                    stmt.clearBindings();
                    stmt.close();
                    Log.e("statistic update new" + curData.getString("name"), "type -> 5");
                } else {
                    final String sql = "INSERT INTO statistics (id_k, id_r, name_k, quantity, type, city) VALUES (?, ?, ?, ?, ?, ?)";
                    SQLiteStatement stmt = dbStaticSQL.compileStatement(sql);
                    stmt.bindString(1, curData.getString("id"));
                    stmt.bindString(2, m_main.id_rub);
                    stmt.bindString(3, curData.getString("name"));
                    stmt.bindString(4, "1");
                    stmt.bindString(5, "5");
                    stmt.bindString(6, m_main.cityId);
                    stmt.execute();
                    stmt.clearBindings();
                    stmt.close();
                    Log.e("statistic insert new" + curData.getString("name"), "type -> 5");
                }
                getComp.close();
            } catch (JSONException e) {
                // A company with a missing id or name is skipped after its cursor is closed, and
                // the loop continues with the next one.
                if (getComp != null) getComp.close();
            }
        }
        // Marking the transaction successful before ending it is what commits the inserts and
        // updates; without it, endTransaction rolls them all back.
        dbStaticSQL.setTransactionSuccessful();
        dbStaticSQL.endTransaction();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart(){
        super.onStart();
        // The activity's top search bar is shown again every time this fragment starts.
        m_main.topSearchWrapp.setVisibility(View.VISIBLE);
    }
    @Override
    public void onResume() {
        super.onResume();
        // This branch only logs. Within this class afterDetComp is only ever set to false, in
        // onCreateView and onPause.
        if(afterDetComp) {
            Log.e("after det comp", "yes");
        }
    }
}
