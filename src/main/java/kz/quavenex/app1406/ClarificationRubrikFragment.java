/*
 * Works like ClarificationFragment but with AdapterClarificationRubrikELV: it inflates
 * clarification_fragment without a parent and gives its clarifiList an adapter over the "clarify"
 * array of data. Each resume sets the activity's compList to null.
 */
package kz.quavenex.app1406;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import kz.quavenex.app1406.adapter.AdapterClarificationRubrikELV;

import org.json.JSONObject;

public class ClarificationRubrikFragment extends Fragment {
    public ExpandableListView elv;
    public MainActivity mActivity;
    /*Data*/
    public JSONObject data;
    /*Adapter*/
    public AdapterClarificationRubrikELV adapterClarifi;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewCont = inflater.inflate(R.layout.clarification_fragment, null);
        mActivity = (MainActivity) getActivity();
        elv = (ExpandableListView) viewCont.findViewById(R.id.clarifiList);
        // optJSONArray gives null when "clarify" is missing or is not an array, and that null goes
        // to the adapter as is; data itself must be set before onCreateView runs.
        adapterClarifi = new AdapterClarificationRubrikELV(mActivity, data.optJSONArray("clarify"));
        elv.setAdapter(adapterClarifi);
        return  viewCont;
    }
    @Override
    public void onResume() {
        super.onResume();
        mActivity.compList = null;
    }
}
