/*
 * Sets up a prebuilt SQLite database copied from the app's assets and builds a flattened search
 * table from it. createDataBase checks the helper's file for a COMPANY table and, if it is
 * missing, copies the asset over that file and adds indexes. createPentagonTable must run before
 * replaceAlphabet, which rewrites the table that createPentagonTable creates. close() releases
 * both the helper's own connection and the separate read-only one opened by openDataBase.
 */
package kz.quavenex.app1406.data_base;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kz.quavenex.app1406.MainActivity;

public class DataBaseCl extends SQLiteOpenHelper {
	 
    public String Ident="";

    private SQLiteDatabase myDataBase;

    private final Context mContext;
    
    public MainActivity mActivity;
    public SQLiteDatabase SQLD; 

    private int DB_VERSION_As = 1, DB_VERSION_Al=1, DB_VERSION_Pav = 1;
    private String DB_NAME = "",DB_NAME_Al="7588",DB_NAME_Pav="7593";
    
    /**
     * curDB is both the database file name and, with ".sqlite" appended, the name of the asset
     * that gets copied in.
     */
    public DataBaseCl(Context context,MainActivity mAct, String curDB, int version) {super(context, curDB, null, version); DB_NAME = curDB; mContext = context; mActivity = mAct;}
    
     public void createDataBase() throws IOException{
        
    	   // Opening the helper's database creates an empty file when none exists, because
    	   // onCreate adds no tables, so a missing COMPANY table is what signals that the copy is
    	   // needed.
    	   boolean dbExist = checkDB();
           if(dbExist){
               Log.v("baza est","est");
           }else{
        	   Log.v("baza est","net");
               // Creating the file through the helper before copying makes sure the databases
               // directory exists for the FileOutputStream. The helper's connection is closed so
               // that the copy is opened afresh.
               this.getReadableDatabase();
               this.close();
               // An IOException from the copy comes back out as an Error, not as the declared
               // IOException.
               try {copyDataBase();} 
               catch (IOException e) {throw new Error("Error copying database");} }
     }
    
	private boolean checkDB() {
        Cursor cursorM = this.getReadableDatabase().rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'COMPANY'", null);
            if (cursorM!=null){
            // Zero rows means COMPANY is absent; a null cursor counts as present.
            if (cursorM.getCount()<=0){ cursorM.close(); boolean db_ok = false; Log.v("db check","4");return db_ok;}
            	else { cursorM.close(); return true; }
        }
        else return true; }
    
    public Boolean checkDataBase(){ 
    	File dbFile = new File(mActivity.DB_PATH);
    	return dbFile.exists();
    }

    public void setIndexes(SQLiteDatabase db){
    	// IF NOT EXISTS lets these statements run again without failing.
    	String RawIndx = "CREATE INDEX IF NOT EXISTS COMP_INDX ON COMPANY (ID, NAME, STREET)";//company
    	db.execSQL(RawIndx);
    	RawIndx = "CREATE INDEX IF NOT EXISTS SC_INDX ON SYNON_COMPANY (NAME)";//sync_comp
    	db.execSQL(RawIndx);
    	RawIndx = "CREATE INDEX IF NOT EXISTS CAN_INDX ON COMP_AND_NAME (ID_K, INFO)";//comp_name
    	db.execSQL(RawIndx);
    	RawIndx = "CREATE INDEX IF NOT EXISTS NAR_INDX ON NAME_AND_RUB (NAME, LEVEL)";//name_rub
    	db.execSQL(RawIndx);
    	RawIndx = "CREATE INDEX IF NOT EXISTS SN_INDX ON SYNON_NAME (NAME)";//sync_name
    	db.execSQL(RawIndx);
    	}
    public void createPentagonTable(){
    	 
     SQLD = this.getWritableDatabase();
     // Inner joins keep only companies that match in all four other tables, with one row per
     // combination: two SYNON_COMPANY rows and three COMP_AND_NAME rows, each with one match
     // further on, give six rows. IF NOT EXISTS keeps an existing table as it is, without
     // refreshing it from the sources.
     String RawQuery = "CREATE TABLE IF NOT EXISTS ALL_INFO_STAT AS "+
							"SELECT cp.ID, cp.STREET, cp.NAME, LOWER(sc.NAME) as SC_NAME, can.INFO as CAN_INFO, " +
							"nar.NAME as NAR_NAME, nar.LEVEL, sn.NAME as SN_NAME FROM "+
	              				"COMPANY as cp"+
	              					" INNER JOIN "+
	              				"SYNON_COMPANY as sc"+
	              					" ON "+
	              			  "sc.ID = cp.ID"+
	              					" INNER JOIN "+
	              				"COMP_AND_NAME as can"+
	              					" ON "+
	              			  "can.ID_K = cp.ID"+
	              					" INNER JOIN "+
	              				"NAME_AND_RUB as nar"+
	              					" ON "+
	              			                "nar.ID = can.ID_R"+
	              					" INNER JOIN "+
	              			  "SYNON_NAME as sn"+
	              			  					" ON "+
	              							"sn.ID = nar.ID" ;  
     
     SQLD.execSQL(RawQuery);
     RawQuery = "SELECT name FROM sqlite_master WHERE name='ALL_INFO_STAT'";
     Cursor CurEx = SQLD.rawQuery(RawQuery, new String[]{});
     CurEx.close();
     
     // Closing SQLD closes the helper's connection; the next getWritableDatabase opens a new one.
     SQLD.close();
    }
    public void replaceAlphabet(){ SQLD = this.getWritableDatabase();
     String[] rus = new String[]{"А","Б","В","Г","Д","Е","Ё","Ж","З","И","Й","К","Л","М","Н","О","П","Р","С","Т","У","Ф","Х","Ц","Ч","Ш","Щ","Э","Ю","Я"};
     String[] rus_lower = new String[]{"а","б","в","г","д","е","ё","ж","з","и","й","к","л","м","н","о","п","р","с","т","у","ф","х","ц","ч","ш","щ","э","ю","я"};
     String[] colms = new String[]{"STREET","NAME","SC_NAME","CAN_INFO","NAR_NAME","SN_NAME"};
     	for (int c=0;c<colms.length;c++){
		 for (int a=0;a<rus.length;a++){
			 // Runs 6 × 30 = 180 UPDATEs, each swapping one listed capital for its lowercase form,
			 // e.g. replacing М turns "Мир" into "мир". SQLite's built-in LOWER folds only ASCII
			 // letters, so on its own it leaves Cyrillic unchanged.
			 String RawQuery = "UPDATE ALL_INFO_STAT SET "+colms[c]+" = replace("+colms[c]+", '"+rus[a]+"', '"+rus_lower[a]+"')";
			 SQLD.execSQL(RawQuery);
			 Log.v("update replace", "UPDATE ALL_INFO_STAT SET "+colms[c]+" = replace("+colms[c]+", '"+rus[a]+"', '"+rus_lower[a]+"')");
		 }
     }
     SQLD.close();
    }

    private void copyDataBase() throws IOException{

        //Open your local db as the input stream
        InputStream myInput = mContext.getAssets().open(DB_NAME+".sqlite");
        
        Log.v("copy database","copy copy");
        //   Path to the just created empty db
        String outFileName = mContext.getDatabasePath(DB_NAME).getPath();
        Log.v("copy database",outFileName);
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Reads in 1024-byte chunks until read returns -1 at the end of the asset.
        while ((length = myInput.read(buffer))>0){
        	Log.v("copy database","-->"+length);
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
        // Indexes are added only after the copy, on a freshly opened connection, so they go into
        // the copied data.
        SQLD = this.getWritableDatabase();
        setIndexes(SQLD);
    }
 
    public void openDataBase() throws SQLException{
    	// This connection bypasses the helper and stays in myDataBase until close().
    	myDataBase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
	public synchronized void close() {
            if(myDataBase != null)
                myDataBase.close();
            super.close();
	}

	/**
	 * Empty because the tables come from the copied asset.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		
	}




	/**
	 * Empty, so a version change keeps the existing file and its data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		
	}
}
