/*
 * Stores favorite entries as JSON objects in one JSON array string under the key "favorite" in a
 * private preferences file. A single instance is built eagerly, and init must run with a context
 * before any other call, since every method reads sPref. Adding appends to the parsed array, while
 * lookup and removal compare each entry's "id". Each write rewrites the whole string with a
 * synchronous commit.
 */
package kz.quavenex.app1406.singletones;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * класс, который используем для сохранения
 * избранного приложения
 * */
public class FavoritePrefSingletone {
    private static final FavoritePrefSingletone instance;
    //инициализируем поля для SharedPreferences
    private SharedPreferences sPref;
    private SharedPreferences.Editor ePref;

    static {
        instance = new FavoritePrefSingletone();
    }

    private FavoritePrefSingletone() {    }

    public void init(Context context) {
        if(sPref == null) {
            //инициализируем sPref
        	sPref = context.getSharedPreferences("kz.quavenex.app1406.sp.favorites",	Context.MODE_PRIVATE);
        }
    }

    public static FavoritePrefSingletone getInstance() {
        return instance;
    }
    //добавляем значение в preferences
    public void setPreferences(JSONObject jo) {
    	JSONArray ja;
    	// There is no check for an existing id, so adding the same entry twice stores it twice.
    	if(getPreferencesStr() != null){
        ja = getPreferencesStr();
        ja.put(jo);}
    	else
    		{ja = new JSONArray(); ja.put(jo);}
    	Log.e("put favorite", ja.toString());
        ePref = sPref.edit();
        ePref.putString("favorite", ja.toString());
        ePref.commit();
    }
    //получаем список избранного
    public JSONArray getPreferencesStr() {
    	JSONArray val = null;
    	
    	// With no stored key, getString gives "", which JSONArray cannot parse, so this returns
    	// null until the first favorite is written.
    	try {val =  new JSONArray(sPref.getString("favorite", ""));} 
    	catch (JSONException e) 
    		{e.printStackTrace();}
    	
        return val;
    }
    //проверяем, есть ли в избранном запись с таким id
    public Boolean checkSPref(String k) {
    	JSONArray val = getPreferencesStr();
    	if(val!=null){
    		for (int q=0;q<val.length();q++){
    			if (val.optJSONObject(q).optString("id").equals(k))
    				return true;}}
    	return false;    	
    }
    //удаляем из избранного запись с таким id
    public void removeComp(String id) {
    	JSONArray val = new JSONArray();
    	JSONArray getComp = getPreferencesStr();
    	if(getComp!=null){
    		for (int q=0;q<getComp.length();q++){
    			// Every entry with a matching id is dropped, duplicates included; with nothing
    			// stored, this writes "[]".
    			if (!(getComp.optJSONObject(q).optString("id").equals(id)))
    				val.put(getComp.optJSONObject(q));}}
    	
    	ePref = sPref.edit();
        ePref.putString("favorite", val.toString());
        ePref.commit();
    }
    //очищаем Preferences
    public void clearPreferences(){
        // clear() wipes the whole favorites file, not just the "favorite" key.
        sPref.edit().clear().commit();
    }
}
