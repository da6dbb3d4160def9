/*
 * Plain mutable record of one rectangle, from (minX, minY) to (maxX, maxY), tagged with its ayah
 * and line number. The setters store each value as given.
 */
package com.evtavia.memorization.business.models;

/**
 * One line box of an ayah on a page, in the 1920 x 3106 page coordinates of the glyphs table.
 */
public class QuranLine {
    private int ayahNumber;
    /**
     * Tells apart the several boxes an ayah gets when it runs over more than one line; the page
     * number itself is kept in the QuranAyah that owns the boxes.
     */
    private int lineNumber;
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;

    public int getAyahNumber() {
        return ayahNumber;
    }

    public void setAyahNumber(int ayahNumber) {
        this.ayahNumber = ayahNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public int getMinX() {
        return minX;
    }

    public void setMinX(int minX) {
        this.minX = minX;
    }

    public int getMinY() {
        return minY;
    }

    public void setMinY(int minY) {
        this.minY = minY;
    }

    public int getMaxX() {
        return maxX;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }
}
