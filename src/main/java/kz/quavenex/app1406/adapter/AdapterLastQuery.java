/*
 * Feeds the search-history queries to a ListView, one text row per item. updateLV swaps in a new
 * array and redraws the list.
 */
package kz.quavenex.app1406.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import kz.quavenex.app1406.MainActivity;
import kz.quavenex.app1406.R;

import org.json.JSONArray;

/**
 * Rows of the search history; each item of data is {"lq_text": query}. A null array shows no rows.
 */
public class AdapterLastQuery extends BaseAdapter {
    public MainActivity mActivity;
    public JSONArray data;

    public AdapterLastQuery(MainActivity mAct, JSONArray ja) {
        mActivity = mAct;
        data = ja;
    }

    @Override
    public int getCount() {
        // Only the count tolerates null data; getItem and getView are reached only when the count
        // is above zero.
        return data == null ? 0 : data.length();
    }

    @Override
    public Object getItem(int position) {
        return data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.template_last_query, parent, false);
        }
        ((TextView) view.findViewById(R.id.lastQueryItem)).setText(data.optJSONObject(position).optString("lq_text"));
        return view;
    }

    /**
     * The array is kept by reference, so later in-place edits to it appear after the next notify.
     */
    public void updateLV(JSONArray ja) {
        data = ja;
        notifyDataSetChanged();
    }
}
