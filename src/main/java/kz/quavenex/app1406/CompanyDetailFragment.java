/*
 * Shows one company's details in a fragment hosted by MainActivity, reading everything from the
 * JSON object in compDetailtJsonObj. onCreateView inflates the layout, wires the favorite toggle
 * and a tap handler on each of the seven weekday labels, and fills the name, the opening hours and
 * the lunch break for the day index from m_main.GU.getDay(). It then adds rows for the web link,
 * e-mail addresses, address, phones and branches. The weekday labels share state through the dw0
 * to dw6 fields: setDayData colours them once, and afterClickDayLabel with setCurdayBorder
 * repaints their borders on each tap. Address taps hand a one-element JSONArray to m_main.compList
 * before switching to the map fragment, and onPause pushes listPosition back to the two list
 * fragments.
 */
package kz.quavenex.app1406;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kz.quavenex.app1406.singletones.FavoritePrefSingletone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be MainActivity, and compDetailtJsonObj must be set before onCreateView,
 * because both are dereferenced there without checks. compDetailtJsonObj needs a "mode" object
 * whose keys "0" to "6" hold the hours and "0_ob" to "6_ob" the lunch text for each day index.
 */
public class CompanyDetailFragment extends Fragment {

    public TextView compName, dw0, dw1, dw2, dw3, dw4, dw5, dw6, timeData, launchData, todayLabel;
    public LinearLayout compPhCont, compAddrCont, linkCont, filialCont, launchWrapp, addToFavoriteBtn;
    public ImageView favoriteIcon;
    public TextView favoriteText;
    private JSONArray companies;
    /**
     * Position in the list this company came from, assigned from outside and 0 by default; onPause
     * copies it to compFrag and favListFrag.
     */
    public int listPosition = 0;
    /**
     * compDetailtJsonObj is the only data source of the screen; it starts null and the caller must
     * assign it.
     */
    public JSONObject workHoursOfWeek, compDetailtJsonObj = null;
    MainActivity m_main;
    private int selectedCompIndex;
    /**
     * Layout ids of the seven weekday labels, indexed by day number 0 to 6. Each row holds a
     * single id, read as listWeekday[q][0] in setDayData.
     */
    final Integer[][] listWeekday = {{R.id.pn}, {R.id.vt}, {R.id.sr}, {R.id.cht}, {R.id.pt}, {R.id.sb}, {R.id.vs}};


	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException under any other host activity; m_main is used later
        // by the listeners and by onPause.
        m_main = ((MainActivity)getActivity());
        final View rootView = inflater.inflate(R.layout.company_detail_fragment, container, false);
        Log.e("company datas", "--> " + compDetailtJsonObj);
        // Declared final so the anonymous listeners can capture it. It is read once here, so every
        // tap compares against the value from when the view was created.
        final int currDayNum = m_main.GU.getDay();

        timeData = (TextView)rootView.findViewById(R.id.todayData);
        todayLabel = (TextView)rootView.findViewById(R.id.todayLabel);
        launchData = (TextView)rootView.findViewById(R.id.launchData);

        addToFavoriteBtn = (LinearLayout)rootView.findViewById(R.id.addToFavoriteBtn);
        favoriteIcon = (ImageView) rootView.findViewById(R.id.favoriteIcon);
        favoriteText = (TextView)rootView.findViewById(R.id.favoriteAddText);
        launchWrapp = (LinearLayout)rootView.findViewById(R.id.launchWrapp);

        // A tap passes true so checkFavorite toggles the stored state; the call below with false
        // only paints the current state.
        addToFavoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkFavorite(true);
            }
        });
        checkFavorite(false);

        // Records that the detail screen was opened, passing the name, the id and the constant 2;
        // phone taps below pass 3 instead.
        m_main.addStatistic(compDetailtJsonObj.optString("name"), compDetailtJsonObj.optString("id"), "0", "", "", 2);

        dw0 = (TextView)rootView.findViewById(R.id.pn);
        // On a tap the label is highlighted and timeData shows the hours stored under mode key
        // "0". The header reads "Сегодня: " (today) when index 0 is the current day and "Рабочий
        // день: " (working day) otherwise. A JSON null under the key becomes the string "null"
        // through optString, which switches the header to "Выходной." (day off) and blanks the
        // time.
        dw0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currDayNum==0) {
                    afterClickDayLabel(0);
                    todayLabel.setText("Сегодня: ");
                }else {
                    afterClickDayLabel(0);
                    todayLabel.setText("Рабочий день: ");
                }
                // optString returns "null" for a JSON null but "" for a missing key, so a missing
                // key leaves timeData empty while the header still reads as a working day.
                if (!compDetailtJsonObj.optJSONObject("mode").optString("0").equals("null")) {
                    if (currDayNum==0){
                        timeData.setText(compDetailtJsonObj.optJSONObject("mode").optString("0"));
                    }else {
                        timeData.setText(compDetailtJsonObj.optJSONObject("mode").optString("0"));
                    }
                }else {
                    todayLabel.setText("Выходной.");
                    timeData.setText(" ");
                }
                // The lunch row is shown only when "0_ob" holds more than the bare label. For
                // example, "Обед:" (lunch:) with or without surrounding spaces hides it, "Обед:
                // 13:00-14:00" shows it, and a JSON null hides it.
                if (!compDetailtJsonObj.optJSONObject("mode").optString("0_ob").trim().equals("Обед:") && !compDetailtJsonObj.optJSONObject("mode").optString("0_ob").equals("null")){
                    String ob = compDetailtJsonObj.optJSONObject("mode").optString("0_ob");
                    launchWrapp.setVisibility(View.VISIBLE);
                    launchData.setText(ob);
                }else {
                    launchWrapp.setVisibility(View.GONE);
                }
            }
        });
        // The handlers for dw1 to dw6 below repeat the dw0 logic, each with its own index N and
        // the keys "N" and "N_ob".
        dw1 = (TextView)rootView.findViewById(R.id.vt);
        dw1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currDayNum==1) {
                    afterClickDayLabel(1);
                    todayLabel.setText("Сегодня: ");
                }else {
                    afterClickDayLabel(1);
                    todayLabel.setText("Рабочий день: ");
                }
                if (!compDetailtJsonObj.optJSONObject("mode").optString("1").equals("null")) {
                    if (currDayNum==1) {
                        timeData.setText(compDetailtJsonObj.optJSONObject("mode").optString("1"));
                    }else {
                        timeData.setText(compDetailtJsonObj.optJSONObject("mode").optString("1"));
                    }
                }else {
                    todayLabel.setText("Выходной.");
                    timeData.setText(" ");
                }
                if (!compDetailtJsonObj.optJSONObject("mode").optString("1_ob").trim().equals("Обед:") && !compDetailtJsonObj.optJSONObject("mode").optString("1_ob").equals("null")){
                    String ob = compDetailtJsonObj.optJSONObject("mode").optString("1_ob");
                    launchWrapp.setVisibility(View.VISIBLE);
                    launchData.setText(ob);
                }else {
                    launchWrapp.setVisibility(View.GONE);
                }
            }
        });
        dw2 = (TextView)rootView.findViewById(R.id.sr);
        dw2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currDayNum==2) {
                    afterClickDayLabel(2);
                    todayLabel.setText("Сегодня: ");
                }else {
                    afterClickDayLabel(2);
                    todayLabel.setText("Рабочий день: ");
                }
                if (!compDetailtJsonObj.optJSONObject("mode").optString("2").equals("null")) {
                    if (currDayNum==2) {
                        timeData.setText(compDetailtJsonObj.optJSONObject("mode").optString("2"));
                    }else {
                        timeData.setText(compDetailtJsonObj.optJSONObject("mode").optString("2"));
                    }
                }else {
                    todayLabel.setText("Выходной.");
                    timeData.setText(" ");
                }
                if (!compDetailtJsonObj.optJSONObject("mode").optString("2_ob").trim().equals("Обед:") && !compDetailtJsonObj.optJSONObject("mode").optString("2_ob").equals("null")){
                    String ob = compDetailtJsonObj.optJSONObject("mode").optString("2_ob");
                    launchWrapp.setVisibility(View.VISIBLE);
                    launchData.setText(ob);
                }else {
                    launchWrapp.setVisibility(View.GONE);
                }
            }
        });
        dw3 = (TextView)rootView.findViewById(R.id.cht);
        dw3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currDayNum==3) {
                    afterClickDayLabel(3);
                    todayLabel.setText("Сегодня: ");
                }else {
                    afterClickDayLabel(3);
                    todayLabel.setText("Рабочий день: ");
                }
                if (!compDetailtJsonObj.optJSONObject("mode").optString("3").equals("null")) {
                    if (currDayNum==3) {
                        timeData.setText(compDetailtJsonObj.optJSONObject("mode").optString("3"));
                    }else {
                        timeData.setText(compDetailtJsonObj.optJSONObject("mode").optString("3"));
                    }
                }else {
                    todayLabel.setText("Выходной.");
                    timeData.setText(" ");
                }
                if (!compDetailtJsonObj.optJSONObject("mode").optString("3_ob").trim().equals("Обед:") && !compDetailtJsonObj.optJSONObject("mode").optString("3_ob").equals("null")){
                    String ob = compDetailtJsonObj.optJSONObject("mode").optString("3_ob");
                    launchWrapp.setVisibility(View.VISIBLE);
                    launchData.setText(ob);
                }else {
                    launchWrapp.setVisibility(View.GONE);
                }
            }
        });
        dw4 = (TextView)rootView.findViewById(R.id.pt);
        dw4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currDayNum==4) {
                    afterClickDayLabel(4);
                    todayLabel.setText("Сегодня: ");
                }else {
                    afterClickDayLabel(4);
                    todayLabel.setText("Рабочий день: ");
                }
                if (!compDetailtJsonObj.optJSONObject("mode").optString("4").equals("null")) {
                    if (currDayNum==4) {
                        timeData.setText(compDetailtJsonObj.optJSONObject("mode").optString("4"));
                    }else {
                        timeData.setText(compDetailtJsonObj.optJSONObject("mode").optString("4"));
                    }
                }else {
                    todayLabel.setText("Выходной.");
                    timeData.setText(" ");
                }
                if (!compDetailtJsonObj.optJSONObject("mode").optString("4_ob").trim().equals("Обед:") && !compDetailtJsonObj.optJSONObject("mode").optString("4_ob").equals("null")){
                    String ob = compDetailtJsonObj.optJSONObject("mode").optString("4_ob");
                    launchWrapp.setVisibility(View.VISIBLE);
                    launchData.setText(ob);
                }else {
                    launchWrapp.setVisibility(View.GONE);
                }
            }
        });
        dw5 = (TextView)rootView.findViewById(R.id.sb);
        dw5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currDayNum==5) {
                    afterClickDayLabel(5);
                    todayLabel.setText("Сегодня: ");
                }else {
                    afterClickDayLabel(5);
                    todayLabel.setText("Рабочий день: ");
                }
                if (!compDetailtJsonObj.optJSONObject("mode").optString("5").equals("null")) {
                    if (currDayNum==5) {
                        timeData.setText(compDetailtJsonObj.optJSONObject("mode").optString("5"));
                    }else {
                        timeData.setText(compDetailtJsonObj.optJSONObject("mode").optString("5"));
                    }
                }else {
                    todayLabel.setText("Выходной.");
                    timeData.setText(" ");
                }
                if (!compDetailtJsonObj.optJSONObject("mode").optString("5_ob").trim().equals("Обед:") && !compDetailtJsonObj.optJSONObject("mode").optString("5_ob").equals("null")){
                    String ob = compDetailtJsonObj.optJSONObject("mode").optString("5_ob");
                    launchWrapp.setVisibility(View.VISIBLE);
                    launchData.setText(ob);
                }else {
                    launchWrapp.setVisibility(View.GONE);
                }
            }
        });
        // afterClickDayLabel dereferences all seven dw fields, so every one of them has to be
        // assigned before any label can be tapped.
        dw6 = (TextView)rootView.findViewById(R.id.vs);
        dw6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currDayNum==6) {
                    afterClickDayLabel(6);
                    todayLabel.setText("Сегодня: ");
                }else {
                    afterClickDayLabel(6);
                    todayLabel.setText("Рабочий день: ");
                }
                if (!compDetailtJsonObj.optJSONObject("mode").optString("6").equals("null")) {
                    if (currDayNum==6) {
                        timeData.setText(compDetailtJsonObj.optJSONObject("mode").optString("6"));
                    }else {
                        timeData.setText(compDetailtJsonObj.optJSONObject("mode").optString("6"));
                    }
                }else {
                    todayLabel.setText("Выходной.");
                    timeData.setText(" ");
                }
                if (!compDetailtJsonObj.optJSONObject("mode").optString("6_ob").trim().equals("Обед:") && !compDetailtJsonObj.optJSONObject("mode").optString("6_ob").equals("null")){
                    String ob = compDetailtJsonObj.optJSONObject("mode").optString("6_ob");
                    launchWrapp.setVisibility(View.VISIBLE);
                    launchData.setText(ob);
                }else {
                    launchWrapp.setVisibility(View.GONE);
                }
            }
        });

        // Initial colouring: the current day gets black text and the orange border, indices 5 and
        // 6 get red text, and the rest get blue-gray. Later taps only change backgrounds, so these
        // text colours stay.
        setDayData(currDayNum, rootView);

        compName = (TextView)rootView.findViewById(R.id.compName);
        compName.setText(compDetailtJsonObj.optString("name"));
        // Fills the current day without a tap, using the same "null" and lunch rules as the
        // handlers. todayLabel is rewritten here only for a day off; otherwise it keeps the text
        // it was inflated with.
        if (!compDetailtJsonObj.optJSONObject("mode").optString(Integer.toString(currDayNum)).equals("null")) {
            timeData.setText(compDetailtJsonObj.optJSONObject("mode").optString(Integer.toString(currDayNum)));
        }else {
            todayLabel.setText("Выходной.");
            timeData.setText(" ");
        }
        if (!compDetailtJsonObj.optJSONObject("mode").optString(Integer.toString(currDayNum)+"_ob").trim().equals("Обед:") && !compDetailtJsonObj.optJSONObject("mode").optString(Integer.toString(currDayNum)+"_ob").equals("null")) {
            String ob = compDetailtJsonObj.optJSONObject("mode").optString(Integer.toString(currDayNum)+"_ob");
            launchWrapp.setVisibility(View.VISIBLE);
            launchData.setText(ob);
        }else {
            launchWrapp.setVisibility(View.GONE);
        }

        linkCont = (LinearLayout)rootView.findViewById(R.id.linkContainer);

        Log.e("web", compDetailtJsonObj.optString("web"));
        if (!compDetailtJsonObj.optString("web").equals("null")) {
            View siteView = inflater.inflate(R.layout.template_link, null);
            TextView site = (TextView) siteView.findViewById(R.id.link);
            site.setText(compDetailtJsonObj.optString("web"));
            site.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read back from the tapped view's text instead of from the JSON
                    // object.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + ((TextView) v).getText().toString()));
                    m_main.startActivity(intent);
                }
            });
            linkCont.addView(siteView);
        }

        if (!compDetailtJsonObj.optString("email").equals("#") && !compDetailtJsonObj.optString("email").equals("null")) {
            String[] sites = compDetailtJsonObj.optString("email").split("#");
            for (int q = 0; q < sites.length; q++) {
                if (!sites[q].equals("")) {
                    View emailView = inflater.inflate(R.layout.template_link, null);
                    TextView email = (TextView) emailView.findViewById(R.id.link);
                    email.setText(sites[q]);
                    email.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens a chooser for an ACTION_SEND intent with the tapped address as
                            // the only recipient and a fixed subject.
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/html");
                            sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{((TextView) v).getText().toString()});
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "directory.example");
                            startActivity(Intent.createChooser(sharingIntent, "Share using"));
                        }
                    });
                    linkCont.addView(emailView);
                }
            }
        }
        // Hides the links block when neither a site nor an e-mail address produced a row.
        if (linkCont.getChildCount() == 0) {
            linkCont.setVisibility(View.GONE);
        }

        compAddrCont = (LinearLayout)rootView.findViewById(R.id.compAddrContainer);
        // The address row appears only for a non-empty address that is not "null".
        if (!compDetailtJsonObj.optString("address").equals("") && !compDetailtJsonObj.optString("address").equals("null")) {
            View addrView = inflater.inflate(R.layout.template_comp_detail_address, null);
            ((TextView) addrView.findViewById(R.id.compDetAddr)).setText(compDetailtJsonObj.optString("address"));
            if (!compDetailtJsonObj.optString("dist").equals("") && !compDetailtJsonObj.optString("dist").equals("null")) {
            }
            addrView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map fragment receives, through m_main.compList, a JSONArray holding just
                    // this company. This replaces whatever list was stored there, and it happens
                    // before the fragment switch.
                    JSONArray ja = new JSONArray();
                    ja.put(compDetailtJsonObj);
                    m_main.compList = ja;
                    m_main.changeFragment(m_main.mapFrag, true);
                }
            });
            compAddrCont.addView(addrView);
        }

        compPhCont = (LinearLayout)rootView.findViewById(R.id.phonesContainer);
        TextView phContTitle = (TextView)rootView.findViewById(R.id.phContTitle);
        Log.e("phone2 key", compDetailtJsonObj.optString("phone2"));
        // phone2 is a string holding a JSON array of single-entry objects whose key is the number
        // and whose value is a label. For example, "[{\"123\":\"Office\"}]" gives a row "123"
        // followed by ": Office". If the string does not parse, phones stays null and the loop
        // condition skips every row.
        if (!compDetailtJsonObj.optString("phone2").equals("") && !compDetailtJsonObj.optString("phone2").equals("null")){
            JSONArray phones = null;
            try {
                phones = new JSONArray(compDetailtJsonObj.optString("phone2"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int w=0; phones != null && w<phones.length(); w++){
                View phView = inflater.inflate(R.layout.template_comp_detail_phones, null);
                if (phones.optJSONObject(w) != null) {
                    // Only the first key of each object is used. An empty key hides the phones
                    // title and adds no row, and array elements that are not objects add no row
                    // either.
                    String key = phones.optJSONObject(w).keys().next();
                    if (!key.equals("")) {

                        ((TextView) phView.findViewById(R.id.compDetPhNum)).setText(key);
                        // The label part is filled only when the value is non-empty, so {"123":""}
                        // shows the bare number.
                        if (!phones.optJSONObject(w).optString(key).equals("")) {
                            ((TextView) phView.findViewById(R.id.compDetPhName)).setText(": " + phones.optJSONObject(w).optString(key));
                        }
                        phView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Logs the call statistic first, then dials the number read back
                                // from the row's compDetPhNum text.
                                m_main.addStatistic(compDetailtJsonObj.optString("name"), compDetailtJsonObj.optString("id"), "0", "", "", 3);
                                m_main.GU.phoneCall(((TextView) v.findViewById(R.id.compDetPhNum)).getText().toString());
                            }
                        });
                        compPhCont.addView(phView);
                    }else {
                        phContTitle.setVisibility(View.GONE);
                    }
                }
            }
        }

        filialCont = (LinearLayout)rootView.findViewById(R.id.fillialContainer);
        // filial is an array of branch objects. Each branch is rendered into its own wrapper with
        // the same address and phone2 formats as the company; the block is skipped when the key is
        // missing or not an array.
        if (compDetailtJsonObj.optJSONArray("filial") != null) {
            Log.e("filial", "--> " + compDetailtJsonObj.optJSONArray("filial"));
            JSONArray filails = compDetailtJsonObj.optJSONArray("filial");
            for (int q = 0; q < filails.length(); q++) {
                // Final so the address listener can capture this branch; tapping a branch address
                // maps only that branch, not the parent company.
                final JSONObject jo = filails.optJSONObject(q);
                View filialWrapp = inflater.inflate(R.layout.template_comp_detail_fillial, null);
                LinearLayout ll = (LinearLayout)filialWrapp.findViewById(R.id.fillialDataContainer);

                if (!jo.optString("address").equals("") && !jo.optString("address").equals("null")) {
                    View addrView = inflater.inflate(R.layout.template_comp_detail_address, null);
                    ((TextView) addrView.findViewById(R.id.compDetAddr)).setText(Html.fromHtml(jo.optString("address")));
                    if (!jo.optString("dist").equals("") && !jo.optString("dist").equals("null")) {
                    }
                    addrView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONArray ja = new JSONArray();
                            ja.put(jo);
                            m_main.compList = ja;
                            m_main.changeFragment(m_main.mapFrag, true);
                        }
                    });
                    ll.addView(addrView);
                }

                if (!jo.optString("phone2").equals("") && !jo.optString("phone2").equals("null")){
                    JSONArray phones = null;
                    try {
                        phones = new JSONArray(jo.optString("phone2"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Unlike the company phones, every array element gets a row here with no
                    // empty-key check, and a tap dials without logging a statistic.
                    for (int w=0; phones != null && w<phones.length(); w++){
                        View phView = inflater.inflate(R.layout.template_comp_detail_phones, null);

                        if (phones.optJSONObject(w) != null) {
                            String key = phones.optJSONObject(w).keys().next();
                            ((TextView) phView.findViewById(R.id.compDetPhNum)).setText(key);
                            if (!phones.optJSONObject(w).optString(key).equals("")) {
                                ((TextView) phView.findViewById(R.id.compDetPhName)).setText(": " + phones.optJSONObject(w).optString(key));
                            }
                        }
                        phView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                m_main.GU.phoneCall(((TextView) v.findViewById(R.id.compDetPhNum)).getText().toString());
                            }
                        });
                        ll.addView(phView);
                    }
                }

                filialCont.addView(filialWrapp);
            }
        }

        return rootView;
	}

    /**
     * Repaints backgrounds only. All seven are cleared, setCurdayBorder marks the current day, and
     * the clicked label gets the orange border last, so orange wins when both are the same label.
     * With current day 2, clicking 4 leaves dw2 with border_cur_day and dw4 orange, while clicking
     * 2 leaves dw2 orange. An index outside 0 to 6 matches no case and leaves all seven
     * transparent.
     */
    public void afterClickDayLabel(int clickDayId){
        dw0.setBackgroundResource(android.R.color.transparent);
        dw1.setBackgroundResource(android.R.color.transparent);
        dw2.setBackgroundResource(android.R.color.transparent);
        dw3.setBackgroundResource(android.R.color.transparent);
        dw4.setBackgroundResource(android.R.color.transparent);
        dw5.setBackgroundResource(android.R.color.transparent);
        dw6.setBackgroundResource(android.R.color.transparent);
        switch (clickDayId){
            case 0:
                setCurdayBorder();
                dw0.setBackgroundResource(R.drawable.border_orange);
                break;
            case 1:
                setCurdayBorder();
                dw1.setBackgroundResource(R.drawable.border_orange);
                break;
            case 2:
                setCurdayBorder();
                dw2.setBackgroundResource(R.drawable.border_orange);
                break;
            case 3:
                setCurdayBorder();
                dw3.setBackgroundResource(R.drawable.border_orange);
                break;
            case 4:
                setCurdayBorder();
                dw4.setBackgroundResource(R.drawable.border_orange);
                break;
            case 5:
                setCurdayBorder();
                dw5.setBackgroundResource(R.drawable.border_orange);
                break;
            case 6:
                setCurdayBorder();
                dw6.setBackgroundResource(R.drawable.border_orange);
                break;
        }
    }

    /**
     * Calls m_main.GU.getDay() again instead of using the captured currDayNum; a value outside 0
     * to 6 marks no label.
     */
    public void setCurdayBorder(){
        switch (m_main.GU.getDay()){
            case 0:
                dw0.setBackgroundResource(R.drawable.border_cur_day);
                break;
            case 1:
                dw1.setBackgroundResource(R.drawable.border_cur_day);
                break;
            case 2:
                dw2.setBackgroundResource(R.drawable.border_cur_day);
                break;
            case 3:
                dw3.setBackgroundResource(R.drawable.border_cur_day);
                break;
            case 4:
                dw4.setBackgroundResource(R.drawable.border_cur_day);
                break;
            case 5:
                dw5.setBackgroundResource(R.drawable.border_cur_day);
                break;
            case 6:
                dw6.setBackgroundResource(R.drawable.border_cur_day);
                break;
        }
    }

    /**
     * Looks each label up in viewCont through listWeekday, so it works before the dw fields are
     * assigned. The selected index takes precedence over the rule for 5 and 6: with dayNum 5,
     * label 5 becomes black with the orange border and only label 6 is red.
     */
    public void setDayData(int dayNum, View viewCont){
        Log.e("day", "--> "+dayNum);

        for (int q=0; q<=6; q++){
            if (q!=dayNum && q!=5 && q!=6){
                TextView tv = (TextView)viewCont.findViewById(listWeekday[q][0]);
                tv.setTextColor(m_main.getResources().getColor(R.color.blueGray));
                tv.setBackgroundResource(R.drawable.border_none);
            }else if(q!=dayNum && q==5) {
                TextView tv = (TextView)viewCont.findViewById(listWeekday[q][0]);
                tv.setTextColor(m_main.getResources().getColor(R.color.red2));
                tv.setBackgroundResource(R.drawable.border_none);
            }else if(q!=dayNum && q==6) {
                TextView tv = (TextView)viewCont.findViewById(listWeekday[q][0]);
                tv.setTextColor(m_main.getResources().getColor(R.color.red2));
                tv.setBackgroundResource(R.drawable.border_none);
            }else if(q==dayNum) {
                TextView tv = (TextView)viewCont.findViewById(listWeekday[q][0]);
                tv.setTextColor(m_main.getResources().getColor(R.color.black));
                tv.setBackgroundResource(R.drawable.border_orange);
            }
        }
    }

    /**
     * Reads the favorite state from FavoritePrefSingletone by company id and paints the icon and
     * text to match. With tap true it flips the stored state, then calls itself once with false to
     * repaint, so the recursion is one level deep.
     */
    public void checkFavorite(boolean tap){
        if (FavoritePrefSingletone.getInstance().checkSPref(compDetailtJsonObj.optString("id"))){
            favoriteIcon.setImageDrawable(m_main.getResources().getDrawable(R.drawable.comp_in_favorite));
            favoriteText.setText(m_main.getResources().getString(R.string.in_favorite));
            if (tap){
                FavoritePrefSingletone.getInstance().removeComp(compDetailtJsonObj.optString("id"));
                checkFavorite(false);
            }
        }else {
            favoriteIcon.setImageDrawable(m_main.getResources().getDrawable(R.drawable.comp_not_favorite));
            favoriteText.setText(m_main.getResources().getString(R.string.add_to_favorite));
            if (tap){
                // The rating popup is offered only when the "rating" preference is 0 and
                // "closeRate" is either 0 or equal to m_main.GU.getLocalTimePlusMonth(0). It is
                // shown before the company is saved.
                if (m_main.prefSingletone.getPreferencesInt("rating") == 0 && (m_main.prefSingletone.getPreferencesInt("closeRate") == 0 || m_main.prefSingletone.getPreferencesInt("closeRate") == m_main.GU.getLocalTimePlusMonth(0))) {
                    m_main.showRatingPopup();
                }
                // The whole JSON object is passed to setPreferences, while checkSPref and
                // removeComp take only its id.
                FavoritePrefSingletone.getInstance().setPreferences(compDetailtJsonObj);
                checkFavorite(false);
            }
        }
    }

    /**
     * Each time this fragment pauses, it writes listPosition into the selection of both list
     * fragments and sets compFrag.afterDetComp to true, whichever list the company was opened
     * from.
     */
    @Override
    public void onPause() {
        super.onPause();
        m_main.compFrag.selection = listPosition;
        m_main.favListFrag.selection = listPosition;
        m_main.compFrag.afterDetComp = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
