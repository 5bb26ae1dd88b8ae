/*
 * Adapts a list of string maps, one per company row, to a ListView. Each map carries "title",
 * "address", "dist", "accommodation" and "index". A tap builds a detail screen from the compList
 * entry that "index" names and opens it through the activity, keeping the list in the back
 * history. Calling rest swaps both the rows and compList at once.
 */
package kz.quavenex.app1406.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import kz.quavenex.app1406.CompanyDetailFragment;
import kz.quavenex.app1406.MainActivity;
import kz.quavenex.app1406.R;

import org.json.JSONArray;

/**
 * Company rows built by the list fragments' updData: title, address, distance and a pin that marks
 * "priority" and "pay" companies. A row's "index" points into compList, so the detail screen gets
 * the right company even after the rows are sorted.
 */
public class AdapterCompanyList extends BaseAdapter {
    public ArrayList<HashMap<String, String>> dataList;
    public MainActivity m_main;
    public JSONArray compList;
    public int selection;

    public AdapterCompanyList(ArrayList<HashMap<String, String>> data, MainActivity mAct, JSONArray comps, int select) {
        dataList = data;
        m_main = mAct;
        compList = comps;
        selection = select;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(m_main).inflate(R.layout.template_company_list, parent, false);
        }
        // The row is captured for the click listener, which is replaced on every bind.
        final HashMap<String, String> row = dataList.get(position);
        ((TextView) view.findViewById(R.id.compItemTitle)).setText(row.get("title"));
        ((TextView) view.findViewById(R.id.compItemAddress)).setText(row.get("address"));
        ((TextView) view.findViewById(R.id.compItemDist)).setText(row.get("dist"));
        ImageView mark = (ImageView) view.findViewById(R.id.compItemMark);
        // Constant-first equals is null-safe: a row without "accommodation" falls through to the
        // plain pin, and "priority" wins over "pay".
        if ("priority".equals(row.get("accommodation"))) {
            mark.setImageResource(R.drawable.pin_frees_prior);
        } else if ("pay".equals(row.get("accommodation"))) {
            mark.setImageResource(R.drawable.pin_frees_pay);
        } else {
            mark.setImageResource(R.drawable.pin_frees);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("company click", "--> " + row.get("index"));
                CompanyDetailFragment detail = new CompanyDetailFragment();
                // "index" is the company's position in compList, not the row's: row 0 with index
                // "4" opens compList item 4. A missing index throws NumberFormatException.
                detail.compDetailtJsonObj = compList.optJSONObject(Integer.parseInt(row.get("index")));
                // listPosition is the row's place in the list as currently shown.
                detail.listPosition = position;
                // toBack true pushes the list onto the history, so back returns to it.
                m_main.changeFragment(detail, true);
            }
        });
        return view;
    }

    /**
     * Rows and compList are replaced together so every row's "index" still points into the
     * matching array.
     */
    public void rest(ArrayList<HashMap<String, String>> data, JSONArray comps) {
        dataList = data;
        compList = comps;
        notifyDataSetChanged();
    }
}
