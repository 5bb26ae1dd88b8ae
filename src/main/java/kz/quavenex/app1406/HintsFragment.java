/*
 * Builds the search-hint list from the activity's hintsData array and connects each row to a
 * follow-up action on the activity. onCreateView inflates the container and passes the inflater
 * and data to loadData. loadData inflates one row per hint group and picks the row's icon, title,
 * count and click behaviour from the group's "category" label. The click handlers share state
 * through MainActivity: they read queryText, write compIds, compList and fragment fields, then
 * call changeFragment. mActivity must be assigned before loadData runs, because the rows and their
 * listeners use it.
 */
package kz.quavenex.app1406;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HintsFragment extends Fragment {

    /**
     * Host activity, assigned in onCreateView; every row listener reads and writes its fields.
     */
    public MainActivity mActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout attributes on the root of the layout file are not
        // resolved against container.
        final View viewCont = inflater.inflate(R.layout.hints_fragment, null);
        mActivity = (MainActivity) getActivity();
        JSONArray hintsData =  mActivity.hintsData;
        // mActivity is set on the line above, which loadData and every listener it creates depend
        // on.
        loadData(inflater,hintsData,viewCont);
        return viewCont;
    }

    public void loadData(LayoutInflater inflater, JSONArray hintsData, View viewCont){
        LinearLayout hintsCont = (LinearLayout) viewCont.findViewById(R.id.hintsContent);
        // One row per group, in array order; an empty array leaves the container empty. A group
        // whose category matches none of the four labels still gets a row added, but with no icon,
        // title, count or click listener.
        for(int q = 0; q < hintsData.length(); q++){
            JSONObject jo = hintsData.optJSONObject(q);
            View item = inflater.inflate(R.layout.template_hints_lv, null);
            // In the first category the row shows how many entries "hintsData" holds, but the
            // click runs a fresh search for the activity's current queryText instead of using
            // those entries.
            if(jo.optString("category").equals("Сферы деятельности")){
                final JSONArray ja = jo.optJSONArray("hintsData");
                ImageView itemIcon = (ImageView) item.findViewById(R.id.hintsIcon);
                itemIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_hints_sfera));
                TextView title = (TextView)item.findViewById(R.id.hintsTitle);
                title.setText(jo.optString("category"));
                TextView iq = (TextView)item.findViewById(R.id.hintsItemQuant);
                iq.setText(Integer.toString(ja.length()));
                LinearLayout wrapp = (LinearLayout)item.findViewById(R.id.hintsWrapp);
                wrapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reply text is parsed below both as an array and as an object. A JSON
                        // text is one or the other, so at most one parse succeeds and the other
                        // exception is swallowed. For example, "[{...}]" sets only resultArray,
                        // while "{"error":...}" sets only resultObject.
                        String datas = mActivity.jsonData.search(mActivity.queryText, "");
                        Log.e("query text", mActivity.queryText);
                        Log.e("query datas","--> " + datas);
                        JSONArray resultArray = null;
                        JSONObject resultObject = null;
                        if(datas != null){
                            try{
                                resultArray = new JSONArray(datas);
                            }catch (JSONException JE){}
                            try{
                                resultObject = new JSONObject(datas);
                            }catch (JSONException JE){}

                        }else{
                            // With no reply, a statistic entry of type 4 is recorded for the query
                            // and the not-found screen is shown; both result variables stay null,
                            // so neither block below runs.
                            mActivity.addStatistic(mActivity.queryText, "0", "0", "", "", 4);
                            mActivity.changeFragment(mActivity.notFoundFrag, true);
                        }
                        if(resultObject != null){
                            Log.e("resuslt obj hints","--> " + resultObject);
                            // isNull is true when "error" is absent or JSON null. An object
                            // without an error goes to the clarification fragment with compIds and
                            // compList cleared; any error value leads to the not-found screen and
                            // returns.
                            if(resultObject.isNull("error")){
                                mActivity.compIds = null;
                                mActivity.compList = null;
                                mActivity.clarifiFrag.data = resultObject;
                                mActivity.changeFragment(mActivity.clarifiFrag, true);
                            }else{
                                mActivity.changeFragment(mActivity.notFoundFrag, true);
                                return;
                            }
                        }
                        if(resultArray != null) {
                            Log.e("sferi deytelnosti","--> " + resultArray);
                            mActivity.compIds = null;
                            // An array reply becomes the company list, and compIds is cleared so
                            // the company fragment works from compList. selection gets the same
                            // fixed value that every branch here sets before switching.
                            mActivity.compList = resultArray;
                            mActivity.compFrag.selection = 100000000;
                            mActivity.changeFragment(mActivity.compFrag, true);
                        }
                    }
                });
            }else if(jo.optString("category").equals("Рубрика")){
                // The second category uses the same row layout and icon as the first. Its click
                // asks getRubrikClarify about the query and routes the reply to clarifiRubrikFrag
                // or compFrag, using the same array/object rules as above.
                final JSONArray ja = jo.optJSONArray("hintsData");
                ImageView itemIcon = (ImageView) item.findViewById(R.id.hintsIcon);
                itemIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_hints_sfera));
                TextView title = (TextView)item.findViewById(R.id.hintsTitle);
                title.setText(jo.optString("category"));
                TextView iq = (TextView)item.findViewById(R.id.hintsItemQuant);
                iq.setText(Integer.toString(ja.length()));
                LinearLayout wrapp = (LinearLayout)item.findViewById(R.id.hintsWrapp);
                wrapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String datas = mActivity.jsonData.getRubrikClarify(mActivity.queryText);
                        Log.e("query text rubrika", mActivity.queryText);
                        Log.e("query datas rubrika","--> " + datas);
                        JSONArray resultArray = null;
                        JSONObject resultObject = null;
                        // Here an empty string marks "no reply" and takes the
                        // statistic-and-not-found path.
                        if(!datas.equals("")){
                            try{
                                resultArray = new JSONArray(datas);
                            }catch (JSONException JE){}
                            try{
                                resultObject = new JSONObject(datas);
                            }catch (JSONException JE){}

                        }else{
                            mActivity.addStatistic(mActivity.queryText, "0", "0", "", "", 4);
                            mActivity.changeFragment(mActivity.notFoundFrag, true);
                        }
                        if(resultObject != null){
                            Log.e("resuslt obj hints rubrika","--> " + resultObject);
                            if(resultObject.isNull("error")){
                                mActivity.compIds = null;
                                mActivity.compList = null;
                                mActivity.clarifiRubrikFrag.data = resultObject;
                                mActivity.changeFragment(mActivity.clarifiRubrikFrag, true);
                            }else{
                                mActivity.changeFragment(mActivity.notFoundFrag, true);
                                return;
                            }
                        }
                        if(resultArray != null) {
                            Log.e("rubrika","--> " + resultArray);
                            mActivity.compIds = null;
                            mActivity.compList = resultArray;
                            mActivity.compFrag.selection = 100000000;
                            mActivity.changeFragment(mActivity.compFrag, true);
                        }
                    }
                });

            }else if(jo.optString("category").equals("Название фирм")) {
                // In this category the "hintsData" entries are the companies themselves, so the
                // click uses them directly as compIds without another search.
                final JSONArray ja = jo.optJSONArray("hintsData");
                Log.e("company list", "--> " + ja);
                ImageView itemIcon = (ImageView) item.findViewById(R.id.hintsIcon);
                itemIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_hints_comp_name));
                TextView title = (TextView) item.findViewById(R.id.hintsTitle);
                title.setText(jo.optString("category"));
                TextView iq = (TextView) item.findViewById(R.id.hintsItemQuant);
                iq.setText(Integer.toString(ja.length()));
                LinearLayout wrapp = (LinearLayout) item.findViewById(R.id.hintsWrapp);
                wrapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // statistics entries of type 7, one per listed company
                        JSONArray forStat7 = new JSONArray();
                        // compIds receives this group's entries; compList is left as it was.
                        mActivity.compIds = ja;
                        Log.e("comps ja", "--> " + ja);
                        for (int q = 0; q < ja.length(); q++) {
                            JSONObject jo = ja.optJSONObject(q);
                            Log.e("comps jo","--> " + jo);
                            try {

                                // Each entry contributes one record keyed "1" to "6": the query
                                // text, the entry's id, "0", the id again, an empty string and 7.
                                // optInt yields 0 when "id" is missing or not numeric. If a put
                                // throws, the trace is printed and that record is not added.
                                JSONObject jo7 = new JSONObject();
                                jo7.put("1", mActivity.queryText);
                                jo7.put("2", jo.optInt("id"));
                                jo7.put("3", "0");
                                jo7.put("4", jo.optInt("id"));
                                jo7.put("5", "");
                                jo7.put("6", 7);
                                forStat7.put(jo7);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // All records go to addSts7 in one call, even when the array is empty,
                        // before the company fragment opens.
                        mActivity.addSts7(forStat7);
                        mActivity.compFrag.selection = 100000000;
                        mActivity.changeFragment(mActivity.compFrag, true);
                    }
                });
            }else if(jo.optString("category").equals("Улица")){
                // The street category works like the company-name category but records no
                // statistics; its entries become compIds directly.
                final JSONArray ja = jo.optJSONArray("hintsData");
                ImageView itemIcon = (ImageView) item.findViewById(R.id.hintsIcon);
                itemIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_hints_address));
                TextView title = (TextView)item.findViewById(R.id.hintsTitle);
                title.setText(jo.optString("category"));
                TextView iq = (TextView)item.findViewById(R.id.hintsItemQuant);
                iq.setText(Integer.toString(ja.length()));
                LinearLayout wrapp = (LinearLayout)item.findViewById(R.id.hintsWrapp);
                wrapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.compIds = ja;
                        mActivity.compFrag.selection = 100000000;
                        mActivity.changeFragment(mActivity.compFrag, true);
                    }
                });
            }
            // Every row is added here, after whichever branch configured it.
            hintsCont.addView(item);
        }
    }
}
