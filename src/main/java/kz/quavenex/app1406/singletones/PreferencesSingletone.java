package kz.quavenex.app1406.singletones;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * класс, который используем для сохранения
 * preferences приложения
 * */
public class PreferencesSingletone {
    /**
     * Eager single instance for general app settings; init must be called before use.
     */
    private static final PreferencesSingletone instance;
    //инициализируем поля для SharedPreferences
    private SharedPreferences sPref;
    private SharedPreferences.Editor ePref;

    static {
        instance = new PreferencesSingletone();
    }

    private PreferencesSingletone() {    }

    public void init(Context context) {
        if(sPref == null) {
            //инициализируем sPref
        	sPref = context.getSharedPreferences("kz.quavenex.app1406.sp",	Context.MODE_PRIVATE);
        }
    }

    public static PreferencesSingletone getInstance() {
        return instance;
    }
    //добавляем значение в preferences
    public void setPreferences(String k, Boolean v) {
        ePref = sPref.edit();
        ePref.putBoolean(k, v);
        ePref.commit();
    }
    //добавляем значение в preferences
    public void setPreferences(String k, String v) {
        ePref = sPref.edit();
        ePref.putString(k, v);
        ePref.commit();
    }
    //добавляем значение в preferences
    public void setPreferences(String k, Integer v) { 
        ePref = sPref.edit();
        ePref.putInt(k, v);
        ePref.commit();
    }
    //получаем значение по ключу String
    public String getPreferencesStr(String k) {
    	// A missing key comes back as "", never null.
    	String val;
    	val =  sPref.getString(k, "");
    	if (val.equals("")) val = "";
        return val;
    }
    //получаем значение по ключу Integer
    public Integer getPreferencesInt(String k) {
    	int val;
    	val =  sPref.getInt(k, 0);
        return val;
    }
    //получаем значение по ключу Boolean
    public Boolean getPreferencesBool(String k) {
    	Boolean val;
    	val =  sPref.getBoolean(k, true);
        return val;
    }
    //очищаем Preferences
    public void clearPreferences(){
        sPref.edit().clear().commit();
    }
}
