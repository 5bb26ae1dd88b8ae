/*
 * Shows the search layout and, each time its view is created, runs a background task. That task
 * clears the activity's company list and ids, then calls searchProcess on the activity's JSON data
 * with the activity's queryText.
 */
package kz.quavenex.app1406;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SearchProcess extends Fragment {
    public MainActivity mActivity;
    public String qString = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewCont = inflater.inflate(R.layout.search_view, null);

        mActivity = (MainActivity) getActivity();
        // A new task starts on every view creation, so returning to this fragment repeats the
        // search.
        MyTask mt = new MyTask();
        mt.execute();
        return viewCont;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    class MyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // These writes run on the worker thread and change MainActivity fields directly.
            mActivity.compList = null;
            mActivity.compIds = null;
            mActivity.jsonData.searchProcess(mActivity.queryText, true, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }
}
