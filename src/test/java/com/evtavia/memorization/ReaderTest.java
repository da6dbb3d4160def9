/*
 * Provides helpers that open QuranActivity at a given surah and page and reach its page views, and
 * tests page display, the overlay toggle, the offline error and concurrent page downloads.
 * readerController passes the surahIndex, PageNumber and mode extras and runs the activity through
 * setup; the other helpers build on it, and PagesDownloadTest and RecitationTest reuse them. The
 * pager's positions run backwards, with position 604 - page showing that page, so fragment lookups
 * compute the tag from that position. Touches are dispatched as raw MotionEvents, with the main
 * looper's clock advanced across the hold.
 */
package com.evtavia.memorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.engine.FileManager;
import com.evtavia.memorization.business.engine.OnDownloadPageListener;
import com.evtavia.memorization.business.engine.QuranPageDownloader;
import com.evtavia.memorization.presentation.QuranActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDevice();
    }

    /**
     * Returns the controller rather than the activity, so callers can later drive pause, stop and
     * destroy themselves.
     */
    static ActivityController<QuranActivity> readerController(int surah, int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuranActivity.class)
                .putExtra("surahIndex", surah).putExtra("PageNumber", page).putExtra("mode", 1);
        return Robolectric.buildActivity(QuranActivity.class, intent).setup();
    }

    static QuranActivity openReader(int surah, int page) {
        return readerController(surah, page).get();
    }

    /** The reader, once its page is shown. */
    static QuranActivity readerReady(int surah, int page) throws InterruptedException {
        QuranActivity reader = openReader(surah, page);
        // An enabled media button is what this helper takes as the sign that the page has been
        // shown.
        TestSupport.waitFor("media button enabled", () -> reader.findViewById(R.id.mediaButton).isEnabled());
        return reader;
    }

    /**
     * FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, and the
     * position is 604 - page, so page 293 is at position 311. The result is null if that fragment
     * has not been created yet.
     */
    static Fragment pageFragment(QuranActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.quran_pager);
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + (604 - page));
    }

    static View pageView(QuranActivity activity, int page) {
        return pageFragment(activity, page).getView();
    }

    /**
     * The page counts as shown once its image view holds a drawable. The page's fragment must
     * already exist, since pageView dereferences it.
     */
    static void waitForPage(QuranActivity activity, int page) throws InterruptedException {
        TestSupport.waitFor("page " + page + " shown", () ->
                ((ImageView) pageView(activity, page).findViewById(R.id.quranImageView)).getDrawable() != null);
    }

    /**
     * Sends down and up at the same point with the same down time, advancing the looper clock by
     * holdMillis between them so that timed press handlers see the hold. The 400 ms afterwards
     * lets delayed tap handling run.
     */
    static void tap(View view, float x, float y, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * A long press where the page view draws the page point (pageX, pageY), the page fitted and
     * centred in the view, a finger's offset of a fiftieth of the view's height below it.
     */
    static void longPress(ImageView image, float pageX, float pageY) {
        float w = image.getWidth(), h = image.getHeight();
        // A view relatively wider than the 1920 by 3106 page fits the page by height. Otherwise
        // the page fits the width: for a 720 by 1560 view, 1560/720 = 2.17 exceeds 3106/1920 =
        // 1.62, so the page is 720 wide and 720 / 1920 × 3106 = 1164.75 high.
        float pageWidth = h / w < 3106f / 1920 ? h / 3106f * 1920 : w;
        float pageHeight = h / w < 3106f / 1920 ? h : w / 1920f * 3106;
        float x = (w - pageWidth) / 2 + pageX * pageWidth / 1920;
        // The offset is h/50 in integer division, added in page units before scaling. With h =
        // 1560 it is 31, so pageY 465 becomes 496 × 0.375 = 186, plus the top band of (1560 −
        // 1164.75) / 2 = 197.6, giving y = 383.6.
        float y = (h - pageHeight) / 2 + (pageY + image.getHeight() / 50) * pageHeight / 3106;
        // Holds for 700 ms, longer than the platform's default long-press timeout of 500 ms.
        tap(image, x, y, 700);
    }

    @Test
    public void readerShowsThePageThenTheNextOneOnSwipeAndATapTogglesTheOverlays() throws Exception {
        QuranActivity activity = openReader(18, 293);
        // The header texts are already set when setup returns, before the page image arrives.
        assertEquals("293", ((TextView) activity.findViewById(R.id.pageNumberTextView)).getText().toString());
        assertEquals("الكهف", ((TextView) activity.findViewById(R.id.surahHeaderNameTextView)).getText().toString());
        assertEquals("الجزء 15", ((TextView) activity.findViewById(R.id.juzHeaderNameTextView)).getText().toString());
        waitForPage(activity, 293);
        // The shown page was downloaded into PagesAndroid under its three-digit name.
        assertTrue(new File(FileManager.baseLocalPath + "/PagesAndroid/page293.png").isFile());
        TestSupport.waitFor("media button enabled", () -> activity.findViewById(R.id.mediaButton).isEnabled());

        // The first tap shows the player and bookmark overlays, and a second tap at the same point
        // hides them again.
        tap(pageView(activity, 293).findViewById(R.id.quranImageView), 100, 100, 50);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bookmarkLayout).getVisibility());
        tap(pageView(activity, 293).findViewById(R.id.quranImageView), 100, 100, 50);
        assertEquals(View.GONE, activity.findViewById(R.id.player).getVisibility());

        ((ViewPager) activity.findViewById(R.id.quran_pager)).setCurrentItem(604 - 294);
        assertEquals("294", ((TextView) activity.findViewById(R.id.pageNumberTextView)).getText().toString());
        waitForPage(activity, 294);
        assertTrue(new File(FileManager.baseLocalPath + "/PagesAndroid/page294.png").isFile());
    }

    @Test
    public void withoutNetworkThePageShowsItsConnectionError() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees no connection, so the page shows its error text and
        // hides its progress bar.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        QuranActivity activity = openReader(1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pageView(activity, 1).findViewById(R.id.connectionErrorTextView).getVisibility());
        assertEquals(View.GONE, pageView(activity, 1).findViewById(R.id.downloadProgressBar).getVisibility());
    }

    @Test
    public void twoPagesAskedOfOneDownloaderAreEachReportedAsThemselves() throws Exception {
        List<Integer> done = new CopyOnWriteArrayList<Integer>();
        QuranPageDownloader downloader = new QuranPageDownloader(RuntimeEnvironment.getApplication(),
                new OnDownloadPageListener() {
                    public void onPageDownloadComplete(int page) {
                        done.add(page);
                    }

                    public void onNetWorkError(String errorMessage) {
                    }
                });
        // Two requests are made back to back on one downloader. The sets ignore the order of
        // completion, but each page must be reported under its own number, not one number twice.
        downloader.getQuranPage(5);
        downloader.getQuranPage(6);
        TestSupport.waitFor("both pages", () -> done.size() == 2);
        assertEquals(new TreeSet<Integer>(Arrays.asList(5, 6)), new TreeSet<Integer>(done));
    }
}
