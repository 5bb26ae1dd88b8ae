/*
 * Shows a list of companies taken from the favorites preference singleton, adds each one's
 * great-circle distance from the stored location, and logs view counts to a local SQLite
 * statistics database. onCreateView finds the views, wires the map button and the filter panel,
 * then calls LoadData, which builds row maps through updData and hands them to a new
 * AdapterCompanyList. Each updData call also re-registers two listeners: the "work now" checkbox,
 * which replaces compList with a fresh search and reloads, and the sort radio group, which sorts
 * the row list that call returned. Every open and close path for the filter panel goes through
 * slideUpDown, which flips the shared isPanelShown flag.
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
import kz.quavenex.app1406.singletones.FavoritePrefSingletone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteListFragment extends Fragment {
    public View rootView;
    public AdapterCompanyList adapter;
    public ListView lv;
    /**
     * Current company array. It is read by the map button, updData and addStcs, and the work-now
     * listener replaces it.
     */
    JSONArray compList;
    MainActivity m_main;
    public ProgressBar pb;
    public TextView filter, onTheMap;
    public CheckBox workNow;

    //FILTER SETTER\\
    public RadioGroup filterSetter;

    public JSONArray cl = null;

    //SHOW FILTER PANEL
    public LinearLayout filterWindow, filterBG;
    public ImageView closeFilter;
    /**
     * Y position of the last press on the close icon, compared against the release position.
     */
    public float touchStartY = 0;
    public Handler handler = new Handler();

    //CHENGE FILTER VISIBILE
    public boolean isPanelShown;

    /**
     * 100000000 means "no saved scroll position", so LoadData scrolls only when the value differs.
     * onPause sets it to 0, so the next LoadData scrolls to the first row.
     */
    public int selection = 100000000;
    /**
     * Set to false on create and on pause. onResume only logs when it is true.
     */
    public boolean afterDetComp;

    //STATISTIC
    public DataBaseStatistic dbStatic;
    public SQLiteDatabase dbStaticSQL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.company_list_fragment, container, false);
        m_main = (MainActivity) getActivity();
        // Favorites can be null, in which case updData returns an empty row list but still
        // attaches its listeners.
        compList = FavoritePrefSingletone.getInstance().getPreferencesStr();
        afterDetComp = false;
        // The database file name is built from the activity's device name, so each device name
        // gets its own statistics file.
        dbStatic = new DataBaseStatistic(m_main, "db_statistic_"+m_main.deviceName);
        // This database stays open while the view lives, is used by addStcs and is closed in
        // onDestroyView.
        dbStaticSQL = dbStatic.getWritableDatabase();

        pb = (ProgressBar) rootView.findViewById(R.id.pb);

        filterWindow = (LinearLayout) rootView.findViewById(R.id.filterWindow);
        onTheMap = (TextView) rootView.findViewById(R.id.compOnTheMap);
        onTheMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapFragment mapF = new MapFragment();
                // The map fragment reads companies through the activity field, so the current
                // list, which may be a work-now result, is stored there before switching.
                m_main.compList = compList;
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

        //CLOSE FILTER WINDOW
        filterBG = (LinearLayout) rootView.findViewById(R.id.filterBG);
        filterBG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideUpDown(filterWindow);
            }
        });

        closeFilter = (ImageView) rootView.findViewById(R.id.closeFilterWindow);
        closeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideUpDown(filterWindow);
            }
        });
        // A tap fires onClick. A downward swipe is handled here alone: its release is consumed, so
        // the click listener does not flip the panel back.
        closeFilter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Remember where the press started so the release can be compared with it.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartY = event.getY();
                }

                // Screen Y grows downward, so a release below the press point is a downward swipe
                // that closes the panel. Otherwise returning false lets the click listener run.
                if(event.getAction() == MotionEvent.ACTION_UP && touchStartY < event.getY()) {
                    slideUpDown(filterWindow); //SLIDE FILTER PANEL DOWN
                    return true;
                }

                return false;
            }
        });

        isPanelShown = false;

        // Runs after every view lookup above, because updData uses filterSetter and workNow.
        LoadData();
        return rootView;
    }

    public void LoadData() {

        m_main.mainPBWrapp.setVisibility(View.GONE);

            ArrayList<HashMap<String, String>> dataList = updData();

            // The adapter gets both the row maps and the raw compList. Each row's "index" points
            // back to its position in compList.
            adapter = new AdapterCompanyList(dataList, m_main, compList, selection);
            lv = (ListView) rootView.findViewById(android.R.id.list);

            lv.setAdapter(null);
            lv.setAdapter(adapter);
            // Scroll only when a position was set, which is 0 after a pause.
            if(selection != 100000000) {
                lv.setSelection(selection);
            }

            pb.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the rows and passes them, with compList, to the existing adapter instead of
     * creating a new one. Like every updData call, it also resets the sort choice, re-registers
     * the listeners and records statistics again.
     */
    public void restLV() {
        adapter.rest(updData(), compList);
    }

    /**
     * Returns one map per company, with keys location, index, title, address, dist, distForSort
     * and accommodation. It also writes each distance into the company JSON and records view
     * statistics.
     */
    public ArrayList updData() {

        // New rows arrive in compList order, so the sort choice is cleared. If a listener from an
        // earlier call is set, it receives -1, which only refreshes the adapter.
        filterSetter.clearCheck();

        final ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

        try {

            // A stored coordinate that is missing stays 0, so distances are then measured from
            // latitude 0, longitude 0.
            double curLatitude = 0;
            double curLongitude = 0;

            Log.e("lat", m_main.prefSingletone.getPreferencesStr("Latitude"));
            Log.e("lon", m_main.prefSingletone.getPreferencesStr("Longitude"));

            if(!m_main.prefSingletone.getPreferencesStr("Latitude").equals("")) {
                curLatitude = Double.parseDouble(m_main.prefSingletone.getPreferencesStr("Latitude"));
            }

            if(!m_main.prefSingletone.getPreferencesStr("Longitude").equals("")) {
                curLongitude = Double.parseDouble(m_main.prefSingletone.getPreferencesStr("Longitude"));
            }

            if (compList == null) {

            } else {

                // Zero or several companies go through addStcs (type 5), and exactly one company
                // is recorded through the activity with type 7. With zero companies, addStcs loops
                // over nothing but still opens and commits its transaction.
                if(compList.length() != 1 ) {
                    Log.e("comps ", " > 1");
                    addStcs();
                } else {
                    Log.e("comps ", " = 1");
                    //ADD SINGLE COMPANY TO STATISTIC
                    try {
                        JSONObject curData = compList.getJSONObject(0);
                        // A missing name or id throws here, and the exception is dropped, so the
                        // company is still listed but not recorded.
                        m_main.addStatistic(curData.getString("name"), curData.getString("id"),"","","", 7);
                    } catch (JSONException e) {

                    }
                }

                for (int i = 0; i < compList.length(); i++) {
                    Log.e("compsasasasas","dasdasdasd");

                    final JSONObject curData = compList.getJSONObject(i);
                    Log.e("compsasasasas","dasdasdasd jo" + compList.getJSONObject(i));

                    Double latitudeT = null;
                    Double longitudeT = null;
                    // A distance needs both coordinates. If latitude parses but longitude throws,
                    // longitudeT stays null and no distance is computed.
                    try {
                        latitudeT = curData.getDouble("latitude");
                        longitudeT = curData.getDouble("longitude");
                    } catch (JSONException e) {

                    }

                    Double roundDist = null;
                    if (latitudeT != null && longitudeT != null) {
                        Double dist = distance(curLatitude, curLongitude, latitudeT, longitudeT, 'K');
                        // RoundingMode.UP rounds away from zero at two decimals, e.g. 3.14159 km
                        // becomes 3.15.
                        roundDist = new BigDecimal(dist).setScale(2, RoundingMode.UP).doubleValue();
                        // The distance is stored in the company JSON itself, so the adapter and
                        // the map fragment, which share this array, can read it.
                        curData.put("dist", roundDist);
                    }
                    final Double curRoundDist = roundDist;

                    try {
                        // If the "filial" array is missing, or a branch lacks coordinates, the
                        // exception ends this branch loop. Branches before that point keep their
                        // "dist".
                        JSONArray listFilial = curData.getJSONArray("filial");
                        for (int t = 0; t < listFilial.length(); t++) {

                            double curRoundDistF = new BigDecimal(distance(curLatitude, curLongitude, listFilial.getJSONObject(t).getDouble("latitude"), listFilial.getJSONObject(t).getDouble("longitude"), 'K')).setScale(2, RoundingMode.UP).doubleValue();
                            listFilial.getJSONObject(t).put("dist", curRoundDistF);

                        }
                    } catch (JSONException e) {

                    }

                    // Without coordinates this becomes "null:null".
                    final String locationT = latitudeT + ":" + longitudeT;
                    // The row keeps its compList position, so it can still find its company after
                    // the rows are sorted.
                    final String index = "" + i;

                    // A missing name, address or accommodation reads as "", so the company is
                    // still listed and the loop goes on to the next.
                    dataList.add(new HashMap<String, String>() {{
                        put("location", locationT);
                        put("index", index);
                        put("title", curData.optString("name"));
                        put("address", curData.optString("address"));
                        // When no distance was computed, the label reads "null км" and distForSort
                        // holds "null", which MyDistComparable treats as 0.
                        put("dist", String.valueOf(curRoundDist) + " км");
                        put("distForSort", "" + String.valueOf(curRoundDist));
                        put("accommodation", curData.optString("accommodation"));
                    }});

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Re-registered on every updData call, so only the latest rows' listener is active.
        workNow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // SEARCH AGAIN WITH WORKING HOURS CONDITION (MODEN_x, MODEN_xN)
                    Log.e("hr", "--> " + (m_main.GU.getHour()));

                    int day = m_main.GU.getDay();
                    int hr = m_main.GU.getHour();

                    // Keeps companies whose opening-hour column for today is at most the current
                    // hour and whose closing column is at least that hour. For example, day 3 at
                    // hour 14 gives " AND CAST(MODEN_3 AS INT) <= 14 AND CAST(MODEN_3N AS INT) >=
                    // 14".
                    String cond = " AND CAST(MODEN_" + day + " AS INT) <= " + hr + " AND CAST(MODEN_" + day + "N AS INT) >= " + hr;
                    try {
                        String found = m_main.jsonData.search(m_main.queryText, cond);
                        // A null search result becomes an empty array, so the list empties rather
                        // than keeping old rows.
                        JSONArray newCompListWorkNow = found == null ? new JSONArray() : new JSONArray(found);

                        compList = newCompListWorkNow;
                        // LoadData creates a new adapter and calls updData again, which records
                        // statistics for the new set.
                        LoadData();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // SEARCH AGAIN WITHOUT CONDITION
                    try {
                        // Unchecking loads the unfiltered search results for the activity's
                        // current query, not the original favorites list.
                        JSONArray oldCompListWorkNow = new JSONArray(m_main.jsonData.search(m_main.queryText, ""));
                        compList = oldCompListWorkNow;
                        LoadData();
                    } catch (JSONException e) {

                    }
                }
            }
        });

        filterSetter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.filterByAlphabet:
                        // FILTER SORT ALPHABET
                        Log.e("alphabet", "yes");
                        // Sorts the list returned by this updData call in place, then redraws.
                        // Other choices, including -1 from clearCheck, only redraw.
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
     * Uses the spherical law of cosines. Degrees of arc times 60 gives nautical miles, and times
     * 1.1515 gives statute miles. 'K' converts to kilometres, 'N' to nautical miles, and any other
     * unit returns miles. For example, one degree of latitude apart is 60 × 1.1515 × 1.609344 ≈
     * 111.19 km.
     */
    public double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Rounding can push the cosine slightly above 1 for identical points, so it is held at 1.
        dist = Math.acos(Math.min(dist, 1));
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if (unit == 'K') {
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * The comparators are inner classes that need an enclosing fragment, so these getters let
     * other classes create them.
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

    /**
     * Orders rows by title, ignoring case. Rows built by updData use optString, so their titles
     * are never null.
     */
    public class MyNameComparable implements Comparator<HashMap<String, String>> {
        public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
            String lhsStr = lhs.get("title"), rhsStr = rhs.get("title");

            return lhsStr.compareToIgnoreCase(rhsStr);
        }
    }

    /**
     * For example, lhs "pay" against rhs "priority" returns 1, and "pay" against "" returns -1.
     */
    public class MyGroupComparable implements Comparator<HashMap<String, String>> {
        public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
            String lhsStr, rhsStr;

            if (lhs.get("accommodation") == null) { // если группы нет, то задаем пустую строку
                lhsStr = "";
            } else {
                lhsStr = lhs.get("accommodation");
            }

            if (rhs.get("accommodation") == null) { // если группы нет, то задаем пустую строку
                rhsStr = "";
            } else {
                rhsStr = rhs.get("accommodation");
            }

            // Order is "priority" first, then "pay", then everything else, whichever side a row
            // is on. All other pairs return 0, so a stable sort keeps their existing order.
            if (lhsStr.equals("priority") && !rhsStr.equals("priority")) return -1;
            if (lhsStr.equals("pay") && !rhsStr.equals("pay")) {
                if (rhsStr.equals("priority")) {
                    return 1;
                } else {
                    return -1;
                }
            }
            if (!lhsStr.equals(rhsStr) && (rhsStr.equals("priority") || rhsStr.equals("pay"))) return 1;

            return 0; //т.е. оставляем очередность без изменения
        }
    }

    /**
     * Sorts ascending by distance. Rows without a distance count as 0, so they come before every
     * measured company.
     */
    public class MyDistComparable implements Comparator<HashMap<String, String>> {
        public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
            double lhsInt, rhsInt;

            if (lhs.get("distForSort").equals("null")) {
                lhsInt = 0;
            } else {
                lhsInt = Double.parseDouble(lhs.get("distForSort"));
            }

            if (rhs.get("distForSort").equals("null")) {
                rhsInt = 0;
            } else {
                rhsInt = Double.parseDouble(rhs.get("distForSort"));
            }

            return (lhsInt < rhsInt ? -1 : (lhsInt == rhsInt ? 0 : 1));
        }
    }

    /**
     * The view argument is not read: the filterWindow and filterBG fields are animated directly,
     * and the isPanelShown flag chooses the direction.
     */
    public void slideUpDown(View view) {
        // SLIDER FOR FILTER (SELECT MODE)
        if (!isPanelShown) {

            Animation bottomUp = AnimationUtils.loadAnimation(m_main,
                    R.anim.bottom_up);

            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(500);

            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(fadeIn);
            // The backdrop fades in over 500 ms while the panel slides up with bottom_up.
            filterBG.setAnimation(animation);
            filterBG.setVisibility(LinearLayout.VISIBLE);

            filterWindow.startAnimation(bottomUp);
            filterWindow.setVisibility(LinearLayout.VISIBLE);
            isPanelShown = true;
        } else {

            Animation bottomDown = AnimationUtils.loadAnimation(m_main,
                    R.anim.bottom_down);

            Animation fadeOut = new AlphaAnimation(1, 0);
            // The backdrop fade-out waits 300 ms and then runs for 300 ms, alongside the panel's
            // bottom_down slide.
            fadeOut.setStartOffset(300);
            fadeOut.setDuration(300);

            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(fadeOut);
            filterBG.setAnimation(animation);
            filterBG.setVisibility(LinearLayout.GONE);

            filterWindow.startAnimation(bottomDown);
            filterWindow.setVisibility(LinearLayout.GONE);
            isPanelShown = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cl = null;
        afterDetComp = false;
        // Turns off the 100000000 sentinel, so the next LoadData scrolls the list to the top.
        selection = 0;
    }

    /**
     * For each company, finds type-5 rows whose name_k matches the company name with LIKE, so % or
     * _ in a name act as wildcards. If a row matches, its quantity is raised by 1. Otherwise a row
     * with quantity 1 is inserted.
     */
    public void addStcs() {
        // ADD STATISTIC FOR SHOWN COMPANIES
        int quant = 0;
        String id_uniq = "";

        // One transaction wraps all the writes. It is committed even when some companies are
        // skipped after a JSONException.
        dbStaticSQL.beginTransaction();
        for (int i = 0; i < compList.length(); i++) {
            Cursor getComp = null;
            try {
                JSONObject curData = compList.getJSONObject(i);

                getComp = dbStaticSQL.rawQuery("SELECT * FROM statistics WHERE name_k LIKE ? AND type = 5", new String[]{curData.getString("name")});

                if (getComp.getCount() > 0 && getComp.moveToFirst()) {

                    // When several rows match, the id and quantity of the last one win, and only
                    // that row is updated.
                    do {
                        for (String val : getComp.getColumnNames()) {
                            if (val.equals("id")) {
                                id_uniq = getComp.getString(getComp.getColumnIndex(val));
                            } else if (val.equals("quantity")) {
                                quant = getComp.getInt(getComp.getColumnIndex(val)) + 1;
                            }
                        }
                    } while (getComp.moveToNext());

                    // The update writes the "name" column, while the lookup and the insert use
                    // name_k.
                    String sql = "UPDATE statistics " +
                            "SET " +
                            "id_k=?, " +
                            "id_r=?, " +
                            "name=?, " +
                            "quantity=?, " +
                            "type=?, " +
                            "city=? " +
                            "WHERE id = ?;";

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
                    String sql = "INSERT INTO statistics (id_k, id_r, name_k, quantity, type, city) VALUES (?, ?, ?, ?, ?, ?)";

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
                // The cursor is closed on a JSON error too, and that company is skipped.
                if (getComp != null) getComp.close();
            }
        }

        dbStaticSQL.setTransactionSuccessful();
        dbStaticSQL.endTransaction();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the helper also closes the dbStaticSQL handle that addStcs uses.
        dbStatic.close();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity's top search bar is shown again each time this fragment starts.
        m_main.topSearchWrapp.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(afterDetComp){
            Log.e("after det comp","yes");
        }
    }
}
