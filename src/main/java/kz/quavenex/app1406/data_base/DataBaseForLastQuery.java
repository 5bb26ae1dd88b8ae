/*
 * Holds a last_query table of autoincrement ids and text names in its own "db_last_query"
 * database. onCreate builds the table the first time the file is opened, and onUpgrade leaves it
 * unchanged.
 */
package kz.quavenex.app1406.data_base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

	public class DataBaseForLastQuery extends SQLiteOpenHelper{
		
		public DataBaseForLastQuery(Context context) {super(context,"db_last_query",null,1);}
		
		@Override
	    public void onCreate(SQLiteDatabase db) {db.execSQL("CREATE TABLE last_query (id integer primary key autoincrement, name text);");}

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVers, int newVers) {}

}
