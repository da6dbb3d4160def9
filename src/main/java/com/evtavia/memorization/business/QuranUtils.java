/*
 * Static helpers that look a page up through the QuranDataBase singleton, got with
 * QuranApplication._context, so that context must be set before either is called; nothing is
 * cached here, so each call queries again.
 */
package com.evtavia.memorization.business;

import com.evtavia.memorization.business.db.QuranDataBase;
import com.evtavia.memorization.presentation.QuranApplication;

/**
 * Page facts read from the database.
 */
public class QuranUtils {

    /**
     * Name of the surah that page pageNumber shows.
     */
    public static String getSurahNameFromPage(int pageNumber) {
        return QuranDataBase.getInstance(QuranApplication._context).getSurahName(pageNumber);
    }

    /**
     * Same lookup as getSurahNameFromPage, but returns the surah's number as
     * QuranDataBase.getSurahID gives it for that page.
     */
    public static int getSurahNumberFromPage(int pageNumber) {
        return QuranDataBase.getInstance(QuranApplication._context).getSurahID(pageNumber);
    }
}
