/*
 * Mutable holder for where one ayah sits, in the text and on its page, filled in through setters.
 * Its list of line boxes starts out empty rather than null, so callers can add boxes to it without
 * setting a list first.
 */
package com.evtavia.memorization.business.models;

import java.util.ArrayList;

/**
 * One ayah: its number, its surah, the page it is on and its line boxes on that page.
 */
public class QuranAyah {
    private int ayahNumber;
    private int surahNumber;
    private int pageNumber;
    /**
     * getAyahLines hands out this very list, and setAyahLines stores the list it is given, so a
     * change made through either is seen by everyone holding the reference.
     */
    private ArrayList<QuranLine> ayahLines = new ArrayList<QuranLine>();

    public int getAyahNumber() {
        return ayahNumber;
    }

    public void setAyahNumber(int ayahNumber) {
        this.ayahNumber = ayahNumber;
    }

    public int getSurahNumber() {
        return surahNumber;
    }

    public void setSurahNumber(int surahNumber) {
        this.surahNumber = surahNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public ArrayList<QuranLine> getAyahLines() {
        return ayahLines;
    }

    public void setAyahLines(ArrayList<QuranLine> ayahLines) {
        this.ayahLines = ayahLines;
    }
}
