/*
 * Plain holder for a position in the Quran's divisions: a juz, quarter and hezb number, a page
 * number and an ayah's text. It has getters and setters only, with no checks or derived values.
 */
package com.evtavia.memorization.business.models;

public class QuranJuza {
    private int juzaNumber;
    private int quarterNumber;
    private int hezbNumber;
    /**
     * The only field that can be null; the int fields default to 0 until set.
     */
    private String ayaTxt;
    private int pageNo;

    public int getJuzaNumber() {
        return juzaNumber;
    }

    public void setJuzaNumber(int juzaNumber) {
        this.juzaNumber = juzaNumber;
    }

    public int getQuarterNumber() {
        return quarterNumber;
    }

    public void setQuarterNumber(int quarterNumber) {
        this.quarterNumber = quarterNumber;
    }

    public int getHezbNumber() {
        return hezbNumber;
    }

    public void setHezbNumber(int hezbNumber) {
        this.hezbNumber = hezbNumber;
    }

    public String getAyaTxt() {
        return ayaTxt;
    }

    public void setAyaTxt(String ayaTxt) {
        this.ayaTxt = ayaTxt;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }


}
