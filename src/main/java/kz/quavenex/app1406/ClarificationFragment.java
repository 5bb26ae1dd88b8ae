/*
 * Shows an expandable list built by AdapterClarificationELV from the "clarify" array of the JSON
 * object in data, which the caller must assign before the view is created. The layout is inflated
 * without a parent, and each resume clears the activity's compList.
 */
package kz.quavenex.app1406;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import kz.quavenex.app1406.adapter.AdapterClarificationELV;

import org.json.JSONObject;

public class ClarificationFragment extends Fragment {
    public ExpandableListView elv;
    public MainActivity mActivity;
    /*Data*/
    public JSONObject data;
    /*Adapter*/
    public AdapterClarificationELV adapterClarifi;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewCont = inflater.inflate(R.layout.clarification_fragment, null);
        mActivity = (MainActivity) getActivity();
        elv = (ExpandableListView) viewCont.findViewById(R.id.clarifiList);
        adapterClarifi = new AdapterClarificationELV(mActivity, data.optJSONArray("clarify"));
        elv.setAdapter(adapterClarifi);
        return  viewCont;
    }
    @Override
    public void onResume() {
        super.onResume();
        // CompanyListFragment treats a null compList, when compIds is also null, as nothing found
        // and switches to m_main.optFrag instead of showing a count.
        mActivity.compList = null;
    }
}
