/*
 * Plain holder for one surah's ID, name, starting page and number of ayahs, with getters and
 * setters and no validation.
 */
package com.evtavia.memorization.business.models;

public class QuranSurah {
    /**
     * The ints default to 0 and surahName to null until the setters run.
     */
    private int surahID;
    private String surahName;
    private int startPage;
    private int numOfAyahs;

    public int getSurahID() {
        return surahID;
    }

    public void setSurahID(int surahID) {
        this.surahID = surahID;
    }

    public String getSurahName() {
        return surahName;
    }

    public void setSurahName(String surahName) {
        this.surahName = surahName;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getNumOfAyahs() {
        return numOfAyahs;
    }

    public void setNumOfAyahs(int numOfAyahs) {
        this.numOfAyahs = numOfAyahs;
    }
}
