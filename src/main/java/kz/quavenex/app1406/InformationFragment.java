/*
 * Feedback screen: a name/email/message form plus a five-star rating, sent to a server in the
 * background. onCreateView inflates the form and wires the send button; onViewCreated runs after
 * it, collects the star views and restores a saved rating through setRating. The send button
 * copies the fields and the current rating into a SendMessage task. The task posts them through
 * the activity's jsonData, then shows either the server reply in a toast or a no-internet dialog
 * whose retry sends the same values again.
 */
package kz.quavenex.app1406;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kz.quavenex.app1406.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationFragment extends Fragment {

    public MainActivity mActivity;
    /**
     * Current star count, 0 until setRating runs; the send button passes this value to
     * SendMessage.
     */
    public int rating = 0;

    /**
     * Holds star1 to star5 in display order, so index q in setRating is the (q+1)-th star.
     */
    public List<ImageView> stars;
    public ImageView star1, star2, star3, star4, star5;
    public Button sendForm;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View viewCont = inflater.inflate(R.layout.information_fragment,null);
        mActivity = (MainActivity) getActivity();

        RelativeLayout mainWrapp = (RelativeLayout) viewCont.findViewById(R.id.infoWrapp);
        // Tapping the background hides the soft keyboard.
        mainWrapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.GU.hideKeyboard();
            }
        });

        sendForm = (Button) viewCont.findViewById(R.id.sendForm);
        sendForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network nothing is sent and the fields keep their text.
                if(NetworkUtils.isNetworkAvailable(mActivity.getApplicationContext())){
                    String name = ((EditText) viewCont.findViewById(R.id.senderName)).getText().toString();
                    String email = ((EditText) viewCont.findViewById(R.id.senderEmail)).getText().toString();
                    String message = ((EditText) viewCont.findViewById(R.id.senderMessage)).getText().toString();
                    // The task copies the strings and the rating in its constructor, so clearing
                    // the fields right after does not change what is sent.
                    new SendMessage(name, email, message, rating).execute();

                    ((EditText) viewCont.findViewById(R.id.senderName)).setText("");
                    ((EditText) viewCont.findViewById(R.id.senderEmail)).setText("");
                    ((EditText) viewCont.findViewById(R.id.senderMessage)).setText("");
                }
            }
        });

        return viewCont;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stars = new ArrayList<>();
        star1 = (ImageView) getView().findViewById(R.id.star1);
        star2 = (ImageView) getView().findViewById(R.id.star2);
        star3 = (ImageView) getView().findViewById(R.id.star3);
        star4 = (ImageView) getView().findViewById(R.id.star4);
        star5 = (ImageView) getView().findViewById(R.id.star5);

        stars.add(star1);
        stars.add(star2);
        stars.add(star3);
        stars.add(star4);
        stars.add(star5);
        // A stored "rating" of 0 counts as none, and the stars keep their layout images. mActivity
        // comes from onCreateView, which runs before this method.
        if(mActivity.prefSingletone.getPreferencesInt("rating") != 0) {
            Log.e("resume set rating","" + mActivity.prefSingletone.getPreferencesInt("rating"));
            setRating(mActivity.prefSingletone.getPreferencesInt("rating"));
        }
    }

    public void setRating(int num) {
        rating = num;
        // Fills stars left to right. For example, num 3 marks stars 0 to 2 active and 3 to 4
        // inactive; 0 or less clears all five, and 5 or more fills all five.
        for (int q = 0; q < 5; q++) {
            if (q < num) {
                stars.get(q).setImageResource(R.drawable.star_act);
            } else {
                stars.get(q).setImageResource(R.drawable.star_inact);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the activity's top search bar each time this screen starts.
        mActivity.topSearchWrapp.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class SendMessage extends AsyncTask<Void, Void, JSONObject>{

        String m_name;
        String m_email;
        String m_text;
        /**
         * The rating is kept as a string because it is sent as a request parameter; retry turns it
         * back into an int with parseInt.
         */
        String rate;

        public SendMessage(String nameSrc,String emailSrc,String textSrc, int rating){
            this.m_name = nameSrc;
            this.m_email = emailSrc;
            this.m_text = textSrc;
            this.rate = Integer.toString(rating);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(Void... params) {

            JSONObject result=null;

            HashMap<String, String> paramGet = new HashMap<String, String>();
            paramGet.put("name", m_name);
            paramGet.put("email", m_email);
            paramGet.put("text", m_text);
            paramGet.put("rating", rate);

            // The request and parsing run off the UI thread. A null reply and a reply that is not
            // a JSON object both end as a null result.
            String dataJson = mActivity.jsonData.get("http://directory.example/mobile/feedback.php", paramGet);
            if (dataJson != null) {

                try {
                    result = new JSONObject(dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    result=null;
                }
            }

            return result;
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A null result opens a dialog built from popup_no_internet on a transparent window
            // background.
            if(result == null){
                final Dialog dialog = new Dialog(mActivity);
                final LayoutInflater inflat = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View template = inflat.inflate(R.layout.popup_no_internet, null);
                dialog.setContentView(template);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // getIdentifier looks up the platform title divider by name; when no such view is
                // found, the null check skips recoloring it.
                View divider = dialog.findViewById(mActivity.getResources().getIdentifier("android:id/titleDivider", null, null));
                if (divider != null)
                    divider.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                Button tryAgainButton = (Button) template.findViewById(R.id.tryAgain);
                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Retry turns Wi-Fi on and sends again right away, with the rating
                        // first sent.
                        WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
                        wifiManager.setWifiEnabled(true);
                        new SendMessage(m_name, m_email, m_text, Integer.parseInt(rate)).execute();
                    }
                });
                ImageView closeButton = (ImageView) template.findViewById(R.id.closeNIPopup);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Close calls optFrag.slideUpDown before dismissing, and nothing is
                        // resent.
                        mActivity.optFrag.slideUpDown();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }else {
                // Any parsed reply is shown as raw JSON text in a long toast; its content is not
                // inspected.
                Toast.makeText(mActivity,result.toString(),Toast.LENGTH_LONG).show();
            }
        }
    }
}
