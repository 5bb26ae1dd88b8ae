/*
 * Shows a map of companies and their branches as pins with balloons, centred and zoomed to fit
 * them. When the view is created, it hides the activity's search bar and takes the company list
 * from the activity, then LoadData does the map setup. LoadData records location fixes into
 * preferences and activity fields, parses an optional "lat:lon" target, and calls showObject once
 * per company to build that company's overlay. It then centres on the target or the pins'
 * midpoint. The target must be set through setToLocationStr before the view is created, because it
 * is read only there; onPause and onResume toggle the search bar back and forth.
 */
package kz.quavenex.app1406;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import kz.quavenex.app1406.adapter.MyBalloon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.location.MyLocationItem;
import ru.yandex.yandexmapkit.overlay.location.OnMyLocationListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MapFragment extends Fragment {

	public MapController m_mapController;
	public MapView mapView;
	public Overlay overlay;
	public ImageView closeMapBtn;
	private ListView list;
	public double latd;
	public double longd;
	public JSONArray joPolyline;
	public JSONArray poly;
	public JSONArray steps;
	public OverlayManager mOverlayManager;
	/**
	 * Makes the target balloon open at most once per fragment instance, however many matching map
	 * events arrive.
	 */
	private boolean isCompanyBalloonShowed = false;
	/**
	 * Parsed from toLocationStr in LoadData, and null when that string is absent or malformed.
	 */
	private GeoPoint companyPoint = null;
	/**
	 * Set in showObject to the balloon of a company whose coordinates exactly equal companyPoint;
	 * if several match, the last one processed wins.
	 */
	private MyBalloon companyBalloon = null;
	public JSONArray dataCompanies = null;
	/**
	 * Expected as "lat:lon", so "51.1:71.4" gives latitude 51.1 and longitude 71.4.
	 */
	private String toLocationStr = null;
	/**
	 * City centre used only when the company list is null.
	 */
	public Double centerCityLat = 0.0;
	public Double centerCityLng = 0.0;
	MainActivity m_main;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The cast requires the fragment to be attached to MainActivity.
		m_main = (MainActivity) getActivity();
		m_main.topSearchWrapp.setVisibility(View.GONE);
		// Re-read on every view creation, because onPause sets the field to null.
		dataCompanies = m_main.compList;

		latd = 0.0;
		longd = 0.0;

		View rootView = inflater.inflate(R.layout.map_fragment, container,
				false);

		mapView = (MapView) rootView.findViewById(R.id.map);
		m_mapController = mapView.getMapController();
		mapView.showFindMeButton(false);
		mapView.showJamsButton(true);
		mapView.showZoomButtons(true);

		closeMapBtn = (ImageView) rootView.findViewById(R.id.closeMap);

		closeMapBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_main.onBackPressed();

			}

		});

		mOverlayManager = m_mapController.getOverlayManager();
		// Only the own-location display is disabled; the listener added in LoadData is still
		// registered on this item.
		mOverlayManager.getMyLocation().setEnabled(false);

		Log.e("city id", m_main.cityId);

		// The id is compared as a string; any id other than this one gets the second centre.
		if (m_main.cityId.equals("2280")) {
			centerCityLat = 51.1604797;
			centerCityLng = 71.4703186;
		} else {
			centerCityLat = 52.2873033;
			centerCityLng = 76.96740539999999;
		}
		// Runs last, because it needs both the overlay manager and the city centre set above.
		LoadData(rootView);
		return rootView;
	}

	public void GGG(String nameLocationTo, String urlLocations) {

	}

	public void LoadData(View rootview) {
		// Each fix is posted to the UI thread and stored twice: as strings in preferences and as
		// doubles in the activity's LATD and LONGD fields.
		m_mapController.getOverlayManager().getMyLocation().addMyLocationListener(
				new OnMyLocationListener() {
					@Override
					public void onMyLocationChange(
							final MyLocationItem arg0) {

						m_main
								.runOnUiThread(new Runnable() {

									@Override
									public void run() {

										m_main.prefSingletone
												.setPreferences(
														"Latitude",
														String
																.valueOf(arg0
																		.getGeoPoint()
																		.getLat()));
										m_main.prefSingletone
												.setPreferences(
														"Longitude",
														String
																.valueOf(arg0
																		.getGeoPoint()
																		.getLon()));
										m_main.LATD = arg0.getGeoPoint()
												.getLat();
										m_main.LONGD = arg0.getGeoPoint()
												.getLon();
									}
								});

					}
				});
		
		
		try {

			// A null string throws NullPointerException, and a string with no colon throws an
			// index error; the broad catch handles both and leaves companyPoint null.
			double latT = Double.parseDouble(toLocationStr.split(":")[0]);
			double lonT = Double.parseDouble(toLocationStr.split(":")[1]);
			companyPoint = new GeoPoint(latT,lonT);
			
		} catch (Exception e) {
			Log.d("MapMapCompany","Company Coordinate invalid");
		}

		// The listener is registered before any pins exist, so it reads companyBalloon only when
		// an event fires.
		m_mapController.addMapListener(new OnMapListener() {

			@Override
			public void onMapActionEvent(MapEvent mEvent) {

				Log.d("onMapActionEvent", mEvent.getMsg() + "");
				// Show the selected company's balloon once, on the first event of this type
				if (mEvent.getMsg() == 3) {

					if (companyBalloon != null && isCompanyBalloonShowed == false) {
						isCompanyBalloonShowed = true;
						m_mapController.showBalloon(companyBalloon);
					}
				}

			}

		});
		
		try {
			// Zero means "unset", so the first valid coordinate seeds each bound, and later ones
			// widen it.
			double maxLat = 0;
			double maxLon = 0;
			double minLat = 0;
			double minLon = 0;

			if (dataCompanies == null) {
				Log.e("dsadas yandex map", "no companys");
				m_mapController.setPositionAnimationTo(new GeoPoint(
						centerCityLat, centerCityLng));
			} else {
				for (int i = 0; i < dataCompanies.length(); i++) {
					JSONObject curData = dataCompanies.getJSONObject(i);

					Log.v("CUR DATA", curData.toString());

					// Called for every company, even one without coordinates, so its branches can
					// still get pins.
					showObject(m_main, i, curData, m_mapController);

					double lat = 0;
					double lon = 0;
					try {
						lat = curData.getDouble("latitude");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						lon = curData.getDouble("longitude");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Companies with a zero latitude or longitude stay out of the bounds, matching
					// showObject, which gives them no pin.
					if (lat != 0 && lon != 0) {
						if (lat > maxLat || maxLat == 0)
							maxLat = lat;
						if (lat < minLat || minLat == 0)
							minLat = lat;
						if (lon > maxLon || maxLon == 0)
							maxLon = lon;
						if (lon < minLon || minLon == 0)
							minLon = lon;
					}

				}
				// A single company gets a fixed close zoom, and the span zoom below is skipped for
				// it.
				if (dataCompanies.length() == 1)
					m_mapController.setZoomCurrent(16);
			}

			// Midpoint of the bounds, rounded away from zero to 7 decimals; with minLat 50.0 and
			// maxLat 52.0 it is exactly 51.0, while an inexact double gains up to 1e-7.
			BigDecimal bd = new BigDecimal((maxLat - minLat) / 2 + minLat)
					.setScale(7, RoundingMode.UP);
			double newLat = bd.doubleValue();
			bd = new BigDecimal((maxLon - minLon) / 2 + minLon).setScale(7,
					RoundingMode.UP);
			double newLon = bd.doubleValue();

			// If every bound is still zero, the list was null or no company had coordinates.
			// Returning here skips dataCompanies.length(), which would throw on a null list; the
			// null case was already centred on the city.
			if (maxLat != 0 && minLat != 0 && maxLon != 0 && minLon != 0) {
				// A requested target company takes priority over the midpoint of all pins, when its
				// string parsed into companyPoint above. The zoom below still spans every pin.
				if (companyPoint != null) {
					m_mapController.setPositionAnimationTo(companyPoint);
				} else {
					m_mapController.setPositionAnimationTo(new GeoPoint(newLat,
							newLon));
				}

			} else {
				return;
			}
			// A single company keeps its fixed close zoom set above.
			if (dataCompanies.length() != 1)
				m_mapController.setZoomToSpan(maxLat - minLat, maxLon - minLon);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		if (m_mapController != null) {
			m_mapController.getMapCenter().getLat();
			m_mapController.getMapCenter().getLon();
		}
		
		// Restores the search bar that onCreateView and onResume hide.
		m_main.topSearchWrapp.setVisibility(View.VISIBLE);
		// Dropped here so the next view creation takes a fresh list from the activity.
		dataCompanies = null;
		super.onPause();
	}

	public void showObject(Context mCtx, int index, JSONObject data,
			MapController mMapController) {

		// Each call creates and registers its own overlay, holding this company's pin and all of
		// its branch pins.
		Resources res = getResources();

		overlay = new Overlay(m_mapController);

		// Free-style pins are the default; an "accommodation" value of "pay" or "priority" swaps
		// in other pins, and a missing key keeps the defaults.
		Drawable mapPin = res.getDrawable(R.drawable.pin_frees);
		Drawable mapFilPin = res.getDrawable(R.drawable.fillial_free_pin);
		try {
			if (data.getString("accommodation").equals("pay")) {
				mapPin = res.getDrawable(R.drawable.pin_frees_pay);
				mapFilPin = res.getDrawable(R.drawable.fillial_pay_pin);
			} else if (data.getString("accommodation").equals("priority")) {

				mapPin = res.getDrawable(R.drawable.pin_frees_prior);
				mapFilPin = res.getDrawable(R.drawable.fillial_priority_pin);
			}
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		double lat = 0;
		double lon = 0;
		String phone = "";
		String balNameTitle = "";
		String balloonDescription = "";
		// Passed to the balloon empty; nothing in this method fills it.
		ArrayList<HashMap<String, Object>> phonesArrAdapt = new ArrayList<HashMap<String, Object>>();

		try {
			balNameTitle = data.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// A null address that arrives as the text "null" is replaced by a Russian message
			// meaning the address is not given.
			if (data.getString("address").equals("null")) {
				balloonDescription = "Адрес не указан";
			} else {
				balloonDescription = data.getString("address");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// phone2 holds JSON array text, and the phone becomes the first key of element 0; for
		// example, [{"123":"x"}] gives "123", and an empty key gives "null".
		if (!data.optString("phone2").equals("")
				&& !data.optString("phone2").equals("null")) {
			JSONArray phones = null;
			try {
				phones = new JSONArray(data.optString("phone2"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			for (int w = 0; w < phones.length(); w++) {

				if (phones.optJSONObject(0) != null) {

					String key = phones.optJSONObject(0).keys().next();
					if (key.equals("") == false) {
						phone = key;
					} else {
						phone = "null";
					}
				}

			}
		}

		try {
			lat = data.getDouble("latitude");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			lon = data.getDouble("longitude");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Without coordinates no company pin is added.
		if (lat == 0 || lon == 0) {

		} else {
			// Create an overlay item
			final OverlayItem companyItem = new OverlayItem(new GeoPoint(lat, lon),
					mapPin);

			// Create a balloon for the item
			final MyBalloon balloon = new MyBalloon(mCtx,
					companyItem.getGeoPoint(), index, balNameTitle,
					balloonDescription, phone, data, phonesArrAdapt, this);

			balloon.setOnViewClickListener();
			balloon.setVisible(true);
			companyItem.setBalloonItem(balloon);

			overlay.addOverlayItem(companyItem);
			// Exact double equality, so the target matches only coordinates identical to the
			// parsed string.
			if (companyPoint != null ) {
				if(lat == companyPoint.getLat() && lon == companyPoint.getLon())
					companyBalloon = balloon;
			}
		}
		// The overlay is registered either way, so the branches below get their pins too.
		mOverlayManager.addOverlay(overlay);

		// A missing "filial" key is silently ignored and leaves no branch pins.
		JSONArray filialList = null;
		try {
			filialList = data.getJSONArray("filial");
		} catch (JSONException e) {
		}

		if (filialList != null) {
			for (int n = 0; n < filialList.length(); n++) {
				JSONObject dataFilial = null;
				try {
					dataFilial = filialList.getJSONObject(n);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				double latF = 0;
				double lonF = 0;
				String phoneF = "";
				// Branch balloons reuse the company's name and index, and receive the company's
				// JSON object rather than the branch's own.
				String balNameTitleF = balNameTitle;
				String balloonDescriptionF = "";
				ArrayList<HashMap<String, Object>> phonesfArrAdapt = new ArrayList<HashMap<String, Object>>();
				int indexF = index;

				try {
					balloonDescriptionF = dataFilial.getString("address");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (!dataFilial.optString("phone2").equals("")
						&& !dataFilial.optString("phone2").equals("null")) {
					JSONArray phones = null;
					try {
						phones = new JSONArray(dataFilial.optString("phone2"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					for (int w = 0; w < phones.length(); w++) {

						if (phones.optJSONObject(0) != null) {

							String key = phones.optJSONObject(0).keys().next();
							if (key.equals("") == false) {
								phoneF = key;
							} else {
								phoneF = "null";
							}
						}

					}
				}

				try {
					latF = dataFilial.getDouble("latitude");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					lonF = dataFilial.getDouble("longitude");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// As with companies, a branch with a zero latitude or longitude gets no pin.
				if (latF != 0 && lonF != 0) {

					// Create an overlay item
					final OverlayItem filialItem = new OverlayItem(new GeoPoint(
							latF, lonF), mapFilPin);

					// Create a balloon for the item
					final MyBalloon balloon = new MyBalloon(mCtx,
							filialItem.getGeoPoint(), indexF, balNameTitleF,
							balloonDescriptionF, phoneF, data,
							phonesfArrAdapt, this);

					balloon.setOnViewClickListener();
					balloon.setVisible(true);
					filialItem.setBalloonItem(balloon);

					overlay.addOverlayItem(filialItem);

				}
			}
		}

	}
	
	public JSONArray getDataCompanies() {
		return dataCompanies;
	}

	public void setDataCompanies(JSONArray dataCompanies) {
		this.dataCompanies = dataCompanies;
	}

	public String getToLocationStr() {
		return toLocationStr;
	}

	/**
	 * Must be called before the view is created, since LoadData parses this value only once,
	 * during onCreateView.
	 */
	public void setToLocationStr(String toLocation) {
		this.toLocationStr = toLocation;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Hides the search bar again, because onPause made it visible.
		m_main.topSearchWrapp.setVisibility(View.GONE);		
	}
}
