/*
 * Holds one saved bookmark: a surah and ayah range, a page number, a reciter and playback
 * settings, and a type that decides which screen opens it. It implements Serializable so the whole
 * object can travel as an Intent extra, and BookmarkActivity passes it to MemorizeActivity under
 * "bookmarkItem".
 */
package com.evtavia.memorization.business.models;

import java.io.Serializable;

public class QuranBookMark implements Serializable {
    /**
     * Fixed serialization version, so a serialized bookmark can be read back by this class as long
     * as the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * BookmarkActivity opens READLISTEN bookmarks in QuranActivity at their page and sends every
     * other value to MemorizeActivity.
     */
    public enum BookMarkType {READLISTEN, MEMORIZE}

    /**
     * Identifier passed to deleteBookMarkByID when a row is removed in BookmarkActivity.
     */
    private int markId;
    private String surahName;
    private BookMarkType bookmarkType;
    private int startSurah;
    private int endSurah;
    private int startAyah;
    private int endAyah;
    private int reciterID;
    private int pauseTime;
    /**
     * Page shown in the bookmark list and sent as the "PageNumber" extra for both bookmark types.
     */
    private int pageno;
    private int ayahRepeatCount;
    private int ayahStack;
    private int lastAyahRepeatCount;

    public int getPageno() {
        return pageno;
    }

    public void setPageno(int pageno) {
        this.pageno = pageno;
    }

    public int getMarkId() {
        return markId;
    }

    public void setMarkId(int markId) {
        this.markId = markId;
    }

    public String getSurahName() {
        return surahName;
    }

    public void setSurahName(String surahName) {
        this.surahName = surahName;
    }

    public BookMarkType getBookmarkType() {
        return bookmarkType;
    }

    public void setBookmarkType(BookMarkType bookmarkType) {
        this.bookmarkType = bookmarkType;
    }

    public int getStartSurah() {
        return startSurah;
    }

    public void setStartSurah(int startSurah) {
        this.startSurah = startSurah;
    }

    public int getEndSurah() {
        return endSurah;
    }

    public void setEndSurah(int endSurah) {
        this.endSurah = endSurah;
    }

    public int getStartAyah() {
        return startAyah;
    }

    public void setStartAyah(int startAyah) {
        this.startAyah = startAyah;
    }

    public int getEndAyah() {
        return endAyah;
    }

    public void setEndAyah(int endAyah) {
        this.endAyah = endAyah;
    }

    public int getReciterID() {
        return reciterID;
    }

    public void setReciterID(int reciterID) {
        this.reciterID = reciterID;
    }

    public int getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }

    public int getAyahRepeatCount() {
        return ayahRepeatCount;
    }

    public void setAyahRepeatCount(int ayahRepeatCount) {
        this.ayahRepeatCount = ayahRepeatCount;
    }

    public int getAyahStack() {
        return ayahStack;
    }

    public void setAyahStack(int ayahStack) {
        this.ayahStack = ayahStack;
    }

    public int getLastAyahRepeatCount() {
        return lastAyahRepeatCount;
    }

    public void setLastAyahRepeatCount(int lastAyahRepeatCount) {
        this.lastAyahRepeatCount = lastAyahRepeatCount;
    }
}
