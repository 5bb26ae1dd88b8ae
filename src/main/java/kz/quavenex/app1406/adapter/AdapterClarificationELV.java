/*
 * Binds a JSON array of groups to an expandable list without copying it, so later changes to the
 * array show on the next redraw. Group rows show "parent", and child rows show each child's
 * "name". Every child click goes through openChild, so a subclass changes what a tap does without
 * touching the row code. Only the group count checks for null data; every other method expects the
 * array to be set.
 */
package kz.quavenex.app1406.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import kz.quavenex.app1406.MainActivity;
import kz.quavenex.app1406.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the "clarify" groups of a search: [{"parent": name, "child": [{"name", "name_id"}]}]. A tap
 * on a child opens the companies of that level-3 rubric. A null array shows nothing.
 */
public class AdapterClarificationELV extends BaseExpandableListAdapter {
    public MainActivity mActivity;
    public JSONArray data;

    public AdapterClarificationELV(MainActivity mAct, JSONArray clarify) {
        mActivity = mAct;
        data = clarify;
    }

    /**
     * What a tap on a child does; the rubric adapter searches a level-2 rubric instead.
     */
    public void openChild(JSONObject child) {
        // name_id must parse as an integer: "512" calls fromClarify(512, queryText), while an
        // empty or non-numeric id throws NumberFormatException.
        mActivity.jsonData.fromClarify(Integer.valueOf(child.optString("name_id")), mActivity.queryText);
    }

    @Override
    public int getGroupCount() {
        return data == null ? 0 : data.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group must hold a "child" array, or this throws a NullPointerException.
        return data.optJSONObject(groupPosition).optJSONArray("child").length();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.optJSONObject(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.optJSONObject(groupPosition).optJSONArray("child").optJSONObject(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused, and its text and listener are set again below.
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.template_clarification_group, parent, false);
        }
        ((TextView) view.findViewById(R.id.clarifiGroupName)).setText(data.optJSONObject(groupPosition).optString("parent"));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.template_clarification_child, parent, false);
        }
        // The child is captured per bind, so a recycled row never keeps the previous child's
        // listener.
        final JSONObject child = (JSONObject) getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.clarifiChildName)).setText(child.optString("name"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is a virtual call, so an override such as the rubric adapter's openChild
                // runs here.
                openChild(child);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps reach the child rows.
        return true;
    }
}
