/*
 * Robolectric tests of memorize sessions. Most save a range through MemorizeSettings, open
 * MemorizeActivity at MemorizeData's first page, press play, and wait through TestSupport.waitFor
 * until the media button is back to NEW. They then compare the recorded file names with the order
 * the order helper builds. Other tests cover the first-entry alert, highlighting, the settings
 * round trip, and a session kept as a bookmark.
 */
package com.evtavia.memorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.engine.MemorizeData;
import com.evtavia.memorization.business.engine.MemorizeSettings;
import com.evtavia.memorization.business.models.QuranAyah;
import com.evtavia.memorization.presentation.BookmarkActivity;
import com.evtavia.memorization.presentation.MainActivity;
import com.evtavia.memorization.presentation.MemorizeActivity;
import com.evtavia.memorization.presentation.SettingsActivity;
import com.evtavia.memorization.presentation.component.MultimediaButton;
import com.evtavia.memorization.presentation.component.MultimediaButton.MultimediaButtonState;
import com.evtavia.memorization.presentation.component.QuranImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MemorizeTest {

    /**
     * Names of the audio files that played, in play order, as recordPlayback records them.
     */
    private List<String> played;
    private MemorizeSettings settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDevice();
        played = TestSupport.recordPlayback();
        settings = MemorizeSettings.getInstance(RuntimeEnvironment.getApplication());
    }

    private static MemorizeActivity openSession() throws InterruptedException {
        // Opens at the page MemorizeData gives for the saved range, as the real flow does. The
        // test then waits until the media button is enabled, which it treats as the page being
        // ready to play.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemorizeActivity.class)
                .putExtra("PageNumber", MemorizeData.getFirstMemorizePageNumber(RuntimeEnvironment.getApplication()));
        MemorizeActivity session = Robolectric.buildActivity(MemorizeActivity.class, intent).setup().get();
        TestSupport.waitFor("media button enabled", () -> session.findViewById(R.id.mediaButton).isEnabled());
        return session;
    }

    /**
     * Builds reciter/SSS/SSSAAA.mp3 with three-digit zero-padded numbers. For example,
     * order("afasy", 18, 9) gives afasy/018/018009.mp3. Locale.US keeps the digits Latin under the
     * ar qualifier.
     */
    private static List<String> order(String reciter, int surah, int... ayat) {
        List<String> names = new ArrayList<String>();
        for (int ayah : ayat)
            names.add(String.format(Locale.US, "%s/%03d/%03d%03d.mp3", reciter, surah, surah, ayah));
        return names;
    }

    @Test
    public void mainMenuOpensTheSessionWithItsFirstEntryAlert() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.memorizeButton).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MemorizeActivity.class.getName(), started.getComponent().getClassName());
        // With no range saved yet, the session is started at page 1.
        assertEquals(1, started.getIntExtra("PageNumber", 0));
        MemorizeActivity session = Robolectric.buildActivity(MemorizeActivity.class, started).setup().get();
        assertEquals("Please select Surah / Ayah(s) to be memorized from Settings Menu",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        TestSupport.waitFor("the first page", () -> session.findViewById(R.id.mediaButton).isEnabled());
    }

    @Test
    @Config(qualifiers = "ar") // a locale whose digits aren't Latin: file names keep Latin ones
    public void aRunWithoutStackingRepeatsEachAyahAndGoesOverTwoPages() throws Exception {
        // Surah index 17 and ayah indices 8 to 11 are zero-based: the run plays surah 18, ayat 9
        // to 12, each of them twice, with reciter 2 read from the afasy folder.
        settings.saveSettings(17, 17, 8, 11, 2, 0, 0, 1, 2);
        MemorizeActivity session = openSession();
        session.findViewById(R.id.bookmarkImageButton).performClick();
        MultimediaButton media = session.findViewById(R.id.mediaButton);
        media.performClick();
        // Waiting for two files puts the run part-way through, so the settings press below finds
        // it playing.
        TestSupport.waitFor("playback", () -> played.size() == 2);
        // settings pause the run; leaving them with back resumes it
        session.findViewById(R.id.settingImageButton).performClick();
        // The button shows the action it offers: PLAY here means paused, and PAUSE below means
        // playing again.
        assertEquals(MultimediaButtonState.PLAY, media.getState());
        ShadowActivity.IntentForResult request = shadowOf(session).getNextStartedActivityForResult();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        screen.onBackPressed();
        shadowOf(session).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
        assertEquals(MultimediaButtonState.PAUSE, media.getState());
        TestSupport.waitFor("the finish", () -> media.getState() == MultimediaButtonState.NEW);
        assertEquals(order("afasy", 18, 9, 9, 10, 10, 11, 11, 12, 12), played);
        // The saved end ayah is still 11 after the run, so playing neither moves nor rewrites the
        // saved range.
        assertEquals(11, settings.getEndAyah());
        assertEquals(session.getString(R.string.memorize_finish_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // the session kept as a bookmark on its first page is removed from the next one
        session.findViewById(R.id.bookmarkImageButton).performClick();
        assertEquals("Bookmark removed successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageHoldingOneAyahOfTheRangePlaysIt() throws Exception {
        // page 2 ends with 2:6, page 3 begins with 2:7
        settings.saveSettings(1, 1, 5, 6, 0, 0, 0, 1, 1);
        MultimediaButton media = openSession().findViewById(R.id.mediaButton);
        // background tasks run on the thread that starts them: the playback that the last
        // download starts begins before that download's thread goes on
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        media.performClick();
        TestSupport.waitFor("the finish", () -> media.getState() == MultimediaButtonState.NEW);
        assertEquals(order("hosary", 2, 6, 7), played);
    }

    @Test
    public void aStackingRunAcrossTwoSurahsHighlightsTheAyahBeingPlayed() throws Exception {
        // Surah indices 111 to 112 with ayah indices 3 and 1 make a range from 112:4 across to
        // 113:2, played with stacking on.
        settings.saveSettings(111, 112, 3, 1, 0, 0, 1, 2, 1);
        MemorizeActivity session = openSession();
        QuranImageView image = session.findViewById(R.id.quranImageView);
        MultimediaButton media = session.findViewById(R.id.mediaButton);
        media.performClick();
        Set<String> highlighted = new TreeSet<String>();
        TestSupport.waitFor("the finish", () -> {
            // The view's ayah field is read by reflection on every waitFor poll. The TreeSet keeps
            // each surah:ayah once, whatever the order or the repeats.
            QuranAyah ayah = ReflectionHelpers.getField(image, "ayah");
            if (ayah != null)
                highlighted.add(ayah.getSurahNumber() + ":" + ayah.getAyahNumber());
            return media.getState() == MultimediaButtonState.NEW;
        });
        assertEquals(new TreeSet<String>(Arrays.asList("112:4", "113:1", "113:2")), highlighted);
    }

    @Test
    @Config(qualifiers = "ar")
    public void aStackingRunRepeatsEachNewAyahThenTheRangeUpToIt() throws Exception {
        settings.saveSettings(17, 17, 0, 2, 0, 0, 1, 2, 1);
        MemorizeActivity session = openSession();
        MultimediaButton media = session.findViewById(R.id.mediaButton);
        media.performClick();
        TestSupport.waitFor("the finish", () -> media.getState() == MultimediaButtonState.NEW);
        // Each new ayah is played twice and then the range up to it once: 1,1 then 1; 2,2 then
        // 1,2; 3,3 then 1,2,3, twelve files in all.
        assertEquals(order("hosary", 18, 1, 1, 1, 2, 2, 1, 2, 3, 3, 1, 2, 3), played);

        // once finished, a long press on an ayah of the range plays it: the page point (960, 465)
        // lies in ayah 2
        ReaderTest.longPress(session.findViewById(R.id.quranImageView), 960, 465);
        // The long press adds a thirteenth file, ayah 2 alone.
        TestSupport.waitFor("the replay", () -> played.size() == 13);
        assertEquals("hosary/018/018002.mp3", played.get(12));
    }

    @Test
    public void settingsSaveTheChosenRangeAndRestartTheSessionAtItsFirstPage() throws Exception {
        MemorizeActivity session = openSession();
        session.findViewById(R.id.settingImageButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(session).getNextStartedActivityForResult();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        // Spinner positions are zero-based: start surah 17 is surah 18 and start ayah 8 is ayah 9.
        // Count position 3 means four ayat, so the end ayah is saved as 11 and the range ends at
        // ayah 12.
        choose(screen, R.id.spinnerStartSurah, 17);
        choose(screen, R.id.spinnerstartayah, 8);
        choose(screen, R.id.spinnernuberofayah, 3);
        choose(screen, R.id.spinnerreciter, 2);
        // The end-surah spinner has followed the start surah to the same surah.
        assertEquals("18 Al-Kahf", ((TextView) ((Spinner) screen.findViewById(R.id.spinnerEndsurah)).getSelectedView()).getText().toString());
        ((RadioButton) screen.findViewById(R.id.stackingRadioButton)).setChecked(true);
        ((SeekBar) screen.findViewById(R.id.stackRepeatLastAyahSBar)).setProgress(2);
        screen.findViewById(R.id.saveButton).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(17, settings.getStartSura());
        assertEquals(8, settings.getStartAyah());
        assertEquals(17, settings.getEndSura());
        assertEquals(11, settings.getEndAyah());
        assertEquals(2, settings.getReciterID());
        assertEquals(1, settings.getAyahStack());
        assertEquals(3, settings.getLastAyahRepeate());
        List<QuranAyah> range = MemorizeData.getMemorizeAyahs(RuntimeEnvironment.getApplication());
        assertEquals(4, range.size());
        assertEquals(12, range.get(3).getAyahNumber());
        // An OK result makes the session finish and start itself again at page 293, the first page
        // of the new range.
        shadowOf(session).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(session.isFinishing());
        Intent restarted = shadowOf(session).getNextStartedActivity();
        assertEquals(MemorizeActivity.class.getName(), restarted.getComponent().getClassName());
        assertEquals(293, restarted.getIntExtra("PageNumber", 0));
    }

    private static void choose(SettingsActivity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSessionKeptAsABookmarkIsReopenedFromTheListAndRemovedThere() throws Exception {
        // The session covers 18:1 to 18:3 with reciter 1, and is bookmarked at once.
        settings.saveSettings(17, 17, 0, 2, 1, 0, 0, 1, 1);
        MemorizeActivity session = openSession();
        session.findViewById(R.id.bookmarkImageButton).performClick();
        assertEquals("Bookmark added successfully", ShadowToast.getTextOfLatestToast());

        BookmarkActivity list = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.surahlist);
        shadowOf(Looper.getMainLooper()).idle();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // A different saved range is written before the reopen, so the checks below show that the
        // reopened session follows the bookmark and not the settings.
        settings.saveSettings(17, 17, 8, 11, 1, 0, 0, 1, 1);
        MemorizeActivity reopened = Robolectric.buildActivity(MemorizeActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Mohamed Siddiq Al-Menshawy", ((TextView) reopened.findViewById(R.id.reciterNameTextView)).getText().toString());
        // A session reopened from a bookmark hides its settings button and holds the bookmark's
        // three ayat.
        assertEquals(View.GONE, reopened.findViewById(R.id.settingImageButton).getVisibility());
        assertEquals(3, reopened.getMemorizeData().size());
        ImageButton bookmark = reopened.findViewById(R.id.bookmarkImageButton);
        assertEquals(R.drawable.bookmarkselectedicon, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

        // once its run is over, a long press on 18:2, of the bookmark's range and not of the
        // settings' one, plays it
        MultimediaButton media = reopened.findViewById(R.id.mediaButton);
        TestSupport.waitFor("media button enabled", media::isEnabled);
        media.performClick();
        TestSupport.waitFor("the finish", () -> media.getState() == MultimediaButtonState.NEW);
        ReaderTest.longPress(reopened.findViewById(R.id.quranImageView), 960, 465);
        // Three files from the run plus the replay make four, so each ayah was played once.
        TestSupport.waitFor("the replay", () -> played.size() == 4);
        assertEquals("menshawy/018/018002.mp3", played.get(3));

        // The same button removes the bookmark and switches its icon back.
        bookmark.performClick();
        assertEquals("Bookmark removed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bookmarksicon, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
    }
}
