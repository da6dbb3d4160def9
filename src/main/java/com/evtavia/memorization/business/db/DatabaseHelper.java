/*
 * Provides access to a prebuilt SQLite file shipped in the app's assets. createDataBase copies the
 * file into the app's databases folder when it cannot be opened there, and openDataBase then opens
 * it read-write into the shared handle myDataBase. The query methods read surah, quarter, glyph
 * and bookmark tables through that one handle and do not open it themselves, so openDataBase must
 * have succeeded first; only insertQuarters and addBookmark reopen it on their own. getAyahsOfPage
 * combines the glyph queries into QuranAyah objects whose lines carry bounding boxes taken from
 * the minimum and maximum glyph coordinates.
 */
package com.evtavia.memorization.business.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Rect;

import com.evtavia.memorization.business.models.QuranAyah;
import com.evtavia.memorization.business.models.QuranBookMark;
import com.evtavia.memorization.business.models.QuranLine;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * onCreate and onUpgrade are empty, so the schema comes only from the copied asset; the helper
 * base class is used here for getReadableDatabase and close.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	// path to your database
	String DB_PATH=null;


	// db name
	private static String DB_NAME = "ayahinfo";

	/**
	 * Shared handle used by every query; it is replaced by openDataBase, insertQuarters and
	 * addBookmark, and set to null by close and closeDataBase.
	 */
	private SQLiteDatabase myDataBase;

	private final Context myContext;

	/**
	 * Full file path, the same value openDataBase builds in a local variable.
	 */
	private String myPath;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DatabaseHelper(Context context) {

		// Version 1 with no cursor factory; because onCreate is empty, the helper never builds
		// tables itself.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		// getParent gives the databases folder without a trailing separator, so the "/" is needed
		// before DB_NAME is appended.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		myPath =DB_PATH + DB_NAME;

	}

	/**
	 * Returns false while no handle has been opened or after closeDataBase has cleared it.
	 */
	public boolean isOpened() {
		boolean result = false;
		if (myDataBase != null) {
			result = myDataBase.isOpen();
		}

		return result;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		// A file that is missing or cannot be opened counts as absent, so it is overwritten by the
		// asset copy.
		boolean dbExist = checkDataBase();
		
		if (!dbExist) {

			//By calling this method and empty database will be created
			//into the default system path
			//of your application so we are gonna be able to overwrite that
			//database with our database.
			// Do this by using getReadableDatabase then use copyDataBase
			getReadableDatabase();
			
			// A copy failure is rethrown as Error, which is unchecked and is not caught by
			// handlers that catch only Exception.
			try {
				copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	
	public boolean checkDataBase() {
	    SQLiteDatabase checkDB = null;

	    try {
			// Opened read-only only to test that the file exists and is readable; any
			// SQLiteException leaves checkDB null.
			checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,
				null,
				SQLiteDatabase.OPEN_READONLY);
	    }
	    catch(SQLiteException e) {
	      
	    }

	    if(checkDB != null) {
	    	checkDB.close();
	    }

	    // True exactly when the open above succeeded.
	    return checkDB == null ? false : true;
	}
	
	
	/**
	 * Copies your database from the local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {

		//Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		// Same path that getReadableDatabase just created, so the empty file is replaced byte for
		// byte.
		String outFileName = DB_PATH +DB_NAME ;

		//Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop; a 2500-byte asset is written in
		// chunks of 1024, 1024 and 452.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * Derives juz, hezb and quarter from the array index: 16 entries per juz, 4 per hezb, and the
	 * quarter cycles 1 to 4. For example, i = 21 gives juz 2, hezb 6, quarter 2.
	 */
	public void insertQuarters(String[] ayahArray) {
		// The current handle is closed before it is replaced, so the old connection is not left
		// open.
		if (myDataBase != null && myDataBase.isOpen()) myDataBase.close();
		myDataBase = SQLiteDatabase.openDatabase(
				myPath, null,
				SQLiteDatabase.OPEN_READWRITE);
		
		for(int i=0; i<ayahArray.length; i++){
			ContentValues value = new ContentValues();
			value.put("ayah", ayahArray[i]);
			value.put("juz", i/16+1);
			value.put("hezb", i/4+1);
			value.put("quarter", i%4+1);
			
			myDataBase.insert("quarters", null, value);
			
		}
	}

	/**
	 * Any existing handle is closed and cleared first. If the open then fails, the exception is
	 * swallowed and myDataBase stays null, so later queries throw NullPointerException.
	 */
	public void openDataBase() throws SQLException {

		//Open the database
		String myPath = DB_PATH + DB_NAME;

		if(myDataBase != null){
			if (myDataBase.isOpen()) {
				myDataBase.close();
			}

			myDataBase = null;

		}

		try{	
			myDataBase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		}
		catch(Exception exp){

		}

	}

	/**
	 * Releases this class's own handle, then lets the base class close the connection it opened
	 * through getReadableDatabase.
	 */
	@Override
	public void close() {
		try {
			if(myDataBase != null){
				if (myDataBase.isOpen()) {
					myDataBase.close();
				}

				myDataBase = null;
			}
		} catch (Exception e) {

		}

		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Returns an open cursor over every surah row; the caller must close it.
	 */
	public Cursor getSurahDetails()
 	{
		Cursor c =   myDataBase.rawQuery("SELECT * FROM tbSura",null); 
 		return c;	
 	} 
	
	public Cursor getAyatOfSura(int suraId)
 	{
 		Cursor c =   myDataBase.rawQuery("SELECT NoOfAyas FROM tbSura where SuraId='"+suraId+"'",null);
 		return c;	
 	} 
 	
	/**
	 * Returns an open cursor over all bookmark rows; the caller must close it.
	 */
	public Cursor getBookmarks()
 	{
 		Cursor c =   myDataBase.rawQuery("SELECT * FROM tbbookmark",null);
 		return c;	
 	} 
	
	/**
	 * Reopens the handle read-write like insertQuarters and sets only the name and page, leaving
	 * the other bookmark columns to their defaults.
	 */
	public void addBookmark(String surahName, int pageno) {
		if (myDataBase != null && myDataBase.isOpen()) myDataBase.close();
		myDataBase = SQLiteDatabase.openDatabase(
				myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

		ContentValues contentValues = new ContentValues();
  		contentValues.put("suraName", surahName);
  		contentValues.put("pageNum", pageno);
  		myDataBase.insert("tbbookmark", null, contentValues);
	}
	/**
	 * Stores a memorization bookmark with bookmark_type 1, the type that isMemorizeBookmarked and
	 * getBookmarkID filter on. It returns the new row id cast to int, or -1 when
	 * SQLiteDatabase.insert fails.
	 */
	public int insertBookMark(QuranBookMark bookmarkItem) {
		
		ContentValues contentValues = new ContentValues();
  		
		contentValues.put("suraName", bookmarkItem.getSurahName());
  		contentValues.put("pageNum", bookmarkItem.getPageno());
  		contentValues.put("suraId", bookmarkItem.getStartSurah());
  		contentValues.put("bookmark_type", 1);
  		contentValues.put("end_surah", bookmarkItem.getEndSurah());
  		contentValues.put("start_ayah", bookmarkItem.getStartAyah());
  		contentValues.put("end_ayah", bookmarkItem.getEndAyah());
  		contentValues.put("reciter_id", bookmarkItem.getReciterID());
  		contentValues.put("pause_time", bookmarkItem.getPauseTime());
  		contentValues.put("ayah_stack", bookmarkItem.getAyahStack());
  		contentValues.put("ayah_repeat_count", bookmarkItem.getAyahRepeatCount());
  		contentValues.put("last_ayah_repeat_count", bookmarkItem.getLastAyahRepeatCount());
  		 		
  		return (int) myDataBase.insert("tbbookmark", null, contentValues);
	}
	
	/**
	 * Deletes by primary id and returns true when at least one row was removed.
	 */
	public boolean removeBookmark(int bookmarkid) {
				
		Cursor c = myDataBase.rawQuery("delete from tbbookmark where bookmarkid ='" + bookmarkid + "'", null);
	 	boolean isdeleted = false;
				
				
		// Stepping the cursor runs the delete; changes() then counts the rows it removed.
		c.moveToFirst();
		c.close();
		// changes() reports the rows changed by the most recent write on this connection, so no
		// other write may run between the delete and this check.
		if(DatabaseUtils.longForQuery(myDataBase, "select changes()", null) > 0)
		{	
			isdeleted = true;
		}
	 	else
	 	{
			isdeleted = false;
	 	}
 		return isdeleted;
	}
	
	/**
	 * Removes every bookmark on the page whatever its bookmark_type, so reading and memorization
	 * bookmarks there are all deleted.
	 */
	public boolean deleteBookMark(int pageNumber) {
		
		Cursor c = myDataBase.rawQuery("delete from tbbookmark where pageNum ='" + pageNumber + "'", null);
	 	boolean isdeleted = false;
		
		// Stepping the cursor runs the delete; changes() then counts the rows it removed.
		c.moveToFirst();
		c.close();
		if(DatabaseUtils.longForQuery(myDataBase, "select changes()", null) > 0)
		{	
			isdeleted = true;
		}
	 	else
	 	{
			isdeleted = false;
	 	}
 		return isdeleted;
	}
	
	/**
	 * Unlike the overload that takes a QuranBookMark, this one does not set bookmark_type, so the
	 * row is not written as type 1.
	 */
	public int insertBookMark(String surahName, int suraID, int pageNumber) {
		
		ContentValues contentValues = new ContentValues();
  		contentValues.put("suraName", surahName);
  		contentValues.put("pageNum", pageNumber);
  		contentValues.put("suraId", suraID);
  		
  		return (int) myDataBase.insert("tbbookmark", null, contentValues);
	}

	/**
	 * Returns the box that encloses every glyph on the page. Glyphs (10,20)-(50,40) and
	 * (30,5)-(90,35) give Rect(10,5,90,40). The method returns null only when the query throws,
	 * because an aggregate query without GROUP BY always yields one row.
	 */
	public Rect getPageBounds(int page) {

		Cursor c = null;

		try {
			String columns[] = new String[] {
					"MIN(min_x)", "MIN(min_y)", "MAX(max_x)", "MAX(max_y)"
			};

			c = myDataBase.query("glyphs", columns, "page_number='" + page + "'", null, null, null,
					null);

			if (c.moveToFirst()) {

				Rect rect =  new Rect(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3));

				return rect;
			}
		} catch (Exception exp) {

		} finally {
			if (c != null) {
				try{
					c.close();
				}
				catch(Exception exp){

				}
			}
		}

		return null;

	}

	/**
	 * Matches any bookmark on the page, of any type.
	 */
	public boolean isPageBookmarked(int pageNumber) {
		
		Cursor c = myDataBase.rawQuery("select * from tbbookmark where pageNum ='" + pageNumber + "'", null);
	 	boolean isBookMarked = false;
				
				
		if(c.moveToFirst())
		{	
			isBookMarked = true;
		}
	 	else
	 	{
			isBookMarked = false;
	 	}
	 	
	 	c.close();
		return isBookMarked;
	}
	
/**
 * Compares page, type 1, start and end surah, start and end ayah, and reciter. Pause time, ayah
 * stack and repeat counts are not compared, so bookmarks that differ only in those count as the
 * same.
 */
public boolean isMemorizeBookmarked(QuranBookMark bookmarkItem) {
		
		Cursor c = myDataBase.rawQuery("select * from tbbookmark where pageNum ='" + bookmarkItem.getPageno() + "' and bookmark_type = '1' and suraId ='" + bookmarkItem.getStartSurah() + "' and end_surah ='" + bookmarkItem.getEndSurah() + "' and start_ayah ='" + bookmarkItem.getStartAyah() + "' and end_ayah ='" + bookmarkItem.getEndAyah() + "' and reciter_id ='" + bookmarkItem.getReciterID() + "'", null);
	 	boolean isBookMarked = false;
				
				
		if(c.moveToFirst())
		{	
			isBookMarked = true;
		}
	 	else
	 	{
			isBookMarked = false;
	 	}
	 	
	 	c.close();
		return isBookMarked;
	}

/**
 * Uses the same match as isMemorizeBookmarked and returns the id of the first matching row, or -1
 * when none match.
 */
public int getBookmarkID(QuranBookMark bookmarkItem) {
	
	int bookmarkID = -1;
	
	Cursor c = myDataBase.rawQuery("select * from tbbookmark where pageNum ='" + bookmarkItem.getPageno() + "' and bookmark_type = '1' and suraId ='" + bookmarkItem.getStartSurah() + "' and end_surah ='" + bookmarkItem.getEndSurah() + "' and start_ayah ='" + bookmarkItem.getStartAyah() + "' and end_ayah ='" + bookmarkItem.getEndAyah() + "' and reciter_id ='" + bookmarkItem.getReciterID() + "'", null);
	
	if (c.moveToFirst()) {
		bookmarkID = c.getInt(c.getColumnIndex("bookmarkid"));
	}
	c.close();
	
	return bookmarkID;
}
	
	/**
	 * Pages 600 and above return 30 without a query. Otherwise the result is the largest juz among
	 * quarter rows of that surah that start at or after the page.
	 */
	public int getJuzzForPageNumber(int pageNumber, int suraId) {
 		Cursor c;
 		int i= 0;
 		if(pageNumber >=600) {
 			i = 30;
 		} else {
 			c =   myDataBase.rawQuery("select  max(juz)  from quarter where page_number >='" + pageNumber + "' and suraId='"+suraId+"'",null);
 			
 			while(c.moveToNext()){
 	            i = c.getInt(0);
 			}
 			 c.close();
 		}
		return i;
	}
	
	/**
	 * Takes the highest page on which the ayah has glyphs, so an ayah that runs over two pages
	 * maps to the later page.
	 */
	public int getPageNumber(int suraNumber, int ayahNumber) {
		Cursor c;
 			c =  myDataBase.rawQuery("select  max(page_number)  from glyphs where sura_number='"+suraNumber+"' and ayah_number ='"+ayahNumber+"'",null);
 		     
 			int i= 0;
 			while(c.moveToNext()){
 	            i = c.getInt(0);
 			}
 			 c.close();
 		
 		return i;
	}
	
	/**
	 * Returns the smallest surah number among the glyphs on the page.
	 */
	public int getFirstSurahIDInPage(int pageNumber) {
		
		 Cursor c =   myDataBase.rawQuery("select  min(sura_number)  from glyphs where page_number ='" + pageNumber + "'",null);
			
 		 int surahID = 1;

		if(c.moveToFirst())
		{
	           surahID = c.getInt(0);
		}
 		 
 		 c.close();
 		 
 		return surahID;
	}
	
	/**
	 * Takes the minimum over the whole page regardless of surah. A page holding surah 2 ayahs
	 * 280-286 and surah 3 ayahs 1-5 returns 1.
	 */
	public int getFirstAyahNumberInPage(int pageNumber) {
		Cursor c;
		c =   myDataBase.rawQuery("select  min(ayah_number)  from glyphs where page_number ='" + pageNumber + "'",null);
 		
 		int ayaNum = 1;

		if(c.moveToFirst())
		{		
	           ayaNum = c.getInt(0);
		}
		
		 c.close();
		return ayaNum;
	}
	
	/**
	 * A surah that starts exactly on the page wins, and if several start there, the first returned
	 * row is used. Otherwise it takes the last of the rows starting at or before the page; with
	 * rows stored in ascending start-page order, that is the surah the page continues.
	 */
	public String getSurahName(int pageNumber) {
		
		Cursor c;
	 	c =   myDataBase.rawQuery("select  ESuraName  from tbSura where StartPageNo ='" + pageNumber + "'",null);
		  			    	
		String suraName ;
		
		if(c.moveToFirst())
		{		
			suraName = c.getString(0);
			c.close();
		}
		else
		{
			c =   myDataBase.rawQuery("select  ESuraName  from tbSura where StartPageNo <='" + pageNumber + "'",null);
			
			
			c.moveToLast();
			suraName = c.getString(0);
				
			c.close();
		}
 		
 		
 		return suraName;
	}
	
	public String getSurahNameId(int surahid) {
		
		Cursor c;
	 	// Looks up the English name by surah id.
	 	c =   myDataBase.rawQuery("select  ESuraName  from tbSura where SuraId ='" + surahid + "'",null);
		  			    	
		String suraName ;
		
		if(c.moveToFirst())
		{		
			suraName = c.getString(0);
			c.close();
		}
		else
		{
			c.moveToLast();
			suraName = c.getString(0);
				
			c.close();
		}
 		
 		
 		return suraName;
	}
	
	/**
	 * Falls back to 7 when no row has that id.
	 */
	public int getNoOfAyas(int suraId) {
		
		Cursor c;
	 	c =   myDataBase.rawQuery("select  NoOfAyas  from tbSura where SuraId ='" + suraId + "'",null);
		  			    	
		int numOfAyas = 7;
		
		if(c.moveToFirst())
		{		
			numOfAyas = c.getInt(0);
			
		}
		
		c.close();
 		
 		
 		return numOfAyas;
	}
	
	/**
	 * Returns null when no row has that id.
	 */
	public String getSurahNameByID(int surahID) {
		
		Cursor c;
	 	c =   myDataBase.rawQuery("select  ESuraName  from tbSura where SuraId ='" + surahID + "'",null);
		  			    	
		String suraName = null;
		
		if(c.moveToFirst())
		{		
			suraName = c.getString(0);
			
		}
		
		 c.close();
 		
 		
 		return suraName;
	}
	
	/**
	 * Uses the same last-row rule as the fallback in getSurahName, taking the last surah whose
	 * start page is at or before the page.
	 */
	public int getSurahID(int pageNumber) {
		
		Cursor c;
	 	c =   myDataBase.rawQuery("select  SuraId  from tbSura where StartPageNo <='" + pageNumber +"'",null);
		  			    	
		c.moveToLast();
 		int suraId = c.getInt(0);
		
	 	c.close();
	 	
		return suraId;
	}
			
	/**
	 * Builds one QuranAyah per ayah on the page, in surah then ayah order. Surah 2 ayahs 280-286
	 * followed by surah 3 ayahs 1-5 give 12 objects. Each ayah runs two line queries plus four
	 * coordinate queries per line.
	 */
	public ArrayList<QuranAyah> getAyahsOfPage(final int pageNumber) {
		
		ArrayList<QuranAyah> AyahsList = new ArrayList<QuranAyah>();
		
		final int startSurah = getStartSurahOfPage(pageNumber);
		final int endSurah = getEndSurahOfPage(pageNumber);
		// When the page holds a single surah, this branch gives the same result as the loop below
		// with one iteration.
		if (startSurah == endSurah) {
			final int startAyahNumber = getStartAyahSurahPage(pageNumber, startSurah);
			final int endAyahNumber = getEndAyahSurahPage(pageNumber, startSurah);
			for (int i = startAyahNumber; i <= endAyahNumber; i++) {
				QuranAyah quranAyah = new QuranAyah();
				quranAyah.setAyahNumber(i);
				quranAyah.setPageNumber(pageNumber);
				quranAyah.setAyahLines(getLinesOfAyah(pageNumber, i, startSurah));
				quranAyah.setSurahNumber(startSurah);
				AyahsList.add(quranAyah);
			}
		} else {
			// Walks every surah number from the first to the last on the page, each with its own
			// ayah range on that page.
			for (int i = startSurah; i <= endSurah; i++) {
				final int startAyahNumber = getStartAyahSurahPage(pageNumber, i);
				final int endAyahNumber = getEndAyahSurahPage(pageNumber, i);
				for (int j = startAyahNumber; j <= endAyahNumber; j++) {
					QuranAyah quranAyah = new QuranAyah();
					quranAyah.setAyahNumber(j);
					quranAyah.setPageNumber(pageNumber);
					quranAyah.setAyahLines(getLinesOfAyah(pageNumber, j, i));
					quranAyah.setSurahNumber(i);
					AyahsList.add(quranAyah);
				}
			}
		}
		
		
		return AyahsList;
	}
	
	/**
	 * Returns the smallest ayah number of the surah on the page, or 0 while no row is read.
	 */
	private int getStartAyahSurahPage(int pageNumber, int surahNumber) {
		Cursor c;
	 	c =   myDataBase.rawQuery("select  min(ayah_number)  from glyphs where page_number='" + pageNumber +"' and sura_number ='"+surahNumber+"'",null);
		  			    	
		int i= 0;
		while(c.moveToNext()){
	            i = c.getInt(0);
		}
		
		c.close();
	 	
		return i;
	}
	
	private int getEndAyahSurahPage(int pageNumber, int surahNumber) {
		Cursor c;
		c =  myDataBase.rawQuery("select  max(ayah_number)  from glyphs where page_number='"+pageNumber+"' and sura_number ='"+surahNumber+"'",null);
		int i= 0;
		if(c.moveToNext()){
 	            i = c.getInt(0);
		}
		
 		 c.close();
 		return i;
	}
	
	private int getStartSurahOfPage(int pageNumber) {

			Cursor c =   myDataBase.rawQuery("select  min(sura_number)  from glyphs where page_number = '" + pageNumber + "'",null);

			int i= 0;
			if(c.moveToNext()){ i = c.getInt(0);
			}
			c.close();
			
		
			return i;
	}			  			    	
	
	
	private int getEndSurahOfPage(int pageNumber) {
		Cursor c;
		c =   myDataBase.rawQuery("select  max(sura_number)  from glyphs where page_number='" + pageNumber + "'",null);
		int i = 0;
		if (c.moveToNext()) {
            i = c.getInt(0);
		}
		c.close();
			    	
 			    	
		return i;
	}
	
	private ArrayList<QuranLine> getLinesOfAyah(int pageNumber, int ayahNumber, int surahNumber) {
		ArrayList<QuranLine> linesList = new ArrayList<QuranLine>();
		
		int startLine = getStartLineOfAyah(pageNumber, ayahNumber, surahNumber);
		int endLine = getEndLineOfAyah(pageNumber, ayahNumber, surahNumber);
		for(int i = startLine; i <= endLine; i++) {
			QuranLine quranLine = new QuranLine();
			quranLine.setAyahNumber(ayahNumber);
			quranLine.setLineNumber(i);
			quranLine.setMaxY(getMaxYpostionForLine(pageNumber, ayahNumber, i));
			quranLine.setMinY(getMinYpostionForLine(pageNumber, ayahNumber, i));
			quranLine.setMinX(getMinXpostionForLine(pageNumber, ayahNumber, i));
			quranLine.setMaxX(getMaxXpostionForLine(pageNumber, ayahNumber, i));
			linesList.add(quranLine);
		}
		return linesList;
	}
	
 	
	 	
 	private int getStartLineOfAyah(int pageNumber, int ayahNumber, int surahNumber) {      
 	   
 		Cursor c = myDataBase.rawQuery("select  min(line_number)  from glyphs where page_number='" + pageNumber +"' and ayah_number = '" + ayahNumber + "' and sura_number = '" + surahNumber + "'",null);
 		     
 			int i= 0;
 			while(c.moveToNext()){
 	            i = c.getInt(0);
 			}
 			 c.close();
 		
 		
 		return i;
 	}
 	
 	/**
 	 * Takes the largest max_y, the bottom edge of the line's box for that ayah.
 	 */
 	private int getMaxYpostionForLine(int pageNumber, int ayahNumber, int lineNumber) {      
 	   
 		Cursor c = myDataBase.rawQuery("select  max(max_y)  from glyphs where page_number='" + pageNumber +"' and ayah_number = '" + ayahNumber + "' and line_number = '" + lineNumber + "'",null);
 		     
 			int i= 0;
 			while(c.moveToNext()){
 	            i = c.getInt(0);
 			}
 			 c.close();
 		
 		
 		return i;
 	}
 	
 	/**
 	 * Takes the smallest min_y, the top edge of the line's box.
 	 */
 	private int getMinYpostionForLine(int pageNumber, int ayahNumber, int lineNumber) {      
 	   
 		Cursor c = myDataBase.rawQuery("select  min(min_y)  from glyphs where page_number='" + pageNumber +"' and ayah_number = '" + ayahNumber + "' and line_number = '" + lineNumber + "'",null);
		     
			int i= 0;
			while(c.moveToNext()){
	            i = c.getInt(0);
			}
			 c.close();
		
		
		return i;
 	}
 	
 	/**
 	 * Takes the largest max_x, the right edge of the line's box.
 	 */
 	private int getMaxXpostionForLine(int pageNumber, int ayahNumber, int lineNumber) {      
 	   
 		Cursor c = myDataBase.rawQuery("select  max(max_x)  from glyphs where page_number='" + pageNumber +"' and ayah_number = '" + ayahNumber + "' and line_number = '" + lineNumber + "'",null);
 		     
 			int i= 0;
 			while(c.moveToNext()){
 	            i = c.getInt(0);
 			}
 			 c.close();
 		
 		
 		return i;
 	}
 	
 	/**
 	 * Takes the smallest min_x, the left edge of the line's box.
 	 */
 	private int getMinXpostionForLine(int pageNumber, int ayahNumber, int lineNumber) {      
 	   
 		Cursor c = myDataBase.rawQuery("select  min(min_x)  from glyphs where page_number='" + pageNumber +"' and ayah_number = '" + ayahNumber + "' and line_number = '" + lineNumber + "'",null);
 		     
 			int i= 0;
 			while(c.moveToNext()){
 	            i = c.getInt(0);
 			}
 			 c.close();
 		
 		
 		return i;
 	}
 	
 	/**
 	 * Together with getStartLineOfAyah, gives the inclusive line range that getLinesOfAyah
 	 * iterates.
 	 */
 	private int getEndLineOfAyah(int pageNumber, int ayahNumber, int surahNumber) {
 	     	
 	 	Cursor c = myDataBase.rawQuery("select  max(line_number)  from glyphs where page_number='" + pageNumber + "' and ayah_number = '" + ayahNumber + "' and sura_number = '" + surahNumber + "'", null);
 			    	
 		int i= 0;
 		while(c.moveToNext()){
            i = c.getInt(0);
 		}
		
 		 c.close();
 		 
 	 	return i;
 	 	 
 	}
 	
 
 	 /**
 	  * Takes the lowest glyph position of the ayah on the line; like the coordinate queries, it
 	  * filters by page, ayah and line but not by surah.
 	  */
 	 public int getStartWordOfLine(int pageNumber, int ayahNumber, int lineNumber) {
 	     	
 	 		Cursor c =  myDataBase.rawQuery("select  min(position)  from glyphs where page_number='" + pageNumber + "' and ayah_number = '" + ayahNumber + "' and line_number = '" + lineNumber + "'",null);
 			    	
 		int i= 0;
 		while(c.moveToNext()){
            i = c.getInt(0);
 		}
 		
 		 c.close();
 		
 	 	return i;
 	 	 
 	 }
 	 
 	/**
 	 * Takes the highest glyph position of the ayah on the line, pairing with getStartWordOfLine to
 	 * give a range of word positions.
 	 */
 	public int getEndWordOfLine(int pageNumber, int ayahNumber, int lineNumber) {
 	     	
 	 		Cursor c =  myDataBase.rawQuery("select  max(position)  from glyphs where page_number='" + pageNumber + "' and ayah_number = '" + ayahNumber + "' and line_number = '" + lineNumber + "'",null);
 			    	
 		int i= 0;
 		while(c.moveToNext()){
            i = c.getInt(0);
 		}
 		
 		 c.close();
 		
 	 	return i;
 	 	 
 	 }
 	
 	 
 	 // Gets the juz/quarter details.
 	 	public Cursor getJuzzDetails()
 	 	{
 	 		// Returns every quarter row as an open cursor; the caller must close it.
 	 		Cursor c =   myDataBase.rawQuery("SELECT * FROM quarter",null);
 	 		return c;	
 	 	} 
 	 	
 	 	/**
 	 	 * Unlike close, this does not call the base class close, so a connection opened through
 	 	 * getReadableDatabase is left to close().
 	 	 */
 	 	public void closeDataBase()
 	 	{
			 if(myDataBase != null)
				 myDataBase.close();
			 myDataBase = null;
		 } 
 	 	 
 	
}
