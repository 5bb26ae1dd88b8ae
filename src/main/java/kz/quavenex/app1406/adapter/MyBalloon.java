package kz.quavenex.app1406.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import kz.quavenex.app1406.CompanyDetailFragment;
import kz.quavenex.app1406.MainActivity;
import kz.quavenex.app1406.MapFragment;
import kz.quavenex.app1406.R;

import org.json.JSONObject;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Balloon of one map pin (a company or one of its branches). It shows the name, the address and
 * the phone; a tap on it opens the company's detail screen, as a tap in the company list does.
 */
public class MyBalloon extends BalloonItem {

	public Context mCtx;
	public int index;
	public String balNameTitle;
	public String balloonDescription;
	public String phone;
	public JSONObject data;
	public ArrayList<HashMap<String, Object>> phonesArrAdapt;
	public MapFragment fragment;
	public View balloonView;
	public TextView balloonName, balloonAddress, balloonPhone;

	public MyBalloon(Context mCtx, GeoPoint point, int index,
			String balNameTitle, String balloonDescription, String phone,
			JSONObject data, ArrayList<HashMap<String, Object>> phonesArrAdapt,
			MapFragment fragment) {
		super(mCtx, point);
		this.mCtx = mCtx;
		this.index = index;
		this.balNameTitle = balNameTitle;
		this.balloonDescription = balloonDescription;
		this.phone = phone;
		this.data = data;
		this.phonesArrAdapt = phonesArrAdapt;
		this.fragment = fragment;

		// Inflated without a parent; the view becomes the balloon's own through setView below.
		balloonView = LayoutInflater.from(mCtx).inflate(R.layout.balloon, null);
		balloonName = (TextView) balloonView.findViewById(R.id.balloonName);
		balloonAddress = (TextView) balloonView.findViewById(R.id.balloonAddress);
		balloonPhone = (TextView) balloonView.findViewById(R.id.balloonPhone);

		balloonName.setText(balNameTitle);
		balloonAddress.setText(balloonDescription);
		// MapFragment passes "" when there is no phone and "null" when the phone key is empty
		if (phone == null || phone.equals("") || phone.equals("null")) {
			balloonPhone.setVisibility(View.GONE);
		} else {
			balloonPhone.setText(phone);
			balloonPhone.setVisibility(View.VISIBLE);
		}
		Log.e("balloon", index + " --> " + balNameTitle);

		// Set last, once the texts and the phone's visibility are filled in.
		setView(balloonView);
	}

	/** A tap on a company's balloon opens its detail screen. */
	public void setOnViewClickListener() {
		balloonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("balloon click", "--> " + balNameTitle);
				// a branch's address hands the branch itself to the map: no company, no detail
				if (data.optJSONObject("mode") == null) return;
				CompanyDetailFragment det = new CompanyDetailFragment();
				det.compDetailtJsonObj = data;
				((MainActivity) fragment.getActivity()).changeFragment(det, true);
			}

		});
	}
}
