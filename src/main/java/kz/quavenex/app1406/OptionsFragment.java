/*
 * Builds the options screen: it inflates the layout and wires the city switches, favorites,
 * database update, keep-screen-on, about, settings and call controls. All of these read and write
 * shared state on the hosting MainActivity. Choosing a city passes an id and a phone to the
 * activity, starts a download, restyles both city buttons through setActiveBtn and reinitialises
 * the JSON data. updateDBWindow compares the stored per-city update time with the server time to
 * decide whether the update controls appear. slideUpDown and slideCallUpDown each toggle one
 * bottom panel and its backdrop through a boolean flag, so each flag must match what is on screen.
 */
package kz.quavenex.app1406;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import kz.quavenex.app1406.singletones.FavoritePrefSingletone;
import kz.quavenex.app1406.utils.NetworkUtils;

public class OptionsFragment extends Fragment {

    /**
     * Host activity, cast in onCreateView; every listener here reaches app state through it, so it
     * is null until the view has been created.
     */
    public MainActivity mActivity;
    public TextView pavlodarIndicator, astanaIndicator, pavlodarText, astanaText, callPhone;
    public LinearLayout pavlodarBtn, astanaBtn, callBtn, openRubrik, favoriteBtn, openMap, settingWindow, callWindow, optBG;
    public ImageView settingBtn, closeSettWind, closeCallWind, callPhoneBtn, callSkypeBtn, aboutBtn;
    public CheckBox scrBackLight;
    /**
     * Records whether the settings panel is open; slideUpDown reads it to pick the direction and
     * then flips it, and onCreateView resets it to false.
     */
    public boolean isPanelShown;
    public boolean isCallPanelShown;
    public ProgressBar dbPB;
    public RelativeLayout updateWrapper, mSetWrapper, callWindowWrapp;
    public TextView dbInfoText, dbUpdPBPercent;
    public Button dbUpdtBtn;
    /**
     * touchDownY is shared by both close-button touch listeners: ACTION_DOWN stores the finger's
     * y, and ACTION_UP compares against it.
     */
    public float touchDownY = 0, unusedOffsetY = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewCont = inflater.inflate(R.layout.options_fragment, null);
        // The cast assumes this fragment is always hosted by MainActivity; any other host throws
        // ClassCastException here.
        mActivity = (MainActivity) getActivity();
        // Drops the activity's current company list and id list whenever this screen's view is
        // built.
        mActivity.compList = null;
        mActivity.compIds = null;

        mSetWrapper = (RelativeLayout) viewCont.findViewById(R.id.mSetWrapp);
        optBG = (LinearLayout) viewCont.findViewById(R.id.optionsBG);
        callPhone = (TextView) viewCont.findViewById(R.id.callNumber);
        // The shown number has an asterisk appended; the call button dials cityPhone without it.
        callPhone.setText(mActivity.cityPhone + "*");
        callWindowWrapp = (RelativeLayout) viewCont.findViewById(R.id.callWindowWrapp);
        openRubrik = (LinearLayout) viewCont.findViewById(R.id.openRubrick);
        openRubrik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.drwLayout.openDrawer(mActivity.drwMenuELV);
            }
        });

        favoriteBtn = (LinearLayout) viewCont.findViewById(R.id.favorite_wrapp);
        favoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Favorites count as present only when the stored string is non-null and
                // non-empty; otherwise a long toast is shown and the fragment does not change.
                if (FavoritePrefSingletone.getInstance().getPreferencesStr() != null &&
                        FavoritePrefSingletone.getInstance().getPreferencesStr().length() != 0) {
                    mActivity.favListFrag.selection = 100000000;
                    mActivity.changeFragment(mActivity.favListFrag, true);
                } else {

                    Toast toast = Toast.makeText(mActivity, "У Вас нет избранного", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        astanaIndicator = (TextView) viewCont.findViewById(R.id.astanaIndicator);
        astanaText = (TextView) viewCont.findViewById(R.id.astana);

        pavlodarIndicator = (TextView) viewCont.findViewById(R.id.pavlodarIndicator);
        pavlodarText = (TextView) viewCont.findViewById(R.id.pavlodar);

        astanaBtn = (LinearLayout) viewCont.findViewById(R.id.setAstanaBtn);
        astanaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's city id and phone are set first, ahead of startDownload and
                // DB_init; setActiveBtn receives the same id literal so the highlighted button
                // matches.
                mActivity.setCityPhoneData("2280", "+77000000000");
                mActivity.startDownload();
                setActiveBtn("2280");
                mActivity.jsonData.DB_init();
            }
        });

        pavlodarBtn = (LinearLayout) viewCont.findViewById(R.id.setPavlodarBtn);
        pavlodarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the other city button, with this button's id and phone.
                mActivity.setCityPhoneData("7593", "+77000000001");
                mActivity.startDownload();
                setActiveBtn("7593");
                mActivity.jsonData.DB_init();
            }
        });

        settingWindow = (LinearLayout) viewCont.findViewById(R.id.settingWindow);
        callWindow = (LinearLayout) viewCont.findViewById(R.id.callWindow);

        updateWrapper = (RelativeLayout) viewCont.findViewById(R.id.updateWrapper);
        dbInfoText = (TextView) viewCont.findViewById(R.id.dbInfoText);
        dbPB = (ProgressBar) viewCont.findViewById(R.id.dbPB);
        dbUpdPBPercent = (TextView) viewCont.findViewById(R.id.dbUpdPBPercent);
        dbUpdtBtn = (Button) viewCont.findViewById(R.id.dbUpdtBtn);
        dbUpdtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the database download to the activity's GU object.
                mActivity.GU.DBdownload();
            }
        });
        // Runs once while the view is built, so the update area reflects the stored time and
        // connectivity at that moment.
        updateDBWindow();

        scrBackLight = (CheckBox) viewCont.findViewById(R.id.blockScrLight);
        scrBackLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is saved under BlockScreen and applied at once by adding or clearing
                // FLAG_KEEP_SCREEN_ON on the activity window.
                if (isChecked) {
                    mActivity.prefSingletone.setPreferences("BlockScreen", true);
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    mActivity.prefSingletone.setPreferences("BlockScreen", false);
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

            }
        });
        // If the box starts unchecked, setChecked(true) fires the listener above, which saves the
        // preference again and adds the window flag; the listener must be set before this line for
        // that to happen.
        if (mActivity.prefSingletone.getPreferencesBool("BlockScreen")) {
            scrBackLight.setChecked(true);
        }

        aboutBtn = (ImageView) viewCont.findViewById(R.id.aboutAppBtn);
        aboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mActivity.changeFragment(mActivity.infoFrag, true);
            }
        });

        settingBtn = (ImageView) viewCont.findViewById(R.id.settingBtn);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideUpDown();
            }
        });

        callBtn = (LinearLayout) viewCont.findViewById(R.id.openCallWind);
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideCallUpDown();
            }
        });

        closeSettWind = (ImageView) viewCont.findViewById(R.id.closeSettingWindow);
        // A downward swipe closes the panel: for example, down at y 10 and up at y 40 gives 10 <
        // 40. An up at the same y as the down does nothing. Returning false leaves the event to
        // the view's other handling.
        closeSettWind.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownY = event.getY();
                }
                if (event.getAction() == MotionEvent.ACTION_UP && touchDownY < event.getY()) {
                    slideUpDown();
                }
                return false;
            }
        });

        closeCallWind = (ImageView) viewCont.findViewById(R.id.closeCallWindow);
        // Same swipe check for the call panel; it shares touchDownY with the settings close
        // button.
        closeCallWind.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownY = event.getY();
                }
                if (event.getAction() == MotionEvent.ACTION_UP && touchDownY < event.getY()) {
                    slideCallUpDown();
                }
                return false;
            }
        });
        /* call phone / skype buttons */

        callPhoneBtn = (ImageView) viewCont.findViewById(R.id.callPhoneButton);
        callPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly rather than opening the dialer, which needs
                // the CALL_PHONE permission.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + mActivity.cityPhone));
                startActivity(callIntent);
            }
        });

        callSkypeBtn = (ImageView) viewCont.findViewById(R.id.callSkypeButton);
        callSkypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the external app's main component explicitly with a call URI. If that
                // component is absent, startActivity throws ActivityNotFoundException and a dialog
                // with a single dismiss button is shown instead.
                try {
                    Uri skypeUri = Uri.parse("skype:S87000000000?call");
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);
                    myIntent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main"));
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                    dialog.setTitle("");
                    dialog.setMessage("У вас не установлен Skype");
                    dialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                }
            }
        });

        // Both panels start closed, so the first tap on either button runs the opening branch.
        isPanelShown = false;
        isCallPanelShown = false;

        // Saves BlockScreen as true if the box is checked after restoring.
        updateSettings(viewCont);
        // Highlights the button for the activity's current city id.
        setActiveBtn(mActivity.cityId);

        // Only warns about connectivity; the view is returned either way.
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            mActivity.showPopupNoInternet();
        }

        return viewCont;
    }

    /**
     * change active/inactive city button
     */
    public void setActiveBtn(String active) {
        // Only the exact string 2280 selects the first styling; any other string, including an
        // empty one, falls to the else branch. A null id throws NullPointerException from equals.
        if (active.equals("2280")) {
            // The tags mark active and inactive buttons; this class sets them but does not read
            // them.
            pavlodarBtn.setTag("inactive");
            pavlodarIndicator.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
            pavlodarText.setTextColor(mActivity.getResources().getColor(R.color.lightGray));

            astanaBtn.setTag("active");
            astanaIndicator.setBackgroundColor(mActivity.getResources().getColor(R.color.spash_bg));
            astanaText.setTextColor(mActivity.getResources().getColor(R.color.black));
            optBG.setBackgroundResource(R.drawable.bg_astana1);

        } else {
            astanaBtn.setTag("inactive");
            astanaIndicator.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
            astanaText.setTextColor(mActivity.getResources().getColor(R.color.lightGray));

            pavlodarBtn.setTag("active");
            pavlodarIndicator.setBackgroundColor(mActivity.getResources().getColor(R.color.spash_bg));
            pavlodarText.setTextColor(mActivity.getResources().getColor(R.color.black));
            optBG.setBackgroundResource(R.drawable.bg_pavlodar1);

        }

    }

    /**
     * check data in local database with actual data on server
     */
    public void updateDBWindow() {

        // The local copy counts as current only if the stored update time for this city equals the
        // server time and is non-empty. An empty stored value always counts as outdated.
        if (mActivity.prefSingletone.getPreferencesStr("DBupd_" + mActivity.cityId).equals(mActivity.lastDBUpdateServerTime)
                && !mActivity.prefSingletone.getPreferencesStr("DBupd_" + mActivity.cityId).equals("")) {
            // Data is current: the update button and progress area are hidden.
            updateWrapper.setVisibility(View.GONE);
            dbInfoText.setText(mActivity.getResources().getString(R.string.db_is_actual));

        } else if (!NetworkUtils.isNetworkAvailable(mActivity.getApplicationContext())) {
            // Data is outdated but there is no network: the update controls stay hidden and a
            // no-connection message replaces the status.
            updateWrapper.setVisibility(View.GONE);
            dbInfoText.setText("Нет подключения к интернету.");

        } else {
            // Data is outdated and the device is online: the update controls become visible.
            updateWrapper.setVisibility(View.VISIBLE);
            dbInfoText.setText(mActivity.getResources().getString(R.string.db_is_old));
        }
    }

    /**
     * update shared preferences - set 'block screen' if checked
     */
    public void updateSettings(View rootView) {

        // Only true is ever written here, so an unchecked box leaves the stored BlockScreen value
        // as it was.
        if (scrBackLight.isChecked()) {
            mActivity.prefSingletone.setPreferences("BlockScreen", true);
        }
    }

    /**
     * slide up/down animation
     * option and setting panel
     */
    public void slideUpDown() {
        // While the panel is open, the backdrop mSetWrapper has a click listener that closes it;
        // closing removes that listener.
        if (!isPanelShown) {
            mSetWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideUpDown();
                }
            });

            Animation bottomUp = AnimationUtils.loadAnimation(mActivity,
                    R.anim.bottom_up);
            // The backdrop fades in over 500 ms while the panel plays the bottom_up resource
            // animation.
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(500);
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(fadeIn);
            mSetWrapper.setAnimation(animation);
            mSetWrapper.setVisibility(View.VISIBLE);

            settingWindow.startAnimation(bottomUp);
            settingWindow.setVisibility(View.VISIBLE);
            isPanelShown = true;
        } else {
            mSetWrapper.setOnClickListener(null);

            Animation bottomDown = AnimationUtils.loadAnimation(mActivity,
                    R.anim.bottom_down);
            // On close the backdrop fades from 1 to 0 over 300 ms after a 300 ms delay, ending at
            // 600 ms; the panel plays bottom_down, and both views are set GONE within this same
            // call.
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setStartOffset(300);
            fadeOut.setDuration(300);
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(fadeOut);

            settingWindow.startAnimation(bottomDown);
            settingWindow.setVisibility(View.GONE);
            isPanelShown = false;
            mSetWrapper.setAnimation(animation);
            mSetWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * slide up/down animation
     * call panel
     */
    public void slideCallUpDown() {
        // Mirrors slideUpDown for callWindow and its backdrop callWindowWrapp, using
        // isCallPanelShown. The two panels keep separate flags, so both can be open at once.
        if (!isCallPanelShown) {
            callWindowWrapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideCallUpDown();
                }
            });

            Animation bottomUp = AnimationUtils.loadAnimation(mActivity,
                    R.anim.bottom_up);
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(500);
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(fadeIn);
            callWindowWrapp.setAnimation(animation);
            callWindowWrapp.setVisibility(View.VISIBLE);

            callWindow.startAnimation(bottomUp);
            callWindow.setVisibility(View.VISIBLE);
            isCallPanelShown = true;
        } else {
            callWindowWrapp.setOnClickListener(null);

            Animation bottomDown = AnimationUtils.loadAnimation(mActivity,
                    R.anim.bottom_down);
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setStartOffset(300);
            fadeOut.setDuration(300);
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(fadeOut);

            callWindow.startAnimation(bottomDown);
            callWindow.setVisibility(View.GONE);
            isCallPanelShown = false;
            callWindowWrapp.setAnimation(animation);
            callWindowWrapp.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
