/*
 * Shared helper bound to one MainActivity: it opens the city's local SQLite database when built
 * and offers UI, phone, date and lookup helpers that read and drive the activity's views. The
 * update path starts in DBdownload, which picks a file URL from cityId and either starts
 * DownloadFileAsync or shows an offline dialog whose retry calls DBdownload again. The task
 * streams the file into a temporary database, swaps it in place of the current one, reopens it
 * writable and rebuilds indexes and a table. Its completion stores
 * mActivity.lastDBUpdateServerTime, which GetDBDate fills, and then calls sendFile to upload the
 * device statistics database.
 */
package kz.quavenex.app1406.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import kz.quavenex.app1406.MainActivity;
import kz.quavenex.app1406.R;
import kz.quavenex.app1406.data_base.DataBaseCl;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalUtils {
    //member variables
    public MainActivity mActivity;
    /**
     * Opened readable in the constructor and replaced by a writable handle once DownloadFileAsync
     * has swapped in a new file.
     */
    public SQLiteDatabase dbMSQlite;
    /**
     * Helper that owns dbMSQlite; the download task closes it so the next open reads the replaced
     * file.
     */
    public DataBaseCl dbMClass;

    //constructor
    public GlobalUtils(MainActivity mAct) {
        mActivity = mAct;
        // The name is cityId plus a fixed suffix; DownloadFileAsync deletes and renames files
        // under this same name, so both must stay in step.
        dbMClass = new DataBaseCl(mActivity, mActivity, mActivity.cityId + "_23112016", 1);
        dbMSQlite = dbMClass.getReadableDatabase();
    }

    //hide device keyboard
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mActivity.searchView.getWindowToken(), 0);
        // With focus turned off, the search view cannot take focus back and reopen the keyboard
        // until something enables focus again.
        mActivity.searchView.setFocusable(false);
        mActivity.searchView.setFocusableInTouchMode(false);
        mActivity.searchView.clearFocus();
        // Collapse only an empty search view, so a typed query stays on screen.
        if (mActivity.searchView.getQuery().toString().equals("")){
            mActivity.searchView.onActionViewCollapsed();
        }
    }

    //call the pointed phone number
    public void phoneCall(String phone){
        // ACTION_CALL dials at once instead of opening the dialer, so the app needs the CALL_PHONE
        // permission.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phone));
        mActivity.startActivity(callIntent);
    }

    //show toast with message that passed as parameter
    public void showToast(String toast){
        Toast notice = Toast.makeText(mActivity, toast, Toast.LENGTH_LONG);
        notice.show();
    }

    //validated pointed email address
    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        if (!m.matches()){
            showToast("Неправельный формат email адреса.");
        }
        return m.matches();
    }

    //get mobile db file size
    public int getFileSize(int cityCode){
        String urlStr = null;
        // Code 2280 selects its own file and any other code falls back to the 7593 file.
        if (cityCode == 2280){
            urlStr = "http://directory-app.example/mobile/db/1406-2280.sqlite";
        }else{
            urlStr = "http://directory-app.example/mobile/db/1406-7593.sqlite";
        }
        try {
            URL url = new URL(urlStr);
            java.net.URLConnection conection = url.openConnection();
            // getContentLength gives -1 when the server sends no length; any exception makes the
            // method return 0 instead.
            int size = conection.getContentLength();
            return size;
        }catch(MalformedURLException e) {
            e.printStackTrace();
        }catch(IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    //download db from server
    public void DBdownload(){
        String cIdDown = mActivity.cityId;
        String url = "";
        Random randomGenerator = new Random();
        // The value lies between 10204 and 10010203 and is added as a time query, giving each
        // request a distinct URL such as "?time=532817".
        int value = randomGenerator.nextInt( 10000000 ) + 10204;
        if (cIdDown.equals("2280")){
            url = "http://directory-app.example/mobile/db/1406-2280.sqlite?time=" + value;
        }else if (cIdDown.equals("7588")){
            url = "http://directory-app.example/mobile/db/1406-7588.sqlite";
        }else if (cIdDown.equals("7593")) {
            url = "http://directory-app.example/mobile/db/1406-7593.sqlite?time=" + value;
        }
        // A cityId that matches no branch leaves url empty here.
        Log.e("DATABASE URL", url);
        //check connection
        if (NetworkUtils.isNetworkAvailable(mActivity.getApplicationContext())) {
            new DownloadFileAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }else{
            final Dialog dialog = new Dialog(mActivity);
            LayoutInflater inflater = (LayoutInflater) mActivity.getBaseContext()
                    .getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
            View template = inflater.inflate(R.layout.popup_no_internet, null);
            dialog.setContentView(template);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // getIdentifier returns 0 when the platform has no title divider, so findViewById
            // gives null and the colour step is skipped.
            int dividerId = mActivity.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null){
                divider.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
            }
            Button tryAgainButton = (Button) template.findViewById(R.id.tryAgain);
            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    WifiManager wifi = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
                    // Retry switches Wi-Fi on and calls DBdownload again, which checks the network
                    // anew and shows this dialog again if still offline.
                    wifi.setWifiEnabled(true);
                    DBdownload();
                }
            });
            ImageView closeButton = (ImageView) template.findViewById(R.id.closeNIPopup);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog also slides the options panel away.
                    mActivity.optFrag.slideUpDown();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Uploads the device's statistics database as a multipart "file" field and deletes the local
     * copy only after the server answers with success.
     */
    public void sendFile(){
        Log.d("DATA BASE NAME", "db_statistic_" + mActivity.getDeviceName());
        File dbFile = mActivity.getDatabasePath("db_statistic_" + mActivity.deviceName);
        Log.d("DATA BASE PATH", dbFile.getPath());
        Log.d("DATA BASE LENGTH", "-->" + dbFile.length());
        RequestParams params = new RequestParams();
        try {
            // If the file is missing, the exception is logged and the post still goes out without
            // the file field.
            params.put("file", dbFile);
        } catch(FileNotFoundException e) {
            Log.d("FIle not found", "--> " + e);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://crm.directory-app.example/mobile/statistics_file.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.d("async answer success", "--> " + headers.length);
                for (int q = 0; q < headers.length;q++){
                    Log.d("async answer success", "--> " + headers[q]);
                }
                for (int w = 0; w < bytes.length;w++){
                    Log.d("async answer success", "--> " + bytes[w]);
                }
                Log.d("async answer success", "--> " + bytes);
                Log.d("async answer success", "--> " + i);
                // Deleting only on success keeps the data on failure, so a later call can upload
                // it again.
                mActivity.deleteDatabase("db_statistic_" + mActivity.deviceName);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.d("async answer failure", "--> " + headers);
            }

        });
    }


    /**
     * Runs the download off the UI thread and reports percent progress to the options panel; it
     * returns null on success or the exception text on failure.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v("update status", "updated");
            mActivity.optFrag.dbInfoText.setText("Обновление...");
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            InputStream input = null;
            OutputStream output = null;

            try {

                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();

                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile/(1024*1024));

                input = new BufferedInputStream(url.openStream());
                // Bytes go to a separate "<cityId>_1" file, so the current database stays intact
                // until the whole download has finished.
                output = new FileOutputStream(mActivity.getDatabasePath(mActivity.cityId + "_1").toString());

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total is a long, so total*100 cannot overflow; with 524288 of 2097152 bytes
                    // read it publishes "25". No progress is sent when the length is unknown (-1).
                    if (lenghtOfFile > 0) publishProgress("" + (int)((total*100/lenghtOfFile)));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("download db", "--> " + e);
                // Streams are closed here too, and the early return skips the swap below, so a
                // failed download keeps the old database.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
                return e.toString();
            }
            // The old journal is deleted with the database, so SQLite cannot apply a leftover
            // rollback journal to the new file.
            new File (mActivity.getDatabasePath(mActivity.cityId + "_23112016").toString()).delete();
            new File (mActivity.getDatabasePath(mActivity.cityId + "_23112016-journal").toString()).delete();

            File from = new File(mActivity.getDatabasePath(mActivity.cityId + "_1").toString());
            File to = new File(mActivity.getDatabasePath(mActivity.cityId + "_23112016").toString());
            // The temporary file takes the name the helper opens.
            from.renameTo(to);
            // Closing first makes getWritableDatabase open the renamed file rather than reuse the
            // old connection.
            dbMClass.close();
            dbMSQlite = dbMClass.getWritableDatabase();
            dbMClass.setIndexes(dbMSQlite);
            dbMClass.createPentagonTable();
            return null;

        }
        /**
         * Runs on the UI thread; the percent text from publishProgress is parsed back to an int
         * for both bars and the label.
         */
        protected void onProgressUpdate(String... progress) {
            mActivity.optFrag.dbPB.setProgress(Integer.parseInt(progress[0]));
            mActivity.optFrag.dbPB.setSecondaryProgress(Integer.parseInt(progress[0]));
            mActivity.optFrag.dbUpdPBPercent.setText(progress[0] + "%");
        }

        // error is null after a successful download; a failed one keeps the current database and
        // shows the panel's state again instead of the success text.
        @Override
        protected void onPostExecute(String error) {
            if (error != null) {
                mActivity.optFrag.updateDBWindow();
                return;
            }
            Log.v("update complete", "complete");
            mActivity.optFrag.dbInfoText.setText("Обновление прошло успешно");
            // Reload the activity's data from the swapped database before hiding the update
            // controls.
            mActivity.jsonData.DB_init();
            mActivity.optFrag.updateWrapper.setVisibility(View.GONE);
            Log.v("after update db", mActivity.lastDBUpdateServerTime);
            // Stores under "DBupd_<cityId>" the server time that GetDBDate last fetched.
            mActivity.prefSingletone.setPreferences("DBupd_" + mActivity.cityId, mActivity.lastDBUpdateServerTime);

            sendFile();
        }
    }

    /**
     * Fetches the server's database update time, keeps the raw text in
     * mActivity.lastDBUpdateServerTime and parses it as a JSON array; onPostExecute refreshes the
     * update panel whatever the result.
     */
    public class GetDBDate extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            JSONArray result = null;
            String dataJson = mActivity.jsonData.downloadContent("http://directory-app.example/mobile/db/date-update.php");
            if (dataJson != null) {
                // The raw text is stored before parsing, so it is kept even when it is not a valid
                // JSON array.
                mActivity.lastDBUpdateServerTime = dataJson;
                Log.d("last db time asynch", mActivity.lastDBUpdateServerTime);

                if (dataJson != null) {
                    try {
                        result = new JSONArray(dataJson);
                        Log.v("ctactatatc", "--" + result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure gives a null result rather than a partial array.
                        result = null;
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            mActivity.optFrag.updateDBWindow();
        }
    }


    //get day of week func
    public int getDay() {
        //get Android device timezone
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        Date date = new Date();
        c.setTime(date);
        int currDayNum = 0;
        // Locale.US keeps the short names in English whatever the device language, so Monday maps
        // to 0 and Sunday to 6.
        switch (c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US)){
            case "Mon": currDayNum = 0;
            break;
            case "Tue": currDayNum = 1;
            break;
            case "Wed": currDayNum = 2;
            break;
            case "Thu": currDayNum = 3;
            break;
            case "Fri": currDayNum = 4;
            break;
            case "Sat": currDayNum = 5;
            break;
            case "Sun": currDayNum = 6;
            break;
        }
        return currDayNum;
    }

    //get hour of day (0-23)
    public int getHour() {
        //get Android device timezone
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        Date date = new Date();
        c.setTime(date);
        // AM_PM is 0 or 1; PM becomes an offset of 12 added to HOUR (0-11), so 3 PM gives 3 + 12 =
        // 15, noon gives 12 and midnight 0.
        int am_pm = c.get(Calendar.AM_PM);
        if (am_pm == Calendar.PM) am_pm = 12;
        int hr = c.get(Calendar.HOUR);
        Log.e("am pm", "--> " + am_pm + "----" + hr);
        return hr + am_pm;
    }

    //get day of month after adding the given number of days
    public int getLocalTimePlusMonth(int days) {
        Date dt = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        // Adds days, and the month rolls over: January 30 plus 5 days gives 4 (February 4).
        c.add(Calendar.DATE, days);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    //check ID with database ids. If ID is exist return true
    public boolean checkID(JSONArray ja, int id) {
        boolean boolToReturn = false;
        // Linear scan that stops at the first match; an empty array returns false.
        for (int q=0;q<ja.length();q++) {
            JSONObject jo = ja.optJSONObject(q);
            // optInt returns 0 when "id" is absent, so such elements match an id of 0.
            int idT = jo.optInt("id");
            if (idT == id) {
                boolToReturn = true;
                break;
            }
        }
        return boolToReturn;
    }
}
