/*
 * Turns typed search text into JSON for a city business directory stored in a per-city SQLite
 * database, and hands the results to MainActivity. searchProcess first asks getHints for grouped
 * suggestions. When no hints are shown, it calls search, which tries in turn: a level-2 rubric
 * name, a single level-3 rubric, a clarify menu of several level-3 rubrics, and finally
 * searchByFull's chain of LIKE lookups. Any company ID list found goes to getCompaniyes, which
 * joins COMPANY, COMP_AND_NAME and FILIAL rows into one JSON object per company. The methods share
 * state through public fields such as CompIds, jsonArray and jsonObj, which many of them reassign,
 * so a result should be used before the next call. Multi-word matching in filterWords depends on
 * the temp table ALL_INFO, rebuilt by createAllInfoTable after each word.
 */
package kz.quavenex.app1406.utils;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import kz.quavenex.app1406.MainActivity;
import kz.quavenex.app1406.data_base.DataBaseCl;
import kz.quavenex.app1406.data_base.DataBaseForLastQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateful helper owned by one MainActivity; every query goes through the database handles opened
 * in DB_init, and results are passed back either as return values or by setting fields on
 * mActivity.
 */
public class JSONData {

	public MainActivity mActivity;
	/**
	 * Shared result buffer that getHints, getCategories, search's clarify branch, getRubrikClarify
	 * and getCompaniyes each replace with a new array, so an array already returned is not emptied
	 * by a later call.
	 */
	public JSONArray jsonArray;
	public JSONObject jsonObj;
	public JSONArray jsonSubArray;
	public JSONObject jsonSubObj;
	public JSONArray jsonFilialArray;
	public JSONObject jsonFilialObj;
	public DataBaseCl dbClass;
	public DataBaseForLastQuery dbLastQuery;
	/**
	 * Read handle used by every query in the class; DB_init sets it and findIntoCreateTempTable
	 * sets it again from the same helper before reading ALL_INFO.
	 */
	public SQLiteDatabase dbSQlite;
	/**
	 * Writable handle on the last-query database, opened alongside dbSQlite in DB_init; the
	 * methods here do not query it.
	 */
	public SQLiteDatabase dbLQ;
	/**
	 * Writable handle fetched in createAllInfoTable each time ALL_INFO is dropped and rebuilt.
	 */
	public SQLiteDatabase dbSQLiteWr;
	public Morfolog morfoLog;

	/**
	 * Working list of company IDs as strings; each finder assigns a fresh ArrayList before filling
	 * it, so a list already handed to a caller keeps its contents when the field is replaced.
	 */
	public ArrayList<String> CompIds;

	/**
	 * DB_init runs before morfoLog exists; that order holds because DB_init only opens databases
	 * and never stems text.
	 */
	public JSONData(MainActivity mAct){
		this.mActivity = mAct;
		DB_init();
		this.morfoLog = new Morfolog();
	}

	/**
	 * Opens the database file named after mActivity.cityId with the fixed suffix, plus the
	 * last-query database. Every query in this class reads through dbSQlite. The helpers of an
	 * earlier call are closed first.
	 */
	public void DB_init(){
		if (dbClass != null) dbClass.close();
		if (dbLastQuery != null) dbLastQuery.close();
		this.dbClass = new DataBaseCl(mActivity, mActivity, mActivity.cityId + "_23112016", 1);
		this.dbLastQuery = new DataBaseForLastQuery(mActivity);

		// Queries read through this handle, while createAllInfoTable writes the temp table through
		// a handle from getWritableDatabase on the same helper.
		dbSQlite = dbClass.getReadableDatabase();
		dbLQ = dbLastQuery.getWritableDatabase();
	} 

	/**
	 * Builds up to four hint groups, in this order: company names, streets, level-3 activity
	 * rubrics and level-2 rubrics. Each group is an object holding a "category" label and a
	 * "hintsData" array. A group is added only when its queries return rows, and the method
	 * returns null instead of an empty array, which searchProcess reads as "no hints".
	 */
	public JSONArray getHints(String querytext) {

		// Only the split words are lower-cased; the two LIKE ? queries further down bind querytext
		// exactly as typed.
		String catStr = querytext.toLowerCase();

		// Splits the text into words; for example "кафе в центре" becomes "кафе центре" after
		// str_replace drops " в ", then "кафе,центре", giving the array ["кафе", "центре"].
		String[] catStrArr = str_replace(catStr).split(",");

		jsonArray = new JSONArray();

		// The first pass uses checkClarify2, and the fallback pass uses checkClarify only when the
		// first returns no rows. With one word, the first pass matches NAME LIKE '%word%' and the
		// fallback uses the stem. With several words, both helpers build the same SQL, so the
		// fallback repeats the same query.
		String clarifyArrFirstCompName = "SELECT ID FROM ALL_INFO_STAT WHERE "+checkClarify2(catStrArr, "NAME")+" GROUP BY NAME ORDER BY NAME ASC";
		Cursor getCompsForHintsbyName = dbSQlite.rawQuery(clarifyArrFirstCompName, new String[] { });
		Log.e("get comps for hints", clarifyArrFirstCompName);
		// The empty first cursor is closed before it is replaced, so exactly one cursor is left
		// open for the loop below.
		if(getCompsForHintsbyName.getCount() == 0){
			getCompsForHintsbyName.close();
			String clarifyArrSecCompName = "SELECT ID FROM ALL_INFO_STAT WHERE "+checkClarify(catStrArr, "NAME")+" GROUP BY NAME ORDER BY NAME ASC";
			getCompsForHintsbyName = dbSQlite.rawQuery(clarifyArrSecCompName, new String[] { });
			Log.e("get comps for hints2", clarifyArrSecCompName);
		}

		Log.e("get comps for hints count", "--> "+getCompsForHintsbyName.getCount());

		JSONObject jo1Lev1 = new JSONObject();
		JSONArray jaLev21 = new JSONArray();
		// The query selects only ID, so the column loop adds one {"id": n} object per row, and
		// GROUP BY NAME yields one row per distinct company name.
		if ( getCompsForHintsbyName.getCount() > 0 && getCompsForHintsbyName.moveToFirst()) {
			do {
				for (String hbcn: getCompsForHintsbyName.getColumnNames()) {
					JSONObject jo2 = new JSONObject();
					try {
						jo2.put("id", getCompsForHintsbyName.getInt(getCompsForHintsbyName.getColumnIndex(hbcn)));
						jaLev21.put(jo2);
					} catch (JSONException e2){
						Log.e("hints by comp data", "crash");
					}
				}
			} while (getCompsForHintsbyName.moveToNext());
		}
		getCompsForHintsbyName.close();

		// Company synonyms are searched with the first-pass pattern only, and their IDs are merged
		// into the same company-name list as the previous query.
		String clarifyArrFirstCompSinonim = "SELECT ID FROM SYNON_COMPANY WHERE "+checkClarify2(catStrArr, "NAME")+" GROUP BY NAME ORDER BY NAME ASC";
		Cursor getHintsForCompbySinonim = dbSQlite.rawQuery(clarifyArrFirstCompSinonim, new String[] {  });
		Log.e("get hints sysnon", clarifyArrFirstCompSinonim);
		Log.e("get hints synon c", "--> "+getHintsForCompbySinonim.getCount());
		if (getHintsForCompbySinonim.getCount() > 0 && getHintsForCompbySinonim.moveToFirst()) {
			if(getHintsForCompbySinonim.getCount() > 0){
				do {
					for (String hbcns: getHintsForCompbySinonim.getColumnNames()) {
						JSONObject jo2 = new JSONObject();
						try {
							// An ID is appended only when mActivity.GU.checkID(jaLev21, id)
							// returns false, so the result of that check decides whether a synonym
							// hit is merged or skipped.
							if(!mActivity.GU.checkID(jaLev21,getHintsForCompbySinonim.getInt(getHintsForCompbySinonim.getColumnIndex(hbcns)))){
								jo2.put("id", getHintsForCompbySinonim.getInt(getHintsForCompbySinonim.getColumnIndex(hbcns)));
								jaLev21.put(jo2);
							}
						} catch (JSONException e4){
							Log.e("hints by comp data", "crash");
						}
					}
				} while (getHintsForCompbySinonim.moveToNext());
			}
		}
		getHintsForCompbySinonim.close();

		// The company-name group is attached only when the merged list from both queries is
		// non-empty; jo1Lev1 is otherwise discarded.
		if(jaLev21.length() > 0){
			try {
				jo1Lev1.put("category", "Название фирм");
			} catch (JSONException e4) {
				Log.e("hints by comp", "crash");
			}
			try {
				jo1Lev1.put("hintsData", jaLev21);
			} catch (JSONException e5) {
				Log.e("hints by comp d", "crash");
			}
			jsonArray.put(jo1Lev1);
		}

		// Street hints group by STREET, so each distinct street contributes one company ID, while
		// the order follows company NAME.
		String clarifyArrFirstCompAdress = "SELECT ID FROM ALL_INFO_STAT WHERE "+checkClarify2(catStrArr, "STREET")+" GROUP BY STREET ORDER BY NAME ASC";
		Cursor getHintsForCompbyAddress = dbSQlite.rawQuery(clarifyArrFirstCompAdress, new String[] {  });
		if(getHintsForCompbyAddress.getCount() == 0){
			getHintsForCompbyAddress.close();
			String clarifyArrSecCompAddress = "SELECT ID FROM ALL_INFO_STAT WHERE "+checkClarify(catStrArr, "STREET")+" GROUP BY STREET ORDER BY NAME ASC";
			getHintsForCompbyAddress = dbSQlite.rawQuery(clarifyArrSecCompAddress, new String[] {  });
		}
		if (getHintsForCompbyAddress.getCount() > 0 && getHintsForCompbyAddress.moveToFirst()) {
			JSONObject jo1Lev = new JSONObject();
			JSONArray jaLev2 = new JSONArray();
			try {
				jo1Lev.put("category", "Улица");
			} catch (JSONException e4) {
				Log.e("hints by street", "crash");
			}
			do {
				for (String hbca: getHintsForCompbyAddress.getColumnNames()) {
					JSONObject jo2 = new JSONObject();
					try {
						jo2.put("id", getHintsForCompbyAddress.getInt(getHintsForCompbyAddress.getColumnIndex(hbca)));
						jaLev2.put(jo2);
					} catch (JSONException e4){
						Log.e("hints by street data", "crash");
					}
				}
			} while (getHintsForCompbyAddress.moveToNext());
			try {
				jo1Lev.put("hintsData", jaLev2);
			} catch (JSONException e5) {
				Log.e("hints by street d", "crash");
			}
			jsonArray.put(jo1Lev);
		}
		getHintsForCompbyAddress.close();

		// Activity hints take one of two shapes. If exactly one level-3 name contains the raw
		// query, the group holds that rubric's ID under "id". Otherwise it holds word-matched
		// rubric names under "name". Consumers of hintsData must handle both keys.
		String checkSubCat = "SELECT nar.ID FROM NAME_AND_RUB as nar WHERE LEVEL = 3 AND NAME LIKE ? ORDER BY NAME ASC";
		Cursor checkSubCatCursor = dbSQlite.rawQuery(checkSubCat, new String[] { "%" + querytext + "%" });
		Log.e("sferi categ 1", "SELECT nar.ID FROM NAME_AND_RUB as nar WHERE LEVEL = 3 AND NAME LIKE '%"+ querytext +"%' ORDER BY NAME ASC");
		// A count of exactly one is required; two or more substring matches fall through to the
		// word-based name list in the else branch.
		if (checkSubCatCursor.getCount() == 1 && checkSubCatCursor.moveToFirst()) {
			JSONObject jo1Lev = new JSONObject();
			JSONArray jaLev2 = new JSONArray();
			try {
				jo1Lev.put("category", "Сферы деятельности");
			} catch (JSONException e5) {
				Log.e("hints by cats", "crash");
			}
			do {
				for (String hintsValue: checkSubCatCursor.getColumnNames()) {
					JSONObject jo2 = new JSONObject();
					try {
						jo2.put("id", checkSubCatCursor.getString(checkSubCatCursor.getColumnIndex(hintsValue)));
						jaLev2.put(jo2);
					} catch (JSONException e5){
						Log.e("hints by cat1 data", "crash");
					}
				}
			} while (checkSubCatCursor.moveToNext());
			try {
				jo1Lev.put("hintsData", jaLev2);
			} catch (JSONException e5) {
				Log.e("hints by cat1 d", "crash");
			}
			jsonArray.put(jo1Lev);
			checkSubCatCursor.close();
		} else {
			checkSubCatCursor.close();
			// checkClarify2 returns text starting with a space, which separates the concatenated
			// "AND" from the column name.
			String clarifyArrSecSubcat = "SELECT NAME FROM NAME_AND_RUB WHERE LEVEL = 3 AND"+ checkClarify2(catStrArr, "NAME")+" GROUP BY NAME ORDER BY NAME ASC";
			Cursor hintsBySubCat = dbSQlite.rawQuery(clarifyArrSecSubcat, new String[] {  });
			Log.e("sferi categ 2", "SELECT NAME FROM NAME_AND_RUB WHERE LEVEL = 3 AND"+ checkClarify2(catStrArr, "NAME")+" GROUP BY NAME ORDER BY NAME ASC");
			Log.e("hints count", "--> " + hintsBySubCat.getCount());
			if(hintsBySubCat.getCount() == 0){
				hintsBySubCat.close();
				String clarifyArrSecCat = "SELECT NAME FROM NAME_AND_RUB WHERE LEVEL = 3 AND"+ checkClarify(catStrArr, "NAME")+" GROUP BY NAME ORDER BY NAME ASC";
				hintsBySubCat = dbSQlite.rawQuery(clarifyArrSecCat, new String[] {  });
				Log.e("sferi categ 3", "SELECT NAME FROM NAME_AND_RUB WHERE LEVEL = 3 AND"+ checkClarify(catStrArr, "NAME")+" GROUP BY NAME ORDER BY NAME ASC");
				Log.e("hints count 2", "--> " + hintsBySubCat.getCount());
			}
			// moveToFirst returns false on an empty cursor, so no activity group is added when
			// both passes find nothing.
			if (hintsBySubCat != null && hintsBySubCat.moveToFirst()) {
				JSONObject jo1Lev = new JSONObject();
				JSONArray jaLev2 = new JSONArray();
				try {
					jo1Lev.put("category", "Сферы деятельности");
				} catch (JSONException e5) {
					Log.e("hints by cats", "crash");
				}
				do {
					for (String hintsValue: hintsBySubCat.getColumnNames()) {
						JSONObject jo2 = new JSONObject();
						try {
							jo2.put("name", hintsBySubCat.getString(hintsBySubCat.getColumnIndex(hintsValue)));
							jaLev2.put(jo2);
						} catch (JSONException e5){
							Log.e("hints by cat data", "crash");
						}
					}
				} while (hintsBySubCat.moveToNext());
				try {
					jo1Lev.put("hintsData", jaLev2);
				} catch (JSONException e5) {
					Log.e("hints by cat d", "crash");
				}
				jsonArray.put(jo1Lev);
			}
			hintsBySubCat.close();
		}

		// Unlike the activity check above, this query selects NAME, so both branches of the rubric
		// group produce {"name": ...} entries.
		String checkCategory = "SELECT nar.NAME FROM NAME_AND_RUB as nar WHERE LEVEL = 2 AND NAME LIKE ? ORDER BY NAME ASC";
		Cursor checkCatCursor = dbSQlite.rawQuery(checkCategory, new String[] { "%" + querytext + "%" });
		Log.e("sferi categ", "SELECT nar.ID FROM NAME_AND_RUB as nar WHERE LEVEL = 2 AND NAME LIKE '%"+ morfoLog.stem(querytext) +"%' ORDER BY NAME ASC");
		// As with activity hints, a single substring match of the raw query becomes the only
		// rubric entry; otherwise the split words are matched with the two-pass pattern.
		if (checkCatCursor.getCount() == 1 && checkCatCursor.moveToFirst()) {
			JSONObject jo1Lev = new JSONObject();
			JSONArray jaLev2 = new JSONArray();
			try {
				jo1Lev.put("category", "Рубрика");
			} catch (JSONException e6) {
				Log.e("hints by cats", "crash");
			}
			do {
				for (String hintsValue: checkCatCursor.getColumnNames()) {
					JSONObject jo2 = new JSONObject();
					try {
						jo2.put("name", checkCatCursor.getString(checkCatCursor.getColumnIndex(hintsValue)));
						jaLev2.put(jo2);
					} catch (JSONException e6){
						Log.e("hints by cat1 data", "crash");
					}
				}
			} while (checkCatCursor.moveToNext());
			try {
				jo1Lev.put("hintsData", jaLev2);
			} catch (JSONException e6) {
				Log.e("hints by cat1 d", "crash");
			}
			jsonArray.put(jo1Lev);
			checkCatCursor.close();
		} else {
			checkCatCursor.close();
			String clarifyArrSecCats = "SELECT NAME FROM NAME_AND_RUB WHERE LEVEL = 2 AND"+ checkClarify2(catStrArr, "NAME")+" GROUP BY NAME ORDER BY NAME ASC";
			Cursor hintsByCat = dbSQlite.rawQuery(clarifyArrSecCats, new String[] {  });
			if(hintsByCat.getCount() == 0){
				hintsByCat.close();
				clarifyArrSecCats = "SELECT NAME FROM NAME_AND_RUB WHERE LEVEL = 2 AND"+ checkClarify(catStrArr, "NAME")+" GROUP BY NAME ORDER BY NAME ASC";
				hintsByCat = dbSQlite.rawQuery(clarifyArrSecCats, new String[] {  });
			}
			Log.e("sql cats", "SELECT NAME FROM NAME_AND_RUB WHERE LEVEL = 2 AND"+ checkClarify(catStrArr, "NAME")+" GROUP BY NAME ORDER BY NAME ASC");
			if (hintsByCat != null && hintsByCat.moveToFirst()) {
				JSONObject jo1Lev = new JSONObject();
				JSONArray jaLev2 = new JSONArray();
				try {
					jo1Lev.put("category", "Рубрика");
				} catch (JSONException e7) {
					Log.e("hints by cats", "crash");
				}
				do {
					for (String hintsValue: hintsByCat.getColumnNames()) {
						JSONObject jo2 = new JSONObject();
						try {
							jo2.put("name", hintsByCat.getString(hintsByCat.getColumnIndex(hintsValue)));
							jaLev2.put(jo2);
						} catch (JSONException e7){
							Log.e("hints by cat data", "crash");
						}
					}
				} while (hintsByCat.moveToNext());
				try {
					jo1Lev.put("hintsData", jaLev2);
				} catch (JSONException e7) {
					Log.e("hints by cat d", "crash");
				}
				jsonArray.put(jo1Lev);
			}
			hintsByCat.close();
		}

		// No group at all gives null; one or more groups give the array, in the order they were
		// added.
		if(jsonArray.length() == 0){
			return null;
		} else {
			return jsonArray;
		}
	}

	/**
	 * Builds the alphabetical rubric tree: every level-1 row becomes an object with id, name, an
	 * empty synonyms array and a subcategories array of its level-2 children. DB_init is run
	 * first, so the database for the activity's current cityId is the one read.
	 */
	public JSONArray getCategories() {
		Log.v("categ","yes");
		jsonArray = new JSONArray();
		DB_init();

		String getCategString = "SELECT * FROM NAME_AND_RUB WHERE LEVEL = 1 ORDER BY NAME ASC";
		Cursor getCateg = dbSQlite.rawQuery(getCategString, new String[] {});
		// The first letter of the previous top-level name. "char" is written only when a name's
		// first letter differs from it; for example, "Авто", "Аптеки", "Банки" give char "А" on
		// the first and "Б" on the third. Starting from '0' makes the first row get a char unless
		// its name begins with '0'.
		char fChar = '0';
		if (getCateg != null && getCateg.moveToFirst()) {
			do{
				jsonObj = new JSONObject();
				for (String getCategCol: getCateg.getColumnNames()) {
					if(getCategCol.equals("ID")){
						try {
							jsonObj.put("id", getCateg.getString(getCateg.getColumnIndex(getCategCol)));
						} catch (JSONException ignored) {
						}

						// The parent ID is read from the cursor as text and pasted into the child
						// query; children are sorted by NAME.
						String getCategChldString = "SELECT * FROM NAME_AND_RUB WHERE LEVEL = 2 AND PARENT = "+ getCateg.getString(getCateg.getColumnIndex(getCategCol)) +" ORDER BY NAME ASC";
						Cursor getCategChld = dbSQlite.rawQuery(getCategChldString, new String[] {});
						jsonSubArray = new JSONArray();
						if (getCategChld != null && getCategChld.moveToFirst()) {
							do{
								jsonSubObj = new JSONObject();
								for (String getCategChldCol: getCategChld.getColumnNames()) {
									if(getCategChldCol.equals("ID")){
										try {
											jsonSubObj.put("id", getCategChld.getString(getCategChld.getColumnIndex(getCategChldCol)));
										} catch (JSONException ignored) {
										}
									} else if(getCategChldCol.equals("NAME")){
										try {
											jsonSubObj.put("name", getCategChld.getString(getCategChld.getColumnIndex(getCategChldCol)));
											jsonSubObj.put("synonyms", new JSONArray());
										} catch (JSONException ignored) {
										}
									}
								}
								try {
									jsonSubArray.put(jsonSubObj);
								} catch (Error ignored) {
								}
							}while (getCategChld.moveToNext());
						}
						getCategChld.close();

						try {
							jsonObj.put("subcategories", jsonSubArray);
						} catch (JSONException ignored) {
						}
					} else if(getCategCol.equals("NAME")){
						String getCategStr = getCateg.getString(getCateg.getColumnIndex(getCategCol));
						// charAt(0) needs a non-empty NAME; an empty one would throw
						// StringIndexOutOfBoundsException out of this method.
						char fChar1 = getCategStr.charAt(0);
						try {
							if(fChar != fChar1){
								jsonObj.put("char", "" + fChar1);
								fChar = fChar1;
							}
							jsonObj.put("name", getCategStr);
							jsonObj.put("synonyms", new JSONArray());
						} catch (JSONException ignored) {
						}
					}
				}
				try {
					jsonArray.put(jsonObj);
				} catch (Error ignored) {
				}
			}while (getCateg.moveToNext());
		}
		getCateg.close();

		return jsonArray;
	}

	/**
	 * Runs one search and switches fragments. getHints always runs. When hints is true and
	 * getHints returns non-null, the hints fragment is shown and search is skipped; otherwise
	 * search's result decides between the company list and the not-found screen. rubs only changes
	 * the second argument passed to changeFragment for the company list.
	 */
	public void searchProcess(String searchtext, Boolean hints, Boolean rubs) {
		JSONArray searchResultArray;
		JSONObject searchResultObject;
		// Hints are computed even when hints is false, so their queries run on every search.
		JSONArray hintsArray = getHints(searchtext);
		if(hintsArray != null && hints){
			mActivity.hintsData = hintsArray;
			Log.e("hints", "--> "+ searchtext);
			mActivity.changeFragment(mActivity.hintsFrag, true);

		} else {
			String searchResult = search(searchtext,"");
			searchResultArray = null;
			searchResultObject = null;

			if(searchResult != null) {
				try {
					searchResultArray = new JSONArray(searchResult);
				} catch (JSONException ignored) {
				}
				try {
					searchResultObject = new JSONObject(searchResult);
				} catch (JSONException ignored) {
				}
			}


			// search returns a JSON array, a JSON object or null. Parsing is attempted both ways,
			// so at most one of the two variables is set; null or unparsable text leaves both
			// null.
			if(searchResultArray == null && searchResultObject == null){
				mActivity.changeFragment(mActivity.notFoundFrag, true);
				mActivity.addStatistic(searchtext, "0", "0", "", "", 4);
			} else if(searchResultObject != null && !searchResultObject.isNull("error")){
				mActivity.addStatistic(searchtext, "0", "0", "", "", 4);
				mActivity.changeFragment(mActivity.notFoundFrag, true);
			} else {
				// A non-empty array is a company list from getCompaniyes and becomes
				// mActivity.compList before compFrag is shown.
				if (searchResultArray != null && searchResultArray.length() > 0){
					Log.e("json Aray", "-->"+searchResultArray);
					mActivity.compList = searchResultArray;
					mActivity.compFrag.selection = 100000000;
					if(rubs){
						mActivity.changeFragment(mActivity.compFrag, false);
					} else {
						mActivity.changeFragment(mActivity.compFrag, true);
					}
					Log.e("change", "yes");
				} else if (searchResultObject != null){
					Log.e("json Object", "-->"+searchResultObject);
				} else {
					mActivity.addStatistic(searchtext, "0", "0", "", "", 4);
					mActivity.changeFragment(mActivity.notFoundFrag, true);
				}
				Log.e("search", "--> " + searchResult);
			}
		}
	}

	/**
	 * Resolves search text to a JSON string. The result is a company array, a {"clarify": [...]}
	 * object when several level-3 rubrics match, {"error":"error"} when every lookup fails, or
	 * null when nothing was produced. conditions is pasted into getCompaniyes' WHERE clause
	 * unchanged.
	 */
	public String search(String catStr, String conditions){
		Log.v("search","yes");

		String dataStr = "";

		String catStr1 = catStr;

		String[] catStrArr = str_replace(catStr1).split(",");
		Log.e("cat str arr", "-->"+catStrArr);

		CompIds = new ArrayList<>();
		Integer sinonimId = 0;

		Boolean isRubrik = false;

		// Exact equality with a level-2 rubric name is tried first, and it counts only when it
		// yields exactly one row.
		String checkCategory = "SELECT nar.ID FROM NAME_AND_RUB as nar WHERE LEVEL = 2 AND NAME = ? ORDER BY NAME ASC";
		Cursor checkCatCursor = dbSQlite.rawQuery(checkCategory, new String[] { catStr1 });
		if (checkCatCursor.getCount() == 1 && checkCatCursor.moveToFirst()) {
			Log.e("if rubrik","yes yes");
			isRubrik = true;

			do {
				for (String catId: checkCatCursor.getColumnNames()) {
					// Collects the companies linked to any level-3 rubric whose PARENT is this
					// level-2 ID. isRubrik stays true, so getCompaniyes marks every result
					// "unpaid".
					String getCompIdsString = "SELECT can.ID_K FROM COMP_AND_NAME AS can INNER JOIN NAME_AND_RUB AS nar ON nar.ID = can.ID_R WHERE nar.PARENT = " + checkCatCursor.getString(checkCatCursor.getColumnIndex(catId)) + " GROUP BY can.ID_K";
					Cursor getCompIds = dbSQlite.rawQuery(getCompIdsString, new String[] {  });
					Log.e("else not rubrik","SELECT can.ID_K FROM COMP_AND_NAME AS can INNER JOIN NAME_AND_RUB AS nar ON nar.ID = can.ID_R WHERE nar.PARENT = " + checkCatCursor.getString(checkCatCursor.getColumnIndex(catId)) + " GROUP BY can.ID_K");
					if (getCompIds.getCount() > 0 && getCompIds.moveToFirst()) {
						do {
							for (String cIds: getCompIds.getColumnNames()) {
								CompIds.add(getCompIds.getString(getCompIds.getColumnIndex(cIds)));
							}
						} while (getCompIds.moveToNext());
					}
					getCompIds.close();
				}
			} while (checkCatCursor.moveToNext());

			checkCatCursor.close();
		} else {
			Log.e("else not rubrik", "no no ");
			checkCatCursor.close();

			// Level-3 lookup: substring of the raw text first, then the stem of the whole text
			// only if the raw text matches nothing.
			String checkSubCat = "SELECT nar.ID FROM NAME_AND_RUB as nar WHERE LEVEL = 3 AND NAME LIKE ? ORDER BY NAME ASC";
			Cursor checkSubCatCursor = dbSQlite.rawQuery(checkSubCat, new String[] { "%" + catStr1 + "%" });
			if(checkSubCatCursor.getCount() == 0){
				checkSubCatCursor.close();
				checkSubCat = "SELECT nar.ID FROM NAME_AND_RUB as nar WHERE LEVEL = 3 AND NAME LIKE ? ORDER BY NAME ASC";
				checkSubCatCursor = dbSQlite.rawQuery(checkSubCat, new String[] { "%" + morfoLog.stem(catStr1) + "%" });
			}
			Log.e("sinonim", "SELECT nar.ID FROM NAME_AND_RUB as nar WHERE LEVEL = 3 AND NAME LIKE '%"+ morfoLog.stem(catStr1) +"%' ORDER BY NAME ASC");
			// A single level-3 match sets sinonimId, which later restricts getCompaniyes to that
			// rubric's COMP_AND_NAME rows, and one statistics record per company is sent through
			// addSts7.
			if (checkSubCatCursor.getCount() == 1 && checkSubCatCursor.moveToFirst()) {
				JSONArray forStat7 = new JSONArray();
				do {
					for (String subCatId: checkSubCatCursor.getColumnNames()) {
						sinonimId = checkSubCatCursor.getInt(checkSubCatCursor.getColumnIndex(subCatId));
						Log.e("sinonim id","--> "+sinonimId);

						Log.v("by sub cat","SELECT can.ID_K FROM COMP_AND_NAME AS can INNER JOIN NAME_AND_RUB AS nar ON nar.ID = can.ID_R WHERE LEVEL = 3 AND nar.ID = " + checkSubCatCursor.getString(checkSubCatCursor.getColumnIndex(subCatId)) + " GROUP BY nar.ID");

						String getCompIdsString = "SELECT can.ID_K, c.NAME FROM COMP_AND_NAME AS can INNER JOIN COMPANY AS c ON c.ID = can.ID_K INNER JOIN NAME_AND_RUB AS nar ON nar.ID = can.ID_R WHERE LEVEL = 3 AND nar.ID = " + checkSubCatCursor.getString(checkSubCatCursor.getColumnIndex(subCatId)) + " GROUP BY can.ID_K";
						Cursor getCompIds = dbSQlite.rawQuery(getCompIdsString, new String[] {  });
						if (getCompIds.getCount() > 0 && getCompIds.moveToFirst()) {
							do {
								// id_k is filled when the ID_K column is read and used when NAME
								// is read. This works because the SELECT lists ID_K before c.NAME,
								// so each record carries its own company ID.
								String id_k = "";
								for (String cIds: getCompIds.getColumnNames()) {
									if(cIds.equals("ID_K")){
										CompIds.add(getCompIds.getString(getCompIds.getColumnIndex(cIds)));
										id_k = getCompIds.getString(getCompIds.getColumnIndex(cIds));
									} else if(cIds.equals("NAME")){
										try {
											JSONObject jo7 = new JSONObject();
											jo7.put("1", catStr1);
											jo7.put("2", id_k);
											jo7.put("3", "0");
											jo7.put("4", getCompIds.getString(getCompIds.getColumnIndex(cIds)));
											jo7.put("5", "");
											jo7.put("6", 7);
											forStat7.put(jo7);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							} while (getCompIds.moveToNext());
						}
						getCompIds.close();
					}
				} while (checkSubCatCursor.moveToNext());

				checkSubCatCursor.close();
				mActivity.addSts7(forStat7);
			} else {
				checkSubCatCursor.close();

				// Zero or several level-3 matches reach this branch. It pairs each matching rubric
				// with its parent name, trying the raw-word pattern first and the stemmed pattern
				// if that finds nothing.
				String clarifyArrr = "select (t1.NAME) as parent, (t2.NAME) as child, (t2.ID) as s_id from NAME_AND_RUB as t1 INNER JOIN NAME_AND_RUB t2 ON t1.ID = t2.PARENT where t2.LEVEL = 3 AND"+ checkClarify2(catStrArr, "t2.NAME")+"order by parent, child";

				Cursor clarifyCursor = dbSQlite.rawQuery(clarifyArrr, new String[] {});
				if (clarifyCursor.getCount() == 0){
					clarifyCursor.close();
					clarifyArrr = "select (t1.NAME) as parent, (t2.NAME) as child, (t2.ID) as s_id from NAME_AND_RUB as t1 INNER JOIN NAME_AND_RUB t2 ON t1.ID = t2.PARENT where t2.LEVEL = 3 AND"+ checkClarify(catStrArr, "t2.NAME")+"order by parent, child";
					clarifyCursor = dbSQlite.rawQuery(clarifyArrr, new String[] { });
				}

				// A menu is built only for two or more rows; a single row here leaves dataStr
				// empty, and the search continues with searchByFull.
				if (clarifyCursor.getCount() > 1 && clarifyCursor.moveToFirst()) {
					jsonArray = new JSONArray();
					jsonObj = new JSONObject();
					JSONArray subJsonArray = new JSONArray();
					JSONObject joL = new JSONObject();
					String parentName = "";
					do {
						Integer
								parent = clarifyCursor.getColumnIndex("parent"),
								child = clarifyCursor.getColumnIndex("child"),
								child_id = clarifyCursor.getColumnIndex("s_id");
						Log.e("sql", clarifyCursor.getString(parent) + "---" + clarifyCursor.getString(child));

						// Groups rows by parent; ORDER BY parent keeps each parent's rows
						// contiguous. For rows (A,x), (A,y), (B,z): the first row opens group A,
						// and x and y are appended. B closes A as {parent:A, child:[x,y]} and
						// opens B with z. isLast closes B, giving two groups.
						if (parentName.equals("")) {
							try {
								joL.put("parent", clarifyCursor.getString(parent));
							} catch (JSONException ignored) {
							}
							parentName = clarifyCursor.getString(parent);
						}
						if (parentName.equals(clarifyCursor.getString(parent))) {
							Log.e("clar1", "1");
							try {
								jsonSubObj = new JSONObject();
								jsonSubObj.put("name", clarifyCursor.getString(child));
								jsonSubObj.put("name_id", clarifyCursor.getString(child_id));
								subJsonArray.put(jsonSubObj);
							} catch (JSONException e5) {
								Log.e("child", "upal 2");
							}
						} else if (!parentName.equals(clarifyCursor.getString(parent))) {
							Log.e("clar2", "2");
							try {
								joL.put("child", subJsonArray);
								jsonArray.put(joL);
								joL = new JSONObject();
								subJsonArray = new JSONArray();
								joL.put("parent", clarifyCursor.getString(parent));
								jsonSubObj = new JSONObject();
								jsonSubObj.put("name", clarifyCursor.getString(child));
								jsonSubObj.put("name_id", clarifyCursor.getString(child_id));
								subJsonArray.put(jsonSubObj);
							} catch (JSONException ignored) {
							}
							parentName = clarifyCursor.getString(parent);
						}
						// The last row closes whatever group is open; without this step the final
						// parent's children would never be added to jsonArray.
						if (clarifyCursor.isLast()) {
							try {
								joL.put("child", subJsonArray);
								jsonArray.put(joL);
								Log.e("is last", "last");
							} catch (JSONException e4) {
								Log.e("is last", "crash");
							}
						}
					} while (clarifyCursor.moveToNext());
					try {
						jsonObj.put("clarify", jsonArray);
					} catch (JSONException ignored) {
					}
					// A non-empty dataStr keeps ids empty below, so getCompaniyes is not called
					// when a clarify menu is returned.
					dataStr = jsonObj.toString();
				}
				clarifyCursor.close();

			}
		}

		String ids = "";

		Log.v("data strstr ", "-> " + dataStr);

		// CompIds is filled only by the level-2 rubric path and the single level-3 path; a clarify
		// menu takes precedence because dataStr is already set.
		if(dataStr.length() == 0 && CompIds.size() > 0){
			ids = convertArrToStr(CompIds);
		}
		Log.v("comp Ids","--> "+convertArrToStr(CompIds));

		// When neither menu nor IDs exist, searchByFull runs. A null result yields the error
		// object. An empty list leaves ids empty, and the method then returns null.
		if(dataStr.length() == 0 && CompIds.size() == 0){
			ArrayList searchByFullWords = searchByFull(catStr1);
			if(searchByFullWords != null){
				Log.v("search by full w", "--> "+searchByFullWords);
				ids = convertArrToStr(searchByFullWords);
			} else {
				try {
					jsonObj = new JSONObject();
					dataStr = jsonObj.put("error","error").toString();
				} catch (JSONException ignored) {
				}
			}
			Log.v("by cat ","not found");
		}

		// ids is a comma list such as "12,7,30", which getCompaniyes places inside IN(...).
		if(ids.length() > 0){
			Log.e("tytyyyt", "--> "+sinonimId);
			dataStr = getCompaniyes(ids,sinonimId, isRubrik, conditions);
		}

		// Empty text is turned into null, so callers need to test for null only.
		if (dataStr.equals("")) {
			dataStr = null;
		}

		return dataStr;
	}

	/**
	 * Builds the same parent-grouped clarify object as search, but for level-2 rubrics under their
	 * level-1 parents, using only the stemmed checkClarify pattern. A single match also produces a
	 * menu. When nothing matches it returns an empty string, not null.
	 */
	public String getRubrikClarify(String catStr){
		String dataStr = "";

		String[] catStrArr = str_replace(catStr).split(",");
		// The pattern comes from checkClarify; its leading space separates it from "AND", and the
		// closing quote of its last LIKE literal ends before "order".
		String clarifyArrr = "select (t1.NAME) as parent, (t2.NAME) as child, (t2.ID) as s_id from NAME_AND_RUB as t1 INNER JOIN NAME_AND_RUB t2 ON t1.ID = t2.PARENT where t2.LEVEL = 2 AND"+ checkClarify(catStrArr, "t2.NAME")+"order by parent, child";

		Cursor clarifyCursor = dbSQlite.rawQuery(clarifyArrr, new String[] { });
		if (clarifyCursor.getCount() > 0 && clarifyCursor.moveToFirst()) {
			jsonArray = new JSONArray();
			jsonObj = new JSONObject();
			JSONArray subJsonArray = new JSONArray();
			JSONObject joL = new JSONObject();
			String parentName = "";
			do{
				Integer
						parent = clarifyCursor.getColumnIndex("parent"),
						child = clarifyCursor.getColumnIndex("child"),
						child_id = clarifyCursor.getColumnIndex("s_id");
				Log.e("sql",clarifyCursor.getString(parent)+"---"+clarifyCursor.getString(child));

				if(parentName.equals("")){
					try {
						joL.put("parent", clarifyCursor.getString(parent));
					} catch (JSONException ignored) {
					}
					parentName = clarifyCursor.getString(parent);
				}
				if(parentName.equals(clarifyCursor.getString(parent))){
					Log.e("clar1","1");
					try {
						jsonSubObj = new JSONObject();
						jsonSubObj.put("name", clarifyCursor.getString(child));
						jsonSubObj.put("name_id", clarifyCursor.getString(child_id));
						subJsonArray.put(jsonSubObj);
					} catch (JSONException e5) {
						Log.e("child", "upal 2");
					}
				} else if(!parentName.equals(clarifyCursor.getString(parent))){
					Log.e("clar2","2");
					try {
						joL.put("child", subJsonArray);
						jsonArray.put(joL);
						joL = new JSONObject();
						subJsonArray = new JSONArray();
						joL.put("parent", clarifyCursor.getString(parent));
						jsonSubObj = new JSONObject();
						jsonSubObj.put("name", clarifyCursor.getString(child));
						jsonSubObj.put("name_id", clarifyCursor.getString(child_id));
						subJsonArray.put(jsonSubObj);
					} catch (JSONException e4) {
					}
					parentName = clarifyCursor.getString(parent);
				}
				if(clarifyCursor.isLast()){
					try {
						joL.put("child", subJsonArray);
						jsonArray.put(joL);
						Log.e("is last", "last");
					} catch (JSONException e4) {
						Log.e("is last", "crash");
					}
				}
			}while (clarifyCursor.moveToNext());
			try {
				jsonObj.put("clarify", jsonArray);
			} catch (JSONException ignored) {
			}
			dataStr = jsonObj.toString();
		}
		clarifyCursor.close();

		return dataStr;
	}

	/**
	 * Handles a rubric picked from a clarify menu: loads its companies through getCompByRubIdLev3,
	 * then shows compFrag or notFoundFrag and records statistic type 4 on failure.
	 */
	public void fromClarify(Integer rub_id, String searchtext) {
		JSONArray searchResultArray;
		JSONObject searchResultObject;
		String searchResult = getCompByRubIdLev3(rub_id, searchtext);
		searchResultArray = null;
		searchResultObject = null;
		if(searchResult != null) {
			try {
				searchResultArray = new JSONArray(searchResult);
			} catch (JSONException ignored) {
			}
			try {
				searchResultObject = new JSONObject(searchResult);
			} catch (JSONException ignored) {
			}
		}

		// getCompByRubIdLev3 can return null or an empty string, and neither parses as JSON, so
		// both lead here to the not-found screen.
		if(searchResultArray == null && searchResultObject == null){
			mActivity.changeFragment(mActivity.notFoundFrag, true);
			mActivity.addStatistic(searchtext, "0", "0", "", "", 4);
		} else if(searchResultObject != null && !searchResultObject.isNull("")){
			mActivity.addStatistic(searchtext, "0", "0", "", "", 4);
			mActivity.changeFragment(mActivity.notFoundFrag, true);
		} else {
			// A non-empty array replaces mActivity.compList and opens compFrag; anything else
			// shows the not-found screen.
			if (searchResultArray != null && searchResultArray.length() > 0){
				Log.e("json Aray", "-->"+searchResultArray);
				mActivity.compList = searchResultArray;
				mActivity.compFrag.selection = 100000000;
				mActivity.changeFragment(mActivity.compFrag, true);
				Log.e("change", "yes");
			} else {
				mActivity.addStatistic(searchtext, "0", "0", "", "", 4);
				mActivity.changeFragment(mActivity.notFoundFrag, true);
			}
			Log.e("search", "--> " + searchResult);
		}
	}

	/**
	 * Lists the companies linked to one level-3 rubric ID, as search's single-match branch does,
	 * sending one statistics record per company. Returns null when the rubric has no companies, or
	 * getCompaniyes' string otherwise, which may be empty.
	 */
	public String getCompByRubIdLev3(Integer r_id, String catStr){

		CompIds = new ArrayList<>();
		Integer sinonimId = 0;
		String dataStr = "";

		JSONArray forStat7 = new JSONArray();

		// Passing the rubric ID as sinonimId restricts getCompaniyes to COMP_AND_NAME rows of this
		// rubric.
		sinonimId = r_id;

		Log.v("by sub cat","SELECT can.ID_K FROM COMP_AND_NAME AS can INNER JOIN NAME_AND_RUB AS nar ON nar.ID = can.ID_R WHERE LEVEL = 3 AND nar.ID = " + r_id + " GROUP BY nar.ID");

		String getCompIdsString = "SELECT can.ID_K, c.NAME FROM COMP_AND_NAME AS can INNER JOIN COMPANY AS c ON c.ID = can.ID_K INNER JOIN NAME_AND_RUB AS nar ON nar.ID = can.ID_R WHERE LEVEL = 3 AND nar.ID = " + r_id + " GROUP BY can.ID_K";
		Cursor getCompIds = dbSQlite.rawQuery(getCompIdsString, new String[] {  });
		if (getCompIds.getCount() > 0 && getCompIds.moveToFirst()) {
			do {
				String id_k = "";
				for (String cIds: getCompIds.getColumnNames()) {
					if(cIds.equals("ID_K")){
						CompIds.add(getCompIds.getString(getCompIds.getColumnIndex(cIds)));
						id_k = getCompIds.getString(getCompIds.getColumnIndex(cIds));
					} else if(cIds.equals("NAME")){
						try {
							JSONObject jo7 = new JSONObject();
							jo7.put("1", catStr);
							jo7.put("2", id_k);
							jo7.put("3", "0");
							jo7.put("4", getCompIds.getString(getCompIds.getColumnIndex(cIds)));
							jo7.put("5", "");
							jo7.put("6", 7);
							forStat7.put(jo7);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} while (getCompIds.moveToNext());
		}
		getCompIds.close();
		// addSts7 is called even when forStat7 is empty.
		mActivity.addSts7(forStat7);

		String ids = "";

		// dataStr is still empty at this point, so only the size of CompIds decides whether
		// companies are loaded.
		if(dataStr.length() == 0 && CompIds.size() > 0){
			ids = convertArrToStr(CompIds);
		}

		if(ids.length() > 0){
			dataStr = getCompaniyes(ids,sinonimId,false, "");
		} else {
			dataStr = null;
		}

		return dataStr;
	}

	/**
	 * Turns a comma list of company IDs into a JSON array string, one object per distinct company
	 * NAME, with branches, address, accommodation and opening modes. ids must be non-empty for the
	 * IN clause. condit is inserted raw after it, so it must be empty or start with " AND". A
	 * sinonimId of 0 adds no rubric filter.
	 */
	public String getCompaniyes(String ids, int sinonimId, Boolean isRubrik, String condit){

		jsonArray = new JSONArray();

		String dataStr = "";
		String sinnID = "";
		Log.e("get comps sinonim", "--> "+sinonimId);
		// A non-zero rubric ID narrows the joined COMP_AND_NAME rows to that rubric, via k.ID_R.
		if(sinonimId != 0){
			Log.e("inside siD","yes");
			sinnID = " AND k.ID_R = "+sinonimId;
		}

		// The LEFT JOIN keeps companies that have no COMP_AND_NAME row unless a rubric filter is
		// added. GROUP BY c.NAME merges companies that share a name into one row. ORDER BY TYPE
		// ASC places TYPE 1 before 2 before 3, and SQLite sorts NULL first.
		String clarify = "SELECT c.*, k.TYPE  FROM COMPANY as c LEFT JOIN COMP_AND_NAME as k ON k.ID_K = c.ID WHERE c.ID IN("+ids+") "+condit+sinnID+" GROUP BY c.NAME ORDER BY TYPE ASC";

		Cursor compCursor = dbSQlite.rawQuery(clarify, new String[] {});

		Log.e("comp cursor final", clarify);

		if (compCursor.getCount() > 0 && compCursor.moveToFirst()) {
			do{
				jsonObj = new JSONObject();
				jsonSubObj = new JSONObject();
				String address = "";
				// Fields are written while scanning the columns in cursor order, so the composite
				// values depend on that order. "address" is stored when DOP is reached, holding
				// the parts from CITY, STREET, HOUSE and OFFICE seen before it. "mode" is stored
				// when MODE_6_OB is reached.
				for (String scn: compCursor.getColumnNames()) {
					if(scn.equals("ID"))
					{
						// Each company's branches come from FILIAL rows whose ID_C equals the
						// company ID.
						String selectFilial = "SELECT * FROM FILIAL WHERE ID_C = "+compCursor.getString(compCursor.getColumnIndex(scn));
						Cursor filialCursor = dbSQlite.rawQuery(selectFilial, new String[] {  });
						if (filialCursor != null) {
							Log.e("filial123123","SELECT * FROM FILIAL WHERE ID_C = "+compCursor.getString(compCursor.getColumnIndex(scn)));
							jsonFilialArray = new JSONArray();
							if (filialCursor.moveToFirst()) {
								do{
									jsonFilialObj = new JSONObject();
									String filialAddress = "";
									for (String fil: filialCursor.getColumnNames()) {
										if(fil.equals("LAT")){
											try {
												// An empty branch LAT is stored as JSON null.
												if(!"".equals(filialCursor.getString(filialCursor.getColumnIndex(fil)))){
													jsonFilialObj.put("latitude", filialCursor.getString(filialCursor.getColumnIndex(fil)));
												} else {
													jsonFilialObj.put("latitude", JSONObject.NULL);
												}
											} catch (JSONException ignored) {
											}
										} else if(fil.equals("LON")){
											try {
												if(!"".equals(filialCursor.getString(filialCursor.getColumnIndex(fil)))){
													jsonFilialObj.put("longitude", filialCursor.getString(filialCursor.getColumnIndex(fil)));
												} else {
													jsonFilialObj.put("longitude", JSONObject.NULL);
												}
											} catch (JSONException ignored) {
											}
										} else if(fil.equals("CITY")){
											String addressStrCel = "";
											// A branch address starts with "<TYPE>: <city>" for
											// the three city codes in the switch; any other code
											// adds nothing. For example, CITY 2280, TYPE "Office",
											// STREET "Lenina" and HOUSE "5" give "Office: Астана,
											// Lenina, 5".
											switch (filialCursor.getInt(filialCursor.getColumnIndex(fil))) {
												case 7593:
													addressStrCel = filialCursor.getString(filialCursor.getColumnIndex("TYPE"))+": Павлодар";
													break;
												case 2280:
													addressStrCel = filialCursor.getString(filialCursor.getColumnIndex("TYPE"))+": Астана";
													break;
												case 7588:
													addressStrCel = filialCursor.getString(filialCursor.getColumnIndex("TYPE"))+": Алматы";
													break;
												default:
													break;
											}
											// With an unknown city code, the address begins with
											// the ", " added for STREET, as in ", Lenina, 5".
											filialAddress = filialAddress.concat((addressStrCel));
										} else if(fil.equals("STREET")){
											if(!filialCursor.getString(filialCursor.getColumnIndex(fil)).equals("")){
												filialAddress = filialAddress.concat((", "));
												filialAddress = filialAddress.concat(filialCursor.getString(filialCursor.getColumnIndex(fil)));
											}
										} else if(fil.equals("HOUSE")){
											if(!filialCursor.getString(filialCursor.getColumnIndex(fil)).equals("")){
												filialAddress = filialAddress.concat(", ");
												filialAddress = filialAddress.concat(filialCursor.getString(filialCursor.getColumnIndex(fil)));
											}
											try {
												// A branch's "address" is stored when its HOUSE
												// column is read, after CITY and STREET have been
												// appended.
												jsonFilialObj.put("address", filialAddress);
											} catch (JSONException ignored) {
											}
										} else if(fil.equals("PHONE2")){
											Log.e("filialPhones",filialCursor.getString(filialCursor.getColumnIndex(fil)));
											try {
												jsonFilialObj.put("phone2", filialCursor.getString(filialCursor.getColumnIndex(fil)));
											} catch (JSONException ignored) {
											}
										}
									}
									try {
										jsonFilialArray.put(jsonFilialObj);
									} catch (Error ignored) {
									}
								}while (filialCursor.moveToNext());
							}
						}
						filialCursor.close();

						try {
							jsonObj.put("id", compCursor.getString(compCursor.getColumnIndex(scn)));
							// A company without branches gets "filial": null instead of an empty
							// array.
							if(jsonFilialArray.length() > 0){
								jsonObj.put("filial", jsonFilialArray);
							} else {
								jsonObj.put("filial", JSONObject.NULL);
							}
						} catch (JSONException ignored) {
						}
					} else if(scn.equals("NAME")) {
						try {
							jsonObj.put("name", compCursor.getString(compCursor.getColumnIndex(scn)));
						} catch (JSONException ignored) {
						}
					} else if(scn.equals("WEB")) {
						try {
							if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
								jsonObj.put("web", compCursor.getString(compCursor.getColumnIndex(scn)));
							} else {
								jsonObj.put("web", JSONObject.NULL);
							}
						} catch (JSONException ignored) {
						}
					}  else if(scn.equals("EMAIL")) {
						try {
							if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
								jsonObj.put("email", compCursor.getString(compCursor.getColumnIndex(scn)));
							} else {
								jsonObj.put("email", JSONObject.NULL);
							}
						} catch (JSONException ignored) {
						}
					}  else if(scn.equals("PHONE")) {
						try {
							jsonObj.put("phone", compCursor.getString(compCursor.getColumnIndex(scn)));
						} catch (JSONException ignored) {
						}
					}  else if(scn.equals("PHONE2")) {
						try {
							jsonObj.put("phone2", compCursor.getString(compCursor.getColumnIndex(scn)));
						} catch (JSONException ignored) {
						}
					} else if(scn.equals("LAT")){
						try {
							jsonObj.put("latitude", compCursor.getString(compCursor.getColumnIndex(scn)));
						} catch (JSONException ignored) {
						}
					} else if(scn.equals("LON")){
						try {
							jsonObj.put("longitude", compCursor.getString(compCursor.getColumnIndex(scn)));
						} catch (JSONException ignored) {
						}
					} else if(scn.equals("CITY")){
						String addressStrCel = "";
						// The company address uses the bare city name for the same three codes and
						// an empty string for any other code; STREET, HOUSE, OFFICE and DOP are
						// appended with ", " only when non-empty.
						switch (compCursor.getInt(compCursor.getColumnIndex(scn))) {
							case 7593:
								addressStrCel = "Павлодар";
								break;
							case 2280:
								addressStrCel = "Астана";
								break;
							case 7588:
								addressStrCel = "Алматы";
								break;
							default:
								break;
						}
						address = address.concat((addressStrCel));
					} else if(scn.equals("STREET")){
						if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
							address = address.concat((", "));
							address = address.concat(compCursor.getString(compCursor.getColumnIndex(scn)));
						}
					}  else if(scn.equals("HOUSE")){
						if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
							address = address.concat(", ");
							address = address.concat(compCursor.getString(compCursor.getColumnIndex(scn)));
						}
					}  else if(scn.equals("OFFICE")){
						if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
							address = address.concat(", ");
							address = address.concat(compCursor.getString(compCursor.getColumnIndex(scn)));
						}
					} else if (scn.equals("DOP")){
						if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
							address = address.concat(", ");
							address = address.concat(compCursor.getString(compCursor.getColumnIndex(scn)));
						}
						try {
							jsonObj.put("address", address);
						} catch (JSONException ignored) {
						}
					}
					else if(scn.equals("TYPE"))
					{
						String priorName = "";
						// isRubrik forces "unpaid" for every company. Otherwise TYPE 1 maps to
						// "priority", 2 to "pay", and every other value to "unpaid".
						if(isRubrik){
							priorName = "unpaid";
						} else {
							Log.e("type prior","--> "+compCursor.getInt(compCursor.getColumnIndex(scn)));
							switch (compCursor.getInt(compCursor.getColumnIndex(scn))) {
								case 1:
									priorName = "priority";
									break;
								case 2:
									priorName = "pay";
									break;
								case 3:
									priorName = "unpaid";
									break;
								default:
									priorName = "unpaid";
									break;
							}
						}
						try {
							jsonObj.put("accommodation", priorName);
						} catch (JSONException ignored) {
						}
					}
					else if(scn.equals("MODE_0"))
					{
						try {
							// Each MODE column is copied into the mode object under a key without
							// the MODE_ prefix, such as "0" or "0_ob"; an empty string is stored
							// as JSON null.
							if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
								jsonSubObj.put("0", compCursor.getString(compCursor.getColumnIndex(scn)));
							} else {
								jsonSubObj.put("0", JSONObject.NULL);
							}
						} catch (JSONException ignored) {
						}
					}
					else if(scn.equals("MODE_0_OB"))
					{
						try {
							if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
								jsonSubObj.put("0_ob", compCursor.getString(compCursor.getColumnIndex(scn)));
							} else {
								jsonSubObj.put("0_ob", JSONObject.NULL);
							}
						} catch (JSONException ignored) {
						}
					} else if(scn.equals("MODE_1"))
					{
						try {
							if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
								jsonSubObj.put("1", compCursor.getString(compCursor.getColumnIndex(scn)));
							} else {
								jsonSubObj.put("1", JSONObject.NULL);
							}
						} catch (JSONException ignored) {
						}
					}
					else if(scn.equals("MODE_1_OB"))
					{
						try {
							if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
								jsonSubObj.put("1_ob", compCursor.getString(compCursor.getColumnIndex(scn)));
							} else {
								jsonSubObj.put("1_ob", JSONObject.NULL);
							}
						} catch (JSONException ignored) {
						}
					}
					else if(scn.equals("MODE_2"))
					{
						try {
							if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
								jsonSubObj.put("2", compCursor.getString(compCursor.getColumnIndex(scn)));
							} else {
								jsonSubObj.put("2", JSONObject.NULL);
							}
						} catch (JSONException ignored) {
						}
					}
					else if(scn.equals("MODE_2_OB"))
					{
						try {
							if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
								jsonSubObj.put("2_ob", compCursor.getString(compCursor.getColumnIndex(scn)));
							} else {
								jsonSubObj.put("2_ob", JSONObject.NULL);
							}
						} catch (JSONException ignored) {
						}
					}
					else if(scn.equals("MODE_3"))
					{
						try {
							if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
								jsonSubObj.put("3", compCursor.getString(compCursor.getColumnIndex(scn)));
							} else {
								jsonSubObj.put("3", JSONObject.NULL);
							}
						} catch (JSONException ignored) {
						}
					}
					else if(scn.equals("MODE_3_OB"))
					{
						try {
							if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
								jsonSubObj.put("3_ob", compCursor.getString(compCursor.getColumnIndex(scn)));
							} else {
								jsonSubObj.put("3_ob", JSONObject.NULL);
							}
						} catch (JSONException ignored) {
						}
					}
					else if(scn.equals("MODE_4"))
					{
						try {
							if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
								jsonSubObj.put("4", compCursor.getString(compCursor.getColumnIndex(scn)));
							} else {
								jsonSubObj.put("4", JSONObject.NULL);
							}
						} catch (JSONException ignored) {
						}
					}
					else if(scn.equals("MODE_4_OB"))
					{
						try {
							if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
								jsonSubObj.put("4_ob", compCursor.getString(compCursor.getColumnIndex(scn)));
							} else {
								jsonSubObj.put("4_ob", JSONObject.NULL);
							}
						} catch (JSONException ignored) {
						}
					}
					else if(scn.equals("MODE_5"))
					{
						try {
							if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
								jsonSubObj.put("5", compCursor.getString(compCursor.getColumnIndex(scn)));
							} else {
								jsonSubObj.put("5", JSONObject.NULL);
							}
						} catch (JSONException ignored) {
						}
					}
					else if(scn.equals("MODE_5_OB"))
					{
						try {
							if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
								jsonSubObj.put("5_ob", compCursor.getString(compCursor.getColumnIndex(scn)));
							} else {
								jsonSubObj.put("5_ob", JSONObject.NULL);
							}
						} catch (JSONException ignored) {
						}
					}
					else if(scn.equals("MODE_6"))
					{
						try {
							if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
								jsonSubObj.put("6", compCursor.getString(compCursor.getColumnIndex(scn)));
							} else {
								jsonSubObj.put("6", JSONObject.NULL);
							}
						} catch (JSONException ignored) {
						}
					}
					else if(scn.equals("MODE_6_OB"))
					{
						try {
							if(!compCursor.getString(compCursor.getColumnIndex(scn)).equals("")){
								jsonSubObj.put("6_ob", compCursor.getString(compCursor.getColumnIndex(scn)));
							} else {
								jsonSubObj.put("6_ob", JSONObject.NULL);
							}
						} catch (JSONException ignored) {
						}
						// The mode object is attached only at the last mode column, so all earlier
						// MODE entries are already in it.
						try {
							jsonObj.put("mode", jsonSubObj);
						} catch (JSONException ignored) {
						}
					}
				}
				try {
					Log.e("apteka", "--> " + jsonObj);
					jsonArray.put(jsonObj);
				} catch (Error e) {
					Log.e("apteka error", "--> "+e);
				}
			}while (compCursor.moveToNext());
		}

		compCursor.close();

		// An empty result becomes "", which search turns into null; getCompByRubIdLev3 passes the
		// "" on to fromClarify.
		if(jsonArray.length() > 0){
			dataStr = jsonArray.toString();
		} else {
			dataStr = "";
		}

		return dataStr;
	}

	/**
	 * Tries single-pattern lookups in a fixed order and stops at the first one that returns rows:
	 * rubric synonym, street, company synonym as a substring, company name, then the info text. If
	 * all five are empty, it returns filterWords on the original text, which may be null. Patterns
	 * without % match the whole column value.
	 */
	public ArrayList searchByFull(String str) {
		CompIds = new ArrayList<>();
		// Single quotes are doubled because the value is pasted inside '...' literals below. For
		// example, "O'Neil" becomes "O''Neil". % and _ are left as they are and still act as
		// wildcards. filterWords gets the text as typed, because its finders escape it themselves.
		String text = str;
		str = escapeSqlText(str);

		//find by rubric synonym
		String getIdsBySynon = "SELECT can.ID_K FROM COMP_AND_NAME as can INNER JOIN NAME_AND_RUB as nar ON nar.ID = can.ID_R INNER JOIN SYNON_NAME sn ON sn.ID = nar.ID WHERE sn.NAME LIKE '"+ str +"' GROUP BY can.ID_K ORDER BY can.ID_K ASC";
		// The patterns are written into the SQL as literals; this query has no % signs, so the
		// synonym must equal the whole text.
		Cursor getCompIds1 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		if (getCompIds1.getCount() > 0 && getCompIds1.moveToFirst()) {
			do {
				for (String str1id: getCompIds1.getColumnNames()) {
					CompIds.add(getCompIds1.getString(getCompIds1.getColumnIndex(str1id)));
				}
			} while (getCompIds1.moveToNext());
		} else {
			getCompIds1.close();

			//find by address
			getIdsBySynon = "SELECT ID FROM COMPANY WHERE STREET LIKE '"+ str +"' GROUP BY ID ORDER BY ID ASC";

			// Street lookup, reached only when no rubric synonym matched; it also compares the
			// whole STREET value.
			Cursor getCompIds2 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
			if (getCompIds2.getCount() > 0 && getCompIds2.moveToFirst()) {
				do {
					for (String str2id: getCompIds2.getColumnNames()) {
						CompIds.add(getCompIds2.getString(getCompIds2.getColumnIndex(str2id)));
					}
				} while (getCompIds2.moveToNext());
			} else {
				getCompIds2.close();

				getIdsBySynon = "SELECT ID FROM SYNON_COMPANY WHERE NAME LIKE '%"+ str +"%' GROUP BY ID ORDER BY ID ASC";

				// Company synonyms are the only step in this chain that searches for a substring,
				// using '%text%'.
				Cursor getCompIds3 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
				Log.e("synon 0", "SELECT ID FROM SYNON_COMPANY WHERE NAME LIKE '"+ str +"' GROUP BY ID ORDER BY ID ASC");
				Log.e("synon 0", getCompIds3.getCount()+"-");
				if (getCompIds3.getCount() > 0 && getCompIds3.moveToFirst()) {
					do {
						Log.v("synonyms synon", "synon");
						for (String str3id: getCompIds3.getColumnNames()) {
							CompIds.add(getCompIds3.getString(getCompIds3.getColumnIndex(str3id)));
						}
					} while (getCompIds3.moveToNext());
				} else {
					getCompIds3.close();

					getIdsBySynon = "SELECT ID FROM COMPANY WHERE NAME LIKE '"+ str +"' GROUP BY ID ORDER BY ID ASC";

					Cursor getCompIds4 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
					if (getCompIds4.getCount() > 0 && getCompIds4.moveToFirst()) {
						do {
							for (String str4id: getCompIds4.getColumnNames()) {
								CompIds.add(getCompIds4.getString(getCompIds4.getColumnIndex(str4id)));
							}
						} while (getCompIds4.moveToNext());
					}else {
						getCompIds4.close();

						//find by info
						getIdsBySynon = "SELECT ID_K FROM COMP_AND_NAME WHERE INFO LIKE '"+ str +"' GROUP BY ID_K ORDER BY ID_K ASC";

						// The info lookup is the last step with a single pattern; if it is empty,
						// the text is split and matched word by word.
						Cursor getCompIds5 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
						if (getCompIds5.getCount() > 0 && getCompIds5.moveToFirst()) {
							do {
								for (String str5id: getCompIds5.getColumnNames()) {
									CompIds.add(getCompIds5.getString(getCompIds5.getColumnIndex(str5id)));
								}
							} while (getCompIds5.moveToNext());
						} else {
							// filterWords receives the unescaped text, because each finder it
							// calls doubles single quotes itself.
							getCompIds5.close();

							//filter words
							CompIds = filterWords(text);
						}
						getCompIds5.close();
					}
					getCompIds4.close();
				}
				getCompIds3.close();
			}
			getCompIds2.close();
		}
		getCompIds1.close();

		return CompIds;
	}

	/**
	 * Matches text word by word. One word: findByLikeFull, then findByLike on its stem if that
	 * returns null. Several words: the first stem builds ALL_INFO from all matching companies, and
	 * each later stem is searched only within ALL_INFO and narrows it. The result is the company
	 * IDs that match every word, or null as soon as one word matches nothing.
	 */
	public ArrayList filterWords(String str) {
		Log.e("ADD STATISTIC 7","Filter words");
		CompIds = new ArrayList<>();

		int w, q;

		// The words come from str_replace, so "аптека центр" becomes ["аптека", "центр"], and two
		// words take the temp-table path.
		String[] wordsArr = str_replace(str).split(",");

		JSONArray forStat7 = new JSONArray();

		for(q = 0; q < wordsArr.length; q++)
		{
			// The single-word path sends one statistics record per ID; when both finders return
			// null, CompIds stays null and an empty statistics array is sent.
			if(q == 0 && wordsArr.length == 1)
			{
				Log.v("word quantity", "--> "+wordsArr.length);
				CompIds = findByLikeFull(wordsArr[q]);
				if(CompIds != null){
					for(w = 0; w < CompIds.size(); w++)
					{
						try {
							JSONObject jo7 = new JSONObject();
							jo7.put("1", str);
							jo7.put("2", CompIds.get(w));
							jo7.put("3", "");
							jo7.put("4", "");
							jo7.put("5", "");
							jo7.put("6", 7);
							forStat7.put(jo7);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					CompIds = findByLike(morfoLog.stem(wordsArr[q]));
					if(CompIds != null){
						for(w = 0; w < CompIds.size(); w++)
						{
							try {
								JSONObject jo7 = new JSONObject();
								jo7.put("1", str);
								jo7.put("2", CompIds.get(w));
								jo7.put("3", "");
								jo7.put("4", "");
								jo7.put("5", "");
								jo7.put("6", 7);
								forStat7.put(jo7);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			else if(q == 0 && wordsArr.length > 1)
			{
				// The first of several words seeds ALL_INFO; a null result means no company
				// matched it, and the method returns at once without sending statistics.
				CompIds = findByLikeAndCreateTempTable(morfoLog.stem(wordsArr[q]));
				if(CompIds == null){
					return null;
				}
			}
			else if(q > 0 && wordsArr.length > 1)
			{
				// Each later word is searched inside ALL_INFO, which holds only the companies that
				// matched the earlier words. For example, with words A and B, the result is the
				// companies matching stem(A) anywhere and stem(B) in an ALL_INFO column.
				CompIds = findIntoCreateTempTable(morfoLog.stem(wordsArr[q]));
				if(CompIds == null){
					return null;
				} else {
					createAllInfoTable(CompIds);
					// Statistics are built only after the last word, for the final narrowed list.
					if(q+1 == wordsArr.length)
					{
						for(w = 0; w < CompIds.size(); w++)
						{
							try {
								JSONObject jo7 = new JSONObject();
								jo7.put("1", str);
								jo7.put("2", CompIds.get(w));
								jo7.put("3", "");
								jo7.put("4", "");
								jo7.put("5", "");
								jo7.put("6", 7);
								forStat7.put(jo7);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		// Every path that reaches this point reports its statistics, even an empty array.
		mActivity.addSts7(forStat7);
		return CompIds;
	}

	/**
	 * Always collects the level-3 rubric name match on the whole word, then runs a substring
	 * cascade: rubric synonym, street, company synonym, company name and info, stopping at the
	 * first step with rows and adding its IDs. If the info step is also empty, the method returns
	 * null, whatever the first query found. The same ID can appear twice in the list.
	 */
	public ArrayList findByLikeFull(String word) {
		CompIds = new ArrayList<>();
		word = escapeSqlText(word);

		//find by name
		String getIdsBySynon = "SELECT can.ID_K FROM COMP_AND_NAME as can INNER JOIN NAME_AND_RUB as nar ON nar.ID = can.ID_R WHERE nar.LEVEL = 3 AND nar.NAME LIKE '"+ word +"' GROUP BY can.ID_K";

		// This query has no %, so it matches level-3 rubric names equal to the whole word.
		Cursor getCompIds = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		if (getCompIds.getCount() > 0 && getCompIds.moveToFirst()) {
			do {
				for (String str0Id: getCompIds.getColumnNames()) {
					CompIds.add(getCompIds.getString(getCompIds.getColumnIndex(str0Id)));
				}
			} while (getCompIds.moveToNext());
		}
		getCompIds.close();

		//find by rubric synonym
		getIdsBySynon = "SELECT can.ID_K FROM COMP_AND_NAME as can INNER JOIN NAME_AND_RUB as nar ON nar.ID = can.ID_R INNER JOIN SYNON_NAME sn ON sn.ID = nar.ID WHERE sn.NAME LIKE '%"+ word +"%' GROUP BY can.ID_K ORDER BY can.ID_K ASC";

		// From here on every pattern is '%word%', so each step matches anywhere in its column.
		Cursor getCompIds1 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		if (getCompIds1.getCount() > 0 && getCompIds1.moveToFirst()) {
			do {
				for (String str1id: getCompIds1.getColumnNames()) {
					CompIds.add(getCompIds1.getString(getCompIds1.getColumnIndex(str1id)));
				}
			} while (getCompIds1.moveToNext());
		} else {
			getCompIds1.close();

			//find by address
			getIdsBySynon = "SELECT ID FROM COMPANY WHERE STREET LIKE '%"+ word +"%' GROUP BY ID ORDER BY ID ASC";

			Cursor getCompIds2 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
			if (getCompIds2.getCount() > 0 && getCompIds2.moveToFirst()) {
				do {
					for (String str2id: getCompIds2.getColumnNames()) {
						CompIds.add(getCompIds2.getString(getCompIds2.getColumnIndex(str2id)));
					}
				} while (getCompIds2.moveToNext());
			}else {
				getCompIds2.close();

				//find by synonim company name
				getIdsBySynon = "SELECT ID FROM SYNON_COMPANY WHERE NAME LIKE '%"+ word +"%' GROUP BY ID ORDER BY ID ASC";

				Cursor getCompIds3 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
				Log.e("synon 1", "SELECT ID FROM SYNON_COMPANY WHERE NAME LIKE '%"+ word +"%' GROUP BY ID ORDER BY ID ASC");
				if (getCompIds3.getCount() > 0 && getCompIds3.moveToFirst()) {
					do {
						for (String str3id: getCompIds3.getColumnNames()) {
							CompIds.add(getCompIds3.getString(getCompIds3.getColumnIndex(str3id)));
						}
					} while (getCompIds3.moveToNext());
				}else {
					getCompIds3.close();

					//find by company name
					getIdsBySynon = "SELECT ID FROM COMPANY WHERE NAME LIKE '%"+ word +"%' GROUP BY ID ORDER BY ID ASC";

					Cursor getCompIds4 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
					if (getCompIds4.getCount() > 0 && getCompIds4.moveToFirst()) {
						do {
							for (String str4id: getCompIds4.getColumnNames()) {
								CompIds.add(getCompIds4.getString(getCompIds4.getColumnIndex(str4id)));
							}
						} while (getCompIds4.moveToNext());
					}else {
						getCompIds4.close();

						//find by info
						getIdsBySynon = "SELECT ID_K FROM COMP_AND_NAME WHERE INFO LIKE '%"+ word +"%' GROUP BY ID_K ORDER BY ID_K ASC";

						Cursor getCompIds5 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
						if (getCompIds5.getCount() > 0 && getCompIds5.moveToFirst()) {
							do {
								for (String str5id: getCompIds5.getColumnNames()) {
									CompIds.add(getCompIds5.getString(getCompIds5.getColumnIndex(str5id)));
								}
							} while (getCompIds5.moveToNext());
						} else {
							getCompIds5.close();
							// null here tells filterWords to retry with the stemmed word through
							// findByLike.
							return null;
						}
						getCompIds5.close();
					}
					getCompIds4.close();
				}
				getCompIds3.close();
			}
			getCompIds2.close();
		}
		getCompIds1.close();

		return CompIds;
	}

	/**
	 * Runs the same query chain and null rule as findByLikeFull; filterWords calls it with the
	 * stem of a single word after findByLikeFull returned null for the word as typed.
	 */
	public ArrayList findByLike(String word) {
		CompIds = new ArrayList<>();
		word = escapeSqlText(word);

		//find by name
		String getIdsBySynon = "SELECT can.ID_K FROM COMP_AND_NAME as can INNER JOIN NAME_AND_RUB as nar ON nar.ID = can.ID_R WHERE nar.LEVEL = 3 AND nar.NAME LIKE '"+ word +"' GROUP BY can.ID_K";

		Cursor getCompIds = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		if (getCompIds.getCount() > 0 && getCompIds.moveToFirst()) {
			do {
				for (String str0Id: getCompIds.getColumnNames()) {
					CompIds.add(getCompIds.getString(getCompIds.getColumnIndex(str0Id)));
				}
			} while (getCompIds.moveToNext());
		}
		getCompIds.close();

		//find by rubric synonym
		getIdsBySynon = "SELECT can.ID_K FROM COMP_AND_NAME as can INNER JOIN NAME_AND_RUB as nar ON nar.ID = can.ID_R INNER JOIN SYNON_NAME sn ON sn.ID = nar.ID WHERE sn.NAME LIKE '%"+ word +"%' GROUP BY can.ID_K ORDER BY can.ID_K ASC";

		Cursor getCompIds1 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		if (getCompIds1.getCount() > 0 && getCompIds1.moveToFirst()) {
			do {
				for (String str1id: getCompIds1.getColumnNames()) {
					CompIds.add(getCompIds1.getString(getCompIds1.getColumnIndex(str1id)));
				}
			} while (getCompIds1.moveToNext());
		} else {
			getCompIds1.close();

			//find by address
			getIdsBySynon = "SELECT ID FROM COMPANY WHERE STREET LIKE '%"+ word +"%' GROUP BY ID ORDER BY ID ASC";

			Cursor getCompIds2 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
			if (getCompIds2.getCount() > 0 && getCompIds2.moveToFirst()) {
				do {
					for (String str2id: getCompIds2.getColumnNames()) {
						CompIds.add(getCompIds2.getString(getCompIds2.getColumnIndex(str2id)));
					}
				} while (getCompIds2.moveToNext());
			}else {
				getCompIds2.close();

				//find by synonim company name
				getIdsBySynon = "SELECT ID FROM SYNON_COMPANY WHERE NAME LIKE '%"+ word +"%' GROUP BY ID ORDER BY ID ASC";

				Cursor getCompIds3 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
				Log.e("synon 2", "SELECT ID FROM SYNON_COMPANY WHERE NAME LIKE '%"+ word +"%' GROUP BY ID ORDER BY ID ASC");
				if (getCompIds3.getCount() > 0 && getCompIds3.moveToFirst()) {
					do {
						for (String str3id: getCompIds3.getColumnNames()) {
							CompIds.add(getCompIds3.getString(getCompIds3.getColumnIndex(str3id)));
						}
					} while (getCompIds3.moveToNext());
				}else {
					getCompIds3.close();

					//find by company name
					getIdsBySynon = "SELECT ID FROM COMPANY WHERE NAME LIKE '%"+ word +"%' GROUP BY ID ORDER BY ID ASC";

					Cursor getCompIds4 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
					if (getCompIds4.getCount() > 0 && getCompIds4.moveToFirst()) {
						do {
							for (String str4id: getCompIds4.getColumnNames()) {
								CompIds.add(getCompIds4.getString(getCompIds4.getColumnIndex(str4id)));
							}
						} while (getCompIds4.moveToNext());
					}else {
						getCompIds4.close();

						//find by info
						getIdsBySynon = "SELECT ID_K FROM COMP_AND_NAME WHERE INFO LIKE '%"+ word +"%' GROUP BY ID_K ORDER BY ID_K ASC";

						Cursor getCompIds5 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
						if (getCompIds5.getCount() > 0 && getCompIds5.moveToFirst()) {
							do {
								for (String str5id: getCompIds5.getColumnNames()) {
									CompIds.add(getCompIds5.getString(getCompIds5.getColumnIndex(str5id)));
								}
							} while (getCompIds5.moveToNext());
						} else {
							getCompIds5.close();
							return null;
						}
						getCompIds5.close();
					}
					getCompIds4.close();
				}
				getCompIds3.close();
			}
			getCompIds2.close();
		}
		getCompIds1.close();

		return CompIds;
	}

	/**
	 * Unlike the two finders above, this one runs all six lookups with no short-circuit and
	 * concatenates their IDs, so duplicates are possible. If anything was found, it builds
	 * ALL_INFO from those IDs for the later words in filterWords; otherwise it returns null.
	 */
	public ArrayList findByLikeAndCreateTempTable(String word) {
		CompIds = new ArrayList<>();
		word = escapeSqlText(word);

		//find by name
		String getIdsBySynon = "SELECT can.ID_K FROM COMP_AND_NAME as can INNER JOIN NAME_AND_RUB as nar ON nar.ID = can.ID_R WHERE nar.LEVEL = 3 AND nar.NAME LIKE '%"+ word +"%' GROUP BY can.ID_K";

		// Even the level-3 rubric name is matched as a substring here, so the seed set is as wide
		// as possible before later words narrow it.
		Cursor getCompIds = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		if (getCompIds.getCount() > 0 && getCompIds.moveToFirst()) {
			do {
				for (String str0Id: getCompIds.getColumnNames()) {
					CompIds.add(getCompIds.getString(getCompIds.getColumnIndex(str0Id)));
				}
			} while (getCompIds.moveToNext());
		}
		getCompIds.close();

		//find by rubric synonym
		getIdsBySynon = "SELECT can.ID_K FROM COMP_AND_NAME as can INNER JOIN NAME_AND_RUB as nar ON nar.ID = can.ID_R INNER JOIN SYNON_NAME sn ON sn.ID = nar.ID WHERE sn.NAME LIKE '%"+ word +"%' GROUP BY can.ID_K ORDER BY can.ID_K ASC";

		Cursor getCompIds1 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		if (getCompIds1.getCount() > 0 && getCompIds1.moveToFirst()) {
			do {
				for (String str1id: getCompIds1.getColumnNames()) {
					CompIds.add(getCompIds1.getString(getCompIds1.getColumnIndex(str1id)));
				}
			} while (getCompIds1.moveToNext());
		}
		getCompIds1.close();

		//find by address
		getIdsBySynon = "SELECT ID FROM COMPANY WHERE STREET LIKE '%"+ word +"%' GROUP BY ID ORDER BY ID ASC";

		Cursor getCompIds2 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		if (getCompIds2.getCount() > 0 && getCompIds2.moveToFirst()) {
			do {
				for (String str2id: getCompIds2.getColumnNames()) {
					CompIds.add(getCompIds2.getString(getCompIds2.getColumnIndex(str2id)));
				}
			} while (getCompIds2.moveToNext());
		}
		getCompIds2.close();

		//find by synonim company name
		getIdsBySynon = "SELECT ID FROM SYNON_COMPANY WHERE NAME LIKE '%"+ word +"%' GROUP BY ID ORDER BY ID ASC";
		Cursor getCompIds3 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		Log.e("synon 3", "SELECT ID FROM SYNON_COMPANY WHERE NAME LIKE '%"+ word +"%' GROUP BY ID ORDER BY ID ASC");
		if (getCompIds3.getCount() > 0 && getCompIds3.moveToFirst()) {
			do {
				for (String str3id: getCompIds3.getColumnNames()) {
					CompIds.add(getCompIds3.getString(getCompIds3.getColumnIndex(str3id)));
				}
			} while (getCompIds3.moveToNext());
		}
		getCompIds3.close();

		//find by company name
		getIdsBySynon = "SELECT ID FROM COMPANY WHERE NAME LIKE '%"+ word +"%' GROUP BY ID ORDER BY ID ASC";
		Cursor getCompIds4 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		if (getCompIds4.getCount() > 0 && getCompIds4.moveToFirst()) {
			do {
				for (String str4id: getCompIds4.getColumnNames()) {

					CompIds.add(getCompIds4.getString(getCompIds4.getColumnIndex(str4id)));
				}
			} while (getCompIds4.moveToNext());
		}
		getCompIds4.close();

		//find by info
		getIdsBySynon = "SELECT ID_K FROM COMP_AND_NAME WHERE INFO LIKE '%"+ word +"%' GROUP BY ID_K ORDER BY ID_K ASC";

		Cursor getCompIds5 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		if (getCompIds5.getCount() > 0 && getCompIds5.moveToFirst()) {
			do {
				for (String str5id: getCompIds5.getColumnNames()) {
					CompIds.add(getCompIds5.getString(getCompIds5.getColumnIndex(str5id)));
				}
			} while (getCompIds5.moveToNext());
		}
		getCompIds5.close();

		// ALL_INFO is rebuilt only when IDs were found; with no match the old table remains, and
		// the caller stops on null.
		if(CompIds.size() > 0){
			createAllInfoTable(CompIds);
			return CompIds;
		} else {
			return null;
		}
	}

	/**
	 * Searches one stemmed word across six ALL_INFO columns and combines the hits. This needs
	 * ALL_INFO from an earlier createAllInfoTable call. When something matches, it rebuilds
	 * ALL_INFO from these IDs, so the next word searches a smaller set.
	 */
	public ArrayList findIntoCreateTempTable(String str) {
		CompIds = new ArrayList<>();
		str = escapeSqlText(str);

		// The read handle is fetched again from the helper just before reading the temp table that
		// createAllInfoTable wrote.
		dbSQlite = dbClass.getReadableDatabase();

		String getIdsBySynon = "";

		getIdsBySynon = "SELECT ID FROM ALL_INFO WHERE NAR_NAME LIKE '%"+ str +"%' GROUP BY ID ORDER BY ID ASC";
		Cursor getCompIds1 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		if (getCompIds1.getCount() > 0 && getCompIds1.moveToFirst()) {
			do {
				for (String str1Id: getCompIds1.getColumnNames()) {
					CompIds.add(getCompIds1.getString(getCompIds1.getColumnIndex(str1Id)));
				}
			} while (getCompIds1.moveToNext());
		}
		getCompIds1.close();

		getIdsBySynon = "SELECT ID FROM ALL_INFO WHERE SN_NAME LIKE '%"+ str +"%' GROUP BY ID ORDER BY ID ASC";
		getCompIds1 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		if (getCompIds1.getCount() > 0 && getCompIds1.moveToFirst()) {
			do {
				for (String str2Id: getCompIds1.getColumnNames()) {
					CompIds.add(getCompIds1.getString(getCompIds1.getColumnIndex(str2Id)));
				}
			} while (getCompIds1.moveToNext());
		}
		getCompIds1.close();


		getIdsBySynon = "SELECT ID FROM ALL_INFO WHERE STREET LIKE '%"+ str +"%' GROUP BY ID ORDER BY ID ASC";
		getCompIds1 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		if (getCompIds1.getCount() > 0 && getCompIds1.moveToFirst()) {
			do {
				for (String str3Id: getCompIds1.getColumnNames()) {
					CompIds.add(getCompIds1.getString(getCompIds1.getColumnIndex(str3Id)));
				}
			} while (getCompIds1.moveToNext());
		}
		getCompIds1.close();

		getIdsBySynon = "SELECT ID FROM ALL_INFO WHERE SC_NAME LIKE '%"+ str +"%' GROUP BY ID ORDER BY ID ASC";
		getCompIds1 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		if (getCompIds1.getCount() > 0 && getCompIds1.moveToFirst()) {
			do {
				for (String str4Id: getCompIds1.getColumnNames()) {
					CompIds.add(getCompIds1.getString(getCompIds1.getColumnIndex(str4Id)));
				}
			} while (getCompIds1.moveToNext());
		}
		getCompIds1.close();


		getIdsBySynon = "SELECT ID FROM ALL_INFO WHERE NAME LIKE '%"+ str +"%' GROUP BY ID ORDER BY ID ASC";
		getCompIds1 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		if (getCompIds1.getCount() > 0 && getCompIds1.moveToFirst()) {
			do {
				for (String str5Id: getCompIds1.getColumnNames()) {
					CompIds.add(getCompIds1.getString(getCompIds1.getColumnIndex(str5Id)));
				}
			} while (getCompIds1.moveToNext());
		}
		getCompIds1.close();

		getIdsBySynon = "SELECT ID FROM ALL_INFO WHERE CAN_INFO LIKE '%"+ str +"%' GROUP BY ID ORDER BY ID ASC";
		getCompIds1 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		if (getCompIds1.getCount() > 0 && getCompIds1.moveToFirst()) {
			do {
				for (String str6Id: getCompIds1.getColumnNames()) {
					CompIds.add(getCompIds1.getString(getCompIds1.getColumnIndex(str6Id)));
				}
			} while (getCompIds1.moveToNext());
		}
		getCompIds1.close();

		// An empty combined list returns null, and filterWords returns null at once.
		if(CompIds.size() > 0){
			createAllInfoTable(CompIds);
			return CompIds;
		} else {
			return null;
		}
	}

	/**
	 * Replaces the temp table ALL_INFO with one row per combination of company, company synonym,
	 * rubric link, rubric and rubric synonym for the given IDs. The joins are INNER, so a company
	 * missing any of those rows is absent from the table and cannot match later words. ids should
	 * be non-empty.
	 */
	public void createAllInfoTable(ArrayList ids) {
		dbSQLiteWr = dbClass.getWritableDatabase();

		// Dropping first lets the table be rebuilt for every word, since CREATE TABLE would fail
		// if ALL_INFO already existed.
		dbSQLiteWr.execSQL("DROP TABLE IF EXISTS ALL_INFO");

		// The columns are renamed to SC_NAME, CAN_INFO, NAR_NAME and SN_NAME so that
		// findIntoCreateTempTable can query each source by its own column.
		String query = "CREATE TEMP TABLE ALL_INFO AS SELECT cp.ID, cp.STREET, cp.NAME, sc.NAME as SC_NAME, can.INFO as CAN_INFO, nar.NAME as NAR_NAME, nar.LEVEL, sn.NAME as SN_NAME FROM COMPANY as cp INNER JOIN SYNON_COMPANY as sc ON sc.ID = cp.ID INNER JOIN COMP_AND_NAME as can ON can.ID_K = cp.ID INNER JOIN NAME_AND_RUB as nar ON nar.ID = can.ID_R INNER JOIN SYNON_NAME as sn ON sn.ID = nar.ID WHERE cp.ID IN ("+convertArrToStr(ids)+")";
		dbSQLiteWr.execSQL(query);

		Log.v("all info", query);
	}

	/**
	 * Joins elements with commas for an IN list; for example ["12","7","30"] gives "12,7,30", and
	 * an empty list gives "".
	 */
	public String convertArrToStr(ArrayList ids) {
		Log.v("convert arr to str","--> "+ids);
		String str = "";
		for (int q = 0; q < ids.size(); q++) {
			str = str.concat(ids.get(q)+",");
		}
		if(str.length() > 0){
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * Doubles single quotes so the value can sit inside a '...' SQL literal, so "O'Neil" becomes
	 * "O''Neil"; null is returned unchanged.
	 */
	private String escapeSqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Turns text into a comma-separated word list. Brackets, slashes, quotes, the listed short
	 * Russian words when surrounded by spaces, " прочее" and "т.д." become spaces, and then every
	 * space becomes a comma. For example, "Кафе (центр)" gives "Кафе центр " and then
	 * "Кафе,центр,"; split drops the trailing empty element.
	 */
	public String str_replace(String word) {
		// Joins ", " into "," before the list below is applied, so a comma followed by a space
		// does not turn into an extra empty word.
		String finished = word.replace(", ", ",");

		String[] strar_text = { ", ", " (", ") ", " ( ", " ) ", "(", ")", " /", "/ ", " \"", "\" ", "\"", " без ", " в ", " и ", " до ", " для ", " за ", " из ", " к ", " на ", " над ", " о ", " об ", " от ", " по ", " под ", " пред ", " при ", " про ", " с ", " у ", " через ", " прочее", "т.д."};
		for (int i = 0; i < strar_text.length; i++) {
			finished = finished.replace(strar_text[i], " ");
		}
		// A word at the very start or end of the text has no space on one side, so it is not
		// removed; "в центре" gives "в,центре". Double spaces give empty words, whose pattern '%%'
		// matches every non-null value.
		return finished.replace(" ", ",");
	}

	/**
	 * Builds a WHERE fragment that ANDs one LIKE per stemmed word; for words [a, b] on NAME it
	 * gives " NAME LIKE '%stem(a)%' AND NAME LIKE '%stem(b)%'". sqlEscapeString quotes each
	 * pattern and doubles any single quotes inside it.
	 */
	public String checkClarify(String[] words, String row) {
		String finStam = "";

		int q;

		if(words.length == 1)
		{
			// The single-word branch produces the same text as the first pass of the loop.
			finStam = " "+row+" LIKE " + DatabaseUtils.sqlEscapeString("%" + morfoLog.stem(words[0]) + "%");
		} else {
			for (q = 0; q < words.length; q++) {
				if(q == 0){
					finStam = " "+row+" LIKE " + DatabaseUtils.sqlEscapeString("%" + morfoLog.stem(words[q]) + "%");
				} else {
					finStam = finStam.concat(" AND "+row+" LIKE " + DatabaseUtils.sqlEscapeString("%" + morfoLog.stem(words[q]) + "%"));
				}
			}
		}
		return finStam;
	}

	/**
	 * Same fragment as checkClarify, except that a single word is used as typed instead of
	 * stemmed. Callers try this first and fall back to checkClarify, so only single-word queries
	 * differ between the two passes.
	 */
	public String checkClarify2(String[] words, String row) {
		String finStam = "";

		int q;

		if(words.length == 1)
		{
			// Only this one-word case uses the raw word; with two or more words every word is
			// stemmed, as in checkClarify.
			finStam = " "+row+" LIKE " + DatabaseUtils.sqlEscapeString("%" + words[0] + "%");
		} else {
			for (q = 0; q < words.length; q++) {
				if(q == 0){
					finStam = " "+row+" LIKE " + DatabaseUtils.sqlEscapeString("%" + morfoLog.stem(words[q]) + "%");
				} else {
					finStam = finStam.concat(" AND "+row+" LIKE " + DatabaseUtils.sqlEscapeString("%" + morfoLog.stem(words[q]) + "%"));
				}
			}
		}
		return finStam;
	}


	/**
	 * Builds a GET URL from params and downloads it. Values are URL-encoded as UTF-8 and a null
	 * value becomes empty, while keys are added unencoded. The parameter order follows HashMap
	 * iteration. For example, {"q": "a b"} gives src_url + "?q=a+b", and an empty map gives
	 * src_url + "?".
	 */
	public String get(String src_url, HashMap<String, String> params) {
		String param = "";
		for (String key : params.keySet()) {
			// An ampersand goes before every parameter except the first, so the string never
			// starts with "&".
			if (param.length() != 0) param += "&";
			param += key + "=";
			try {
				String p = params.get(key);
				if (p==null) p = "";
				param += URLEncoder.encode(p, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		// The '?' is added without checking whether src_url already contains one.
		return downloadContent(src_url + '?' + param);
	}

	/**
	 * Downloads a URL and returns the whole body decoded as UTF-8. It returns "" for a null or
	 * empty URL and null when anything throws, for example a malformed URL, a timeout or an HTTP
	 * error status.
	 */
	public String downloadContent(String src_url) {
		String result = null;
		InputStream is = null;
		if(src_url != null && src_url.length() > 0) {
			try {

				URL url = new URL(src_url);
				Log.v("url download", "--> "+url);
				URLConnection ucon = url.openConnection();

				// The read timeout limits each blocking read and the connect timeout limits
				// connection setup; either one expiring throws into the catch block, which returns
				// null.
				ucon.setReadTimeout(10000); // 10 seconds timeout
				ucon.setConnectTimeout(30000); // 30 seconds timeout

				is = ucon.getInputStream();
				BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] buff = new byte[1024 * 5];
				int len = 0;
				while ((len = inStream.read(buff)) != -1) {
					baos.write(buff, 0, len);
				}
				String response = baos.toString("UTF-8"); // decode as UTF-8 for cyrillic text
				if (response != null) {
					result = response;
				}
				inStream.close();

			} catch (Exception e) {

				// After a failure, the raw stream is closed if it was opened, and result stays
				// null.
				Log.e("Mytag", "Some error url :" + src_url + e);
				try {
					if (is != null) is.close();
				} catch (Exception ignored) {
				}
			}
		} else result = "";
		// A successful read returns the decoded body, which may be an empty string for an empty
		// response.
		return result;
	}

	/**
	 * Logs one company-synonym row per ID, in NAME order, as "ID------NAME"; nothing is returned
	 * or stored.
	 */
	public void getCS() {
		String getIdsBySynon = "SELECT * FROM SYNON_COMPANY GROUP BY ID ORDER BY NAME ASC";
		Cursor getCompIds1 = dbSQlite.rawQuery(getIdsBySynon, new String[] { });
		if (getCompIds1.getCount() > 0 && getCompIds1.moveToFirst()) {
			do {
				Log.e("COMP_SYNON", ""+getCompIds1.getString(getCompIds1.getColumnIndex("ID"))+"------"+getCompIds1.getString(getCompIds1.getColumnIndex("NAME")));
			} while (getCompIds1.moveToNext());
		}
		getCompIds1.close();
	}
}
