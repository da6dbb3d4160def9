/*
 * Wraps an on-device SQLite store of Quran page, surah, juz and bookmark data behind one shared
 * object that callers obtain through getInstance. Each query method opens the database through
 * DatabaseHelper, runs one helper query or walks the returned Cursor into model objects, then
 * closes the database before returning, so no connection stays open between calls. Most methods
 * are synchronized, so this open/query/close sequence does not interleave with another on the same
 * instance. freeResources closes the helper and clears the shared reference, so the next
 * getInstance call builds a new object.
 */
package com.evtavia.memorization.business.db;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.util.Log;

import com.evtavia.memorization.business.models.QuranBookMark;
import com.evtavia.memorization.business.models.QuranJuza;
import com.evtavia.memorization.business.models.QuranPage;
import com.evtavia.memorization.business.models.QuranSurah;

import java.io.IOException;
import java.util.ArrayList;

public class QuranDataBase {

    /**
     * Process-wide shared object; created lazily by getInstance and reset to null by
     * freeResources.
     */
    private static QuranDataBase instance;
    /**
     * Every query goes through this helper, which owns the open and close of the underlying
     * database.
     */
    private DatabaseHelper dbHelper;

    /**
     * If createDataBase throws IOException, the stack trace is printed and construction still
     * completes, so later queries run against whatever database state exists.
     */
    protected QuranDataBase(Context context) {
        this.dbHelper = new DatabaseHelper(context);
        //createDatabase if doest exist!
        try {
            dbHelper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Context passed here is used only on the first call or after freeResources; later calls
     * return the existing object and ignore the argument.
     */
    public static QuranDataBase getInstance(Context context) {
        if (instance == null)
            instance = new QuranDataBase(context);

        return instance;
    }

    /**
     * Unlike the other queries, this one first closes the helper if it is still open before
     * reopening it; the ayahs for the page are loaded while the database is open, and it is closed
     * before the page is returned.
     */
    public synchronized QuranPage getQuranPage(int pageNum) {
        //ensure that the db has been closed before re-opening
        if (dbHelper.isOpened()) dbHelper.close();
        dbHelper.openDataBase();
        QuranPage page = new QuranPage();
        page.setPageNumber(pageNum);
        page.setAyahs(dbHelper.getAyahsOfPage(pageNum));
        dbHelper.close();
        return page;
    }

    /**
     * Sets dbHelper to null on this object, so callers that still hold this reference need a fresh
     * getInstance result before querying again.
     */
    public synchronized void freeResources() {
        dbHelper.close();
        this.dbHelper = null;
        instance = null;
    }

    /**
     * Returns whatever Rect the helper computes for the page; this method only wraps that call in
     * the open and close.
     */
    public synchronized Rect getPageBounds(int page) {
        dbHelper.openDataBase();
        Rect ret = dbHelper.getPageBounds(page);
        dbHelper.close();
        return ret;
    }

    /**
     * Both the page number and the surah ID are passed to the helper, which picks the juz from
     * them.
     */
    public synchronized int getJuzzNumber(int pageNum, int suraID) {
        dbHelper.openDataBase();
        int juzzNum = dbHelper.getJuzzForPageNumber(pageNum, suraID);
        dbHelper.close();
        return juzzNum;
    }

    public int getJuzFromPage(int currentPage) {
        // 20 pages per juz counted from page 2, clamped to 1..30
        int juzz_number = ((currentPage - 2) / 20) + 1;
        // Java integer division truncates toward zero, so page 1 gives (-1/20)+1 = 1, page 21
        // gives (19/20)+1 = 1, page 22 gives 2, and page 620 gives 31, which the clamp lowers to
        // 30.
        if (juzz_number > 30)
            juzz_number = 30;
        else if (juzz_number < 1)
            juzz_number = 1;
        return juzz_number;
    }

    /**
     * Looks the name up by page number, whereas getSurahNameByID below looks it up by surah ID.
     */
    public synchronized String getSurahName(int pageNum) {
        dbHelper.openDataBase();
        String name = dbHelper.getSurahName(pageNum);
        dbHelper.close();
        return name;
    }

    public synchronized String getSurahNameByID(int suraID) {
        dbHelper.openDataBase();
        String name = dbHelper.getSurahNameByID(suraID);
        dbHelper.close();
        return name;
    }

    public synchronized int getPageNumber(int suraID, int ayaID) {
        dbHelper.openDataBase();
        int page = dbHelper.getPageNumber(suraID, ayaID);
        dbHelper.close();
        return page;
    }

    public synchronized int getNumOfAyas(int surahID) {
        dbHelper.openDataBase();
        int ayasNum = dbHelper.getNoOfAyas(surahID);
        dbHelper.close();
        return ayasNum;
    }

    /**
     * Checks by page number only; the overload below passes a whole bookmark to the helper's
     * memorization check instead.
     */
    public synchronized boolean isPageBookMarked(int page) {
        dbHelper.openDataBase();
        boolean isBookMarked = dbHelper.isPageBookmarked(page);
        dbHelper.close();
        return isBookMarked;
    }

    public synchronized boolean isPageBookMarked(QuranBookMark bookmark) {
        dbHelper.openDataBase();
        boolean isBookMarked = dbHelper.isMemorizeBookmarked(bookmark);
        dbHelper.close();
        return isBookMarked;
    }

    public synchronized int getBookMarkID(QuranBookMark bookmark) {
        dbHelper.openDataBase();
        int id = dbHelper.getBookmarkID(bookmark);
        dbHelper.close();
        return id;
    }

    /**
     * Removes by page number, whereas deleteBookMarkByID removes a single row by its bookmark ID.
     */
    public synchronized boolean deleteBookMark(int page) {
        dbHelper.openDataBase();
        boolean removed = dbHelper.deleteBookMark(page);
        dbHelper.close();
        return removed;
    }

    /**
     * Returns the ID that the helper reports for the new bookmark row.
     */
    public synchronized int insertBookMark(String surahName, int surahID, int pageNum) {
        dbHelper.openDataBase();
        int bookMarkID = dbHelper.insertBookMark(surahName, surahID, pageNum);
        dbHelper.close();
        return bookMarkID;
    }

    public synchronized int insertBookMark(QuranBookMark mark) {
        dbHelper.openDataBase();
        int bookMarkID = dbHelper.insertBookMark(mark);
        dbHelper.close();
        return bookMarkID;
    }

    public synchronized int getSurahID(int pageNum) {
        dbHelper.openDataBase();
        int id = dbHelper.getSurahID(pageNum);
        dbHelper.close();
        return id;
    }

    public synchronized ArrayList<String> getsurahsNames() {
        ArrayList<String> surahNamelist = new ArrayList<>();
        dbHelper.openDataBase();
        Cursor c = dbHelper.getSurahDetails();
        // An empty cursor skips the loop and yields an empty list; names are added in the order
        // the helper's cursor returns rows.
        if (c.getCount() != 0) {
            c.moveToFirst();
            do {
                String name = c.getString(c.getColumnIndex("ESuraName"));
                surahNamelist.add(name);
            } while (c.moveToNext());
        }
        c.close();
        dbHelper.close();
        return surahNamelist;
    }

    public synchronized ArrayList<String> getStartAyahOfSurah(int surahNo) {
        ArrayList<String> StartAyaArray = new ArrayList<>();
        dbHelper.openDataBase();
        Cursor c = dbHelper.getAyatOfSura(surahNo);
        if (c.getCount() != 0) {
            c.moveToFirst();
            // Only the first row is read, and its NoOfAyas count becomes a list of ayah numbers as
            // strings: a count of 7 yields "1" through "7". No rows yield an empty list.
            int NoOfAyas = c.getInt(c.getColumnIndex("NoOfAyas"));
            Log.e("number of ayat", "" + NoOfAyas);
            for (int i = 1; i <= NoOfAyas; i++) {
                StartAyaArray.add("" + i);
            }
        }
        c.close();
        dbHelper.close();
        return StartAyaArray;
    }

    /**
     * Uses the same cursor as getsurahsNames but fills a QuranSurah per row with name, start page,
     * ID and ayah count.
     */
    public synchronized ArrayList<QuranSurah> getQuranSurahs() {
        ArrayList<QuranSurah> quranSurahsList = new ArrayList<>();
        dbHelper.openDataBase();
        Cursor c = dbHelper.getSurahDetails();
        if (c.getCount() != 0) {
            c.moveToFirst();
            do {
                QuranSurah surahDetails = new QuranSurah();
                surahDetails.setSurahName(c.getString(c.getColumnIndex("ESuraName")));
                surahDetails.setStartPage(c.getInt(c.getColumnIndex("StartPageNo")));
                surahDetails.setSurahID(c.getInt(c.getColumnIndex("SuraId")));
                surahDetails.setNumOfAyahs(c.getInt(c.getColumnIndex("NoOfAyas")));
                quranSurahsList.add(surahDetails);
            } while (c.moveToNext());
        }
        c.close();
        dbHelper.close();
        return quranSurahsList;
    }

    /**
     * Builds one QuranJuza per row, carrying the ayah text, hizb, quarter, juz and page number of
     * that row.
     */
    public synchronized ArrayList<QuranJuza> getQuranAjzaa() {
        ArrayList<QuranJuza> quranAjzaaList = new ArrayList<>();
        dbHelper.openDataBase();
        Cursor c = dbHelper.getJuzzDetails();
        if (c.getCount() != 0) {
            c.moveToFirst();
            do {
                String ayah = c.getString(c.getColumnIndex("ayah"));
                int heezbNo = c.getInt(c.getColumnIndex("heezb"));
                int quarterNo = c.getInt(c.getColumnIndex("quarter"));
                int juzaNo = c.getInt(c.getColumnIndex("juz"));
                int pageNo = c.getInt(c.getColumnIndex("page_number"));
                QuranJuza cell = new QuranJuza();
                cell.setAyaTxt(ayah);
                cell.setHezbNumber(heezbNo);
                cell.setQuarterNumber(quarterNo);
                cell.setJuzaNumber(juzaNo);
                cell.setPageNo(pageNo);
                quranAjzaaList.add(cell);
            } while (c.moveToNext());
        }
        c.close();
        dbHelper.close();
        return quranAjzaaList;
    }

    public synchronized ArrayList<QuranBookMark> getAllBookMarkes() {
        ArrayList<QuranBookMark> bookmarkList = new ArrayList<>();
        dbHelper.openDataBase();
        Cursor c = dbHelper.getBookmarks();
        // moveToFirst returns false on an empty cursor, so no bookmark rows yield an empty list
        // without a separate count check.
        if (c.moveToFirst()) {
            do {
                QuranBookMark bookmarkItem = new QuranBookMark();
                bookmarkItem.setSurahName(c.getString(c.getColumnIndex("suraName")));
                bookmarkItem.setPageno(c.getInt(c.getColumnIndex("pageNum")));
                bookmarkItem.setMarkId(c.getInt(c.getColumnIndex("bookmarkid")));
                // bookmark_type 1 is a memorization session, which also keeps its range and options.
                if (c.getInt(c.getColumnIndex("bookmark_type")) == 1) {
                    bookmarkItem.setBookmarkType(QuranBookMark.BookMarkType.MEMORIZE);
                    bookmarkItem.setStartSurah(c.getInt(c.getColumnIndex("suraId")));
                    bookmarkItem.setEndSurah(c.getInt(c.getColumnIndex("end_surah")));
                    bookmarkItem.setStartAyah(c.getInt(c.getColumnIndex("start_ayah")));
                    bookmarkItem.setEndAyah(c.getInt(c.getColumnIndex("end_ayah")));
                    bookmarkItem.setReciterID(c.getInt(c.getColumnIndex("reciter_id")));
                    bookmarkItem.setPauseTime(c.getInt(c.getColumnIndex("pause_time")));
                    bookmarkItem.setAyahStack(c.getInt(c.getColumnIndex("ayah_stack")));
                    bookmarkItem.setAyahRepeatCount(c.getInt(c.getColumnIndex("ayah_repeat_count")));
                    bookmarkItem.setLastAyahRepeatCount(c.getInt(c.getColumnIndex("last_ayah_repeat_count")));
                } else {
                    bookmarkItem.setBookmarkType(QuranBookMark.BookMarkType.READLISTEN);
                }
                bookmarkList.add(bookmarkItem);
            } while (c.moveToNext());
        }
        c.close();
        dbHelper.close();
        return bookmarkList;
    }

    public synchronized boolean deleteBookMarkByID(int bookmarkId) {
        dbHelper.openDataBase();
        boolean isdeleted = dbHelper.removeBookmark(bookmarkId);
        dbHelper.close();
        return isdeleted;
    }

    /**
     * Returns the number of the first ayah that the helper finds on the given page;
     * getFirstSurahInPage gives the matching surah ID.
     */
    public synchronized int getFirstAyaInPage(int pageNo) {
        dbHelper.openDataBase();
        int ayaNum = dbHelper.getFirstAyahNumberInPage(pageNo);
        dbHelper.close();
        return ayaNum;
    }

    public synchronized int getFirstSurahInPage(int pageNo) {
        dbHelper.openDataBase();
        int suraID = dbHelper.getFirstSurahIDInPage(pageNo);
        dbHelper.close();
        return suraID;
    }

}
