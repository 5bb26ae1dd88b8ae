/*
 * Creates a statistics table in a database file named by the caller, logging SQLite's maximum size
 * when the file is first created. Version changes do nothing.
 */
package kz.quavenex.app1406.data_base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

	public class DataBaseStatistic extends SQLiteOpenHelper{
		
		public DataBaseStatistic(Context context, String db_name) {super(context,db_name,null,1);}
		
		@Override
	    public void onCreate(SQLiteDatabase db) { Log.d("db max size", "->"+db.getMaximumSize());
			// Rows inserted without a date get the local date and time of insertion.
			db.execSQL("CREATE TABLE statistics (id integer primary key autoincrement,id_k text, id_r text, name_k text, name_r text, name text, quantity integer, type integer, city integer, date DATE DEFAULT (datetime('now','localtime')));");}

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVers, int newVers) {}

}
