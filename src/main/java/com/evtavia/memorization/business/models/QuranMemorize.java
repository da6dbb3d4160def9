/*
 * Describes a memorization session: a range from a start surah and ayah to an end surah and ayah,
 * the reciter by name, the pause between ayahs, and the repeat and stack counts. It mirrors the
 * memorize settings of QuranBookMark, but names the reciter by string where the bookmark stores an
 * ID. Unlike the bookmark, it is not Serializable.
 */
package com.evtavia.memorization.business.models;

public class QuranMemorize {
    /**
     * Two fields on one line: the surah number and the ayah within it that open the range;
     * endSurahNumber and endAyah close it.
     */
    private int startSurahNumber,startAyah;
    private int endSurahNumber,endAyah;
    private String reciterName;
    private int pausedBetweenAyahsTime;
    private int repeatEachAyahCount;
    /**
     * Kept as a plain int with no bounds checked, so zero or negative values pass through to
     * whatever reads them.
     */
    private int stackOfAyahs;
    private int repeatLastAyahsCount;

    public int getStartSurahNumber() {
        return startSurahNumber;
    }

    public void setStartSurahNumber(int startSurahNumber) {
        this.startSurahNumber = startSurahNumber;
    }

    public int getStartAyah() {
        return startAyah;
    }

    public void setStartAyah(int startAyah) {
        this.startAyah = startAyah;
    }

    public int getEndSurahNumber() {
        return endSurahNumber;
    }

    public void setEndSurahNumber(int endSurahNumber) {
        this.endSurahNumber = endSurahNumber;
    }

    public int getEndAyah() {
        return endAyah;
    }

    public void setEndAyah(int endAyah) {
        this.endAyah = endAyah;
    }

    public String getReciterName() {
        return reciterName;
    }

    public void setReciterName(String reciterName) {
        this.reciterName = reciterName;
    }

    public int getPausedBetweenAyahsTime() {
        return pausedBetweenAyahsTime;
    }

    public void setPausedBetweenAyahsTime(int pausedBetweenAyahsTime) {
        this.pausedBetweenAyahsTime = pausedBetweenAyahsTime;
    }

    public int getRepeatEachAyahCount() {
        return repeatEachAyahCount;
    }

    public void setRepeatEachAyahCount(int repeatEachAyahCount) {
        this.repeatEachAyahCount = repeatEachAyahCount;
    }

    public int getStackOfAyahs() {
        return stackOfAyahs;
    }

    public void setStackOfAyahs(int stackOfAyahs) {
        this.stackOfAyahs = stackOfAyahs;
    }

    public int getRepeatLastAyahsCount() {
        return repeatLastAyahsCount;
    }

    public void setRepeatLastAyahsCount(int repeatLastAyahsCount) {
        this.repeatLastAyahsCount = repeatLastAyahsCount;
    }
}
