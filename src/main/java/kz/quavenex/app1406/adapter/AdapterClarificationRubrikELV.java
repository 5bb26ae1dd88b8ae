package kz.quavenex.app1406.adapter;

import kz.quavenex.app1406.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Same groups as AdapterClarificationELV, but the children are level-2 rubrics: a tap searches the
 * rubric by its exact name, which lists the companies of all its level-3 rubrics.
 */
public class AdapterClarificationRubrikELV extends AdapterClarificationELV {

    public AdapterClarificationRubrikELV(MainActivity mAct, JSONArray clarify) {
        super(mAct, clarify);
    }

    @Override
    public void openChild(JSONObject child) {
        // Old results are cleared so the search starts from no companies rather than the previous
        // list.
        mActivity.queryText = child.optString("name");
        mActivity.compList = null;
        mActivity.compIds = null;
        mActivity.jsonData.searchProcess(mActivity.queryText, false, false);
    }
}
