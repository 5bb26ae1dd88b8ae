/*
 * Shows the history of past queries stored in the last_query table and lets the user rerun or
 * clear them. onCreateView opens the database and reads names newest first into a JSONArray of
 * {"lq_text": name} objects for AdapterLastQuery. When rows exist, it switches from the empty view
 * to the list. Tapping a row copies its text into the activity's queryText and runs MyTask, which
 * clears the activity's company data and calls searchProcess in the background. The database
 * helper opened in onCreateView is closed in onDestroyView.
 */
package kz.quavenex.app1406;

import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kz.quavenex.app1406.adapter.AdapterLastQuery;
import kz.quavenex.app1406.data_base.DataBaseForLastQuery;
import kz.quavenex.app1406.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastQueryFragment extends Fragment {

    public MainActivity mActivity;
    public LinearLayout nothingFound, wrappPb;
    public ListView lastQueryContent;
    public RelativeLayout lqContent;

    public DataBaseForLastQuery dbLastQuery;
    /**
     * Writable handle, used both to read the history and for the delete in ClearHist.
     */
    public SQLiteDatabase dbLQ;
    public AdapterLastQuery adapterLQ;
    public JSONArray jArr;

    public Button clearHist;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View viewCont = inflater.inflate(R.layout.last_query_fragment,null);
        mActivity = (MainActivity) getActivity();

        dbLastQuery = new DataBaseForLastQuery(mActivity);
        dbLQ = dbLastQuery.getWritableDatabase();

        lastQueryContent = (ListView) viewCont.findViewById(R.id.lastQueryList);
        nothingFound = (LinearLayout) viewCont.findViewById(R.id.nothingSearchCont);
        lqContent = (RelativeLayout) viewCont.findViewById(R.id.lastQueryCont);
        wrappPb = (LinearLayout)viewCont.findViewById(R.id.wrapp_pb);
        clearHist = (Button) viewCont.findViewById(R.id.clearHistoryBtn);
        clearHist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearHist();
            }
        });

        // Ordered by id descending, so the most recent query comes first.
        Cursor lastQuery = dbLQ.rawQuery("SELECT name FROM last_query ORDER BY id DESC", new String[] {});
        // With no rows, the adapter is never created and the list is left without one.
        if(lastQuery.getCount() > 0){
            if(lastQuery.moveToFirst()){
                jArr = new JSONArray();
                do{
                    // The query selects only name, so this loop adds one object per row.
                    for(String lq : lastQuery.getColumnNames()){
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("lq_text", lastQuery.getString(lastQuery.getColumnIndex(lq)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jArr.put(jo);
                    }
                }while(lastQuery.moveToNext());

                nothingFound.setVisibility(View.GONE);
                lqContent.setVisibility(View.VISIBLE);
                adapterLQ = new AdapterLastQuery(mActivity,jArr);
                lastQueryContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                            mActivity.showPopupNoInternet();
                        } else {
                            showPB();
                            // The query becomes the lowercased text of the tapped row's view, not
                            // the value held in jArr.
                            mActivity.queryText = ((TextView) view.findViewById(R.id.lastQueryItem)).getText().toString().toLowerCase();

                            MyTask mt = new MyTask(wrappPb);
                            mt.execute();
                        }
                    }
                });
                lastQueryContent.setAdapter(adapterLQ);

            }
        }
        lastQuery.close();

        return viewCont;
    }

    class MyTask extends AsyncTask<Void, Void, Void> {

        public LinearLayout pbp;
        MyTask(LinearLayout pb){
            this.pbp = pb;
        }

        @Override
        protected void onPreExecute() {
            pbp.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // The activity's company data is cleared before the new search, which runs on the
            // worker thread with flags true and false.
            mActivity.compList = null;
            mActivity.compIds = null;
            mActivity.jsonData.searchProcess(mActivity.queryText,true,false);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Nothing is done after the search; the progress view stays visible until onPause
            // hides it.
            super.onPostExecute(result);
        }
    }

    public void showPB(){
        wrappPb.setVisibility(View.VISIBLE);
    }

    public void ClearHist(){
        // A null where-clause deletes every row; the adapter is then given null and the empty view
        // is shown.
        dbLQ.delete("last_query", null, null);
        adapterLQ.updateLV(null);
        nothingFound.setVisibility(View.VISIBLE);
        lqContent.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.GU.hideKeyboard();
    }

    @Override
    public void onPause() {
        // Hides the progress view so it is not left showing when the screen returns.
        wrappPb.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the helper when the view is destroyed also ends the dbLQ handle obtained from
        // it.
        dbLastQuery.close();
    }
}
