/*
 * Application subclass holding app-wide static values: the application context captured in
 * onCreate, the page and ayah totals, and the ratios of the fixed page image size to the screen
 * size.
 */
package com.evtavia.memorization.presentation;

import android.app.Application;
import android.content.Context;

import com.evtavia.memorization.business.Constants;

public class QuranApplication extends Application {

    /**
     * Stays null until onCreate runs.
     */
    public static Context _context;
    private static float imageWidth = 1920;
    private static float imageHeight = 3106;
    public static int PAGES_COUNT = 604;
    public static int QURAN_AYAT_COUNT=6236;
    public final static String BASE_REMOTE_PATH="http://pages-host.example/quran/QuranMemorization";
    public static boolean inStack=false;

    @Override
    public void onCreate() {
        super.onCreate();
        _context = getApplicationContext();
    }


    public static void caculateWidthRatio() {

    }

    public static void calculateHeightRatio() {

    }


    /**
     * Float division of the 1920-pixel image width by the screen width, for example 1920 / 1080 ≈
     * 1.78. A zero screen width gives Infinity rather than an exception.
     */
    public static float getWidthRatio() {
        return imageWidth / Constants.SCREEN_WIDTH;
    }

    public static float getHeightRatio() {
        return imageHeight / Constants.SCREEN_HEIGHT;

    }

    /**
     * Throws ClassCastException if the context's application object is not a QuranApplication.
     */
    public static QuranApplication getApplication(Context context) {
        return (QuranApplication) context.getApplicationContext();
    }


}
