/*
 * Robolectric tests of bookmarks against the real QuranDataBase singleton. They cover the reader's
 * bookmark toggle, the bookmark list's open and delete flows, a memorize bookmark whose session
 * fields survive storage, the juz index adapter, two page lookups, and database use from two
 * threads at once. The icon and text helpers read what a button or a row shows.
 */
package com.evtavia.memorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.db.QuranDataBase;
import com.evtavia.memorization.business.models.QuranBookMark;
import com.evtavia.memorization.presentation.BookmarkActivity;
import com.evtavia.memorization.presentation.MemorizeActivity;
import com.evtavia.memorization.presentation.QuranActivity;
import com.evtavia.memorization.presentation.adapters.JuzzCustomAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    /**
     * Taken after freshDevice in every test, from the application that Robolectric created for
     * that test.
     */
    private QuranDataBase database;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDevice();
        database = QuranDataBase.getInstance(RuntimeEnvironment.getApplication());
    }

    private static int icon(ImageButton button) {
        // Drawables are compared by the resource id they were created from, since two drawables
        // have no content comparison.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void readerAddsThePageBookmarkAndRemovesItOnTheNextTap() throws Exception {
        // Opens the reader at surah 18 and page 293 and returns only once it is ready to use.
        QuranActivity reader = ReaderTest.readerReady(18, 293);
        ImageButton bookmark = reader.findViewById(R.id.bookmarkImageButton);
        assertEquals(R.drawable.bookmarksicon, icon(bookmark));

        // The first tap adds the bookmark: the icon switches to the selected one, a toast
        // confirms, and the database reports page 293 as bookmarked.
        bookmark.performClick();
        assertEquals(R.drawable.bookmarkselectedicon, icon(bookmark));
        assertEquals("تم إضافة الصفحة إلى المفضلة", ShadowToast.getTextOfLatestToast());
        assertTrue(database.isPageBookMarked(293));

        // The second tap removes it, and the check is for no bookmarks at all, not just none on
        // this page.
        bookmark.performClick();
        assertEquals(R.drawable.bookmarksicon, icon(bookmark));
        assertEquals("تم مسح المفضلة", ShadowToast.getTextOfLatestToast());
        assertEquals(0, database.getAllBookMarkes().size());
    }

    @Test
    public void bookmarksListOpensAReadingBookmarkAndDeletesItAfterAsking() {
        // Written straight to the database before the activity exists, so the list reads it when
        // it is created.
        database.insertBookMark("Al-Kahf", 18, 293);
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.surahlist);
        // Runs pending main-thread work before the first row is read through getChildAt(0).
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        assertEquals("Al-Kahf", text(row, R.id.surahname));
        assertEquals("293", text(row, R.id.pageno));
        // A bookmark built from a name, a surah and a page is a reading bookmark, labelled "Read /
        // Listen".
        assertEquals("Read / Listen", text(row, R.id.bookmarkType));

        list.performItemClick(row, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuranActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(293, started.getIntExtra("PageNumber", 0));

        // Deleting asks first; only the dialog's positive button goes on to remove the bookmark.
        row.findViewById(R.id.deleteimg).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets main-thread work posted with a delay of up to 500 ms run before the list, the empty
        // text and the table are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyTextView).getVisibility());
        assertEquals(0, database.getAllBookMarkes().size());
    }

    @Test
    public void aMemorizeBookmarkIsReadBackAndReopensItsSession() {
        // A memorize bookmark holds the whole session: the surah and ayah range, the reciter, the
        // pause time, stacking and the repeat counts. Most of the values set differ from one
        // another, so a field read back into the wrong place shows up in the asserts below.
        QuranBookMark session = new QuranBookMark();
        session.setSurahName("Al-Mulk");
        session.setPageno(562);
        session.setStartSurah(66);
        session.setEndSurah(66);
        session.setStartAyah(0);
        session.setEndAyah(9);
        session.setReciterID(2);
        session.setPauseTime(3);
        session.setAyahStack(1);
        session.setAyahRepeatCount(2);
        session.setLastAyahRepeatCount(4);
        database.insertBookMark(session);

        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.surahlist);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Memorize", text(list.getChildAt(0), R.id.bookmarkType));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemorizeActivity.class.getName(), started.getComponent().getClassName());
        // removeSettings true means the reopened session comes from a bookmark, and the bookmark
        // itself travels as a Serializable extra.
        assertTrue(started.getBooleanExtra("removeSettings", false));
        QuranBookMark reopened = (QuranBookMark) started.getSerializableExtra("bookmarkItem");
        // MEMORIZE is expected even though this test never sets a bookmark type.
        assertEquals(QuranBookMark.BookMarkType.MEMORIZE, reopened.getBookmarkType());
        assertEquals(66, reopened.getStartSurah());
        assertEquals(9, reopened.getEndAyah());
        assertEquals(2, reopened.getReciterID());
        assertEquals(3, reopened.getPauseTime());
        assertEquals(1, reopened.getAyahStack());
        assertEquals(2, reopened.getAyahRepeatCount());
        assertEquals(4, reopened.getLastAyahRepeatCount());
    }

    @Test
    public void juzIndexShowsAHeaderPerJuzThenItsQuarters() {
        JuzzCustomAdapter adapter = new JuzzCustomAdapter(RuntimeEnvironment.getApplication(), database.getQuranAjzaa());
        // 30 juz of nine rows each, one header and eight quarters, make 270 rows. So position 29 *
        // 9 = 261 is the header of the thirtieth juz.
        assertEquals(30 * 9, adapter.getCount());
        assertEquals("Juz 1", text(adapter.getView(0, null, null), R.id.textSeparator));
        View firstQuarter = adapter.getView(1, null, null);
        // The first quarter shows its page 1, its quarter number 1, and the surah name with the
        // ayah it starts at.
        assertEquals("1", text(firstQuarter, R.id.juzapage));
        assertEquals("1", text(firstQuarter, R.id.qurterTxt));
        assertEquals("Al-Fatihah 1", text(firstQuarter, R.id.ayatxt));
        View secondQuarter = adapter.getView(2, null, null);
        // The second quarter hides its quarter text and shows the c2 image instead.
        assertEquals(View.INVISIBLE, secondQuarter.findViewById(R.id.qurterTxt).getVisibility());
        assertEquals(R.drawable.c2, shadowOf(((ImageButton) secondQuarter.findViewById(R.id.juzaimgg)).getDrawable()).getCreatedFromResId());
        assertEquals("Juz 30", text(adapter.getView(29 * 9, null, null), R.id.textSeparator));
    }

    @Test
    public void firstAyahOfAPageComesFromItsGlyphs() {
        // Page 3 begins with ayah 7 of surah 2, the same split that MemorizeTest's
        // one-ayah-per-page case relies on.
        assertEquals(7, database.getFirstAyaInPage(3));
        assertEquals(2, database.getFirstSurahInPage(3));
    }

    @Test
    public void bookmarksAreKeptWhileAPageIsReadOnAnotherThread() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        // Reads page 293 in a loop until done is set, and keeps any throwable rather than letting
        // it end silently on that thread.
        Thread pages = new Thread(() -> {
            try {
                while (!done.get())
                    database.getQuranPage(293);
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        pages.start();
        try {
            // Meanwhile the test thread inserts, counts and deletes a bookmark 30 times. Because
            // deleteBookMark returns true each time, every pass leaves the table empty, ready for
            // the next count of exactly 1.
            for (int i = 0; i < 30; i++) {
                database.insertBookMark("Al-Kahf", 18, 293);
                assertEquals(1, database.getAllBookMarkes().size());
                assertTrue(database.deleteBookMark(293));
            }
        } finally {
            // Runs in finally, so the reader thread is stopped and joined even when an assert
            // fails.
            done.set(true);
            pages.join();
        }
        // Read only after join, so anything the reader thread stored is already visible here.
        assertNull(failure.get());
    }
}
