/*
 * Robolectric tests of the first screens. Each test builds an activity, drives it through its
 * views, and checks what it shows and which Intent it starts, read back from the shadow activity.
 * They cover the main menu with its offline prompt, the surah index and its tap, the rate button,
 * and DetailsActivity's back key over the WebView history.
 */
package com.evtavia.memorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.amr.holyquran.R;
import com.evtavia.memorization.presentation.DetailsActivity;
import com.evtavia.memorization.presentation.MainActivity;
import com.evtavia.memorization.presentation.QuranActivity;
import com.evtavia.memorization.presentation.SurahActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from what freshDevice sets up rather than
        // from the changes an earlier test left behind.
        TestSupport.freshDevice();
    }

    @Test
    public void mainScreenShowsItsMenuAndOffersTheOfflineDownload() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper's pending work before anything is checked, so whatever the activity
        // posted during setup has already happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Surahs", ((TextView) activity.findViewById(R.id.suraButton)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bookmarksButton).getVisibility());
        // The latest dialog created is taken to be the offline prompt; the cast to AlertDialog is
        // what lets the shadow read its message.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.use_app_offline_message),
                shadowOf(prompt).getMessage().toString());
    }

    @Test
    public void surahIndexListsTheSurahsAndOpensTheReaderAtTheTappedOne() {
        SurahActivity activity = Robolectric.buildActivity(SurahActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.surahlist);
        assertEquals(114, list.getAdapter().getCount());
        // Position 17 is the 18th row. The list is zero-based while surah numbers start at 1, as
        // the number text and the extras below show.
        View row = list.getAdapter().getView(17, null, list);
        assertEquals("Al-Kahf", ((TextView) row.findViewById(R.id.suarh)).getText().toString());
        assertEquals("18", ((TextView) row.findViewById(R.id.surahno)).getText().toString());
        assertEquals("110", ((TextView) row.findViewById(R.id.surahpage)).getText().toString());
        assertEquals("الكهف", ((TextView) row.findViewById(R.id.surahNameArabic)).getText().toString());

        // Both the position and the id are passed as 17. The Intent must carry the one-based
        // surahIndex 18 and the page 293; 0 is only the default for a missing extra.
        list.performItemClick(row, 17, 17);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuranActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(18, started.getIntExtra("surahIndex", 0));
        assertEquals(293, started.getIntExtra("PageNumber", 0));
    }

    @Test
    public void rateOpensTheStorePageOfTheAppsOwnPackage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rateAppButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Compared as an exact URI, so any change to the link's form or to the package id it names
        // must change this expected value.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.amr.holyquran"), started.getData());
    }

    @Test
    public void detailsShowsItsPageAndBackStepsThroughTheHistoryBeforeClosing() {
        // The key "URL" must match the extra that DetailsActivity reads to decide which page to
        // load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("URL", "http://files.example/about.html");
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.detailsWebView);
        assertEquals("http://files.example/about.html", shadowOf(web).getLastLoadedUrl());
        // the WebView's history after a link on the page was followed
        shadowOf(web).pushEntryToHistory("http://files.example/about.html");
        shadowOf(web).pushEntryToHistory("http://files.example/more.html");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With two history entries, the first back moves back one page and the activity stays
        // open. With one entry left, nothing is left to go back to, so the second back finishes
        // the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
