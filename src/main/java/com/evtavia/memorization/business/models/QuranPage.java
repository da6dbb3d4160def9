/*
 * Groups the ayahs of one page with that page's number, and finds where a given surah begins among
 * them.
 */
package com.evtavia.memorization.business.models;

import java.util.ArrayList;

public class QuranPage {

    private ArrayList<QuranAyah> ayahs;
    private int pageNumber;

    public ArrayList<QuranAyah> getAyahs() {
        return ayahs;
    }

    public void setAyahs(ArrayList<QuranAyah> ayahs) {
        this.ayahs = ayahs;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Returns -1 when the list is null or empty. Otherwise it scans in page order and returns the
     * index of the first ayah whose surah number matches. A surah not on the page also gives 0,
     * the same as a match at the start: with surahs 2,2,3, asking for 3 gives 2 and asking for 5
     * gives 0.
     */
    public int getFirstAyahIndexForSurah(int surahNumber) {
        int result = -1;
        if (ayahs == null || ayahs.size() == 0)
            return result;
        if (surahNumber == -1)//Bassmallah
            result = 0;
        else if (surahNumber == 200)//last Ayah
            result = ayahs.size() - 1;
        else {
            int index = 0;
            for (int i = 0; i < ayahs.size(); i++) {
                if (ayahs.get(i).getSurahNumber() == surahNumber) {
                    index = i;
                    break;
                }
            }
            result = index;
        }
        return result;
    }

}
