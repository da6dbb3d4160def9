/*
 * Tests recitation playback and reciter audio downloads, through the reader and the main menu's
 * reciters dialog. Each test starts from a fresh device with a playback recorder installed, so
 * played lists every file the shadow MediaPlayer plays, in order. Helpers seed audio as empty
 * files under Sounds/<reciter>/<SSS>/<SSSAAA>.mp3, which the app counts as present, and press
 * dialog buttons by their ids. Stalled downloads are made by pointing http.proxyPort at a
 * ServerSocket that is bound but never answers; freshDevice resets the port for the next test.
 */
package com.evtavia.memorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.engine.FileManager;
import com.evtavia.memorization.presentation.MainActivity;
import com.evtavia.memorization.presentation.PageFragment;
import com.evtavia.memorization.presentation.QuranActivity;
import com.evtavia.memorization.presentation.component.MultimediaButton;
import com.evtavia.memorization.presentation.component.MultimediaButton.MultimediaButtonState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RecitationTest {

    /**
     * Filled by the media info provider that recordPlayback installs, one entry for each file
     * played.
     */
    private List<String> played;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDevice();
        played = TestSupport.recordPlayback();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the newest AlertDialog, then idles the looper so the work
     * that button posts runs.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main menu's reciters dialog and taps one of its buttons. */
    private static MainActivity reciterDialogTap(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.selectReciterButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return main;
    }

    /**
     * Creates empty files for the given ayat. Surah 18, ayah 10 becomes
     * Sounds/<reciter>/018/018010.mp3, and Locale.US keeps the digits Latin.
     */
    private static void putAyat(String reciter, int surah, int fromAyah, int toAyah) throws Exception {
        File folder = new File(FileManager.baseLocalPath + String.format(Locale.US, "/Sounds/%s/%03d", reciter, surah));
        folder.mkdirs();
        for (int ayah = fromAyah; ayah <= toAyah; ayah++)
            new File(folder, String.format(Locale.US, "%03d%03d.mp3", surah, ayah)).createNewFile();
    }

    /** Puts surahs 1 to 113 on disk whole, then surah 114 up to the given ayah. */
    private static void putQuranUpTo(String reciter, int ayahOf114) throws Exception {
        // Each surah's ayah count comes from the surah_ayat_count resource at index surah - 1.
        for (int surah = 1; surah <= 113; surah++)
            putAyat(reciter, surah, 1, RuntimeEnvironment.getApplication().getResources()
                    .getIntArray(R.array.surah_ayat_count)[surah - 1]);
        putAyat(reciter, 114, 1, ayahOf114);
    }

    /**
     * Builds names in recordPlayback's form: ("hosary", 18, 1, 2) gives hosary/018/018001.mp3 and
     * hosary/018/018002.mp3.
     */
    private static List<String> ayat(String reciter, int surah, int from, int to) {
        List<String> names = new ArrayList<String>();
        for (int ayah = from; ayah <= to; ayah++)
            names.add(String.format(Locale.US, "%s/%03d/%03d%03d.mp3", reciter, surah, surah, ayah));
        return names;
    }

    @Test
    @Config(qualifiers = "ar") // a locale whose digits aren't Latin: file names keep Latin ones
    public void aPageIsFetchedThenPlayedAyahByAyahWithPauseAndResumeAndGoesOnToTheNextPage() throws Exception {
        QuranActivity reader = ReaderTest.readerReady(18, 293);
        MultimediaButton media = reader.findViewById(R.id.mediaButton);
        // The first press fetches the page's audio and then starts playing it ayah by ayah.
        media.performClick();
        TestSupport.waitFor("playback", () -> played.size() == 3);
        assertTrue(new File(FileManager.baseLocalPath + "/Sounds/hosary/018/018010.mp3").isFile());
        assertEquals("18 Al-Kahf", text(reader, R.id.suaratxt));
        assertEquals(MultimediaButtonState.PAUSE, media.getState());

        // A press during playback pauses. Two seconds of looper time with no new entry show that
        // the pause holds, even though each file lasts only 100 ms.
        media.performClick();
        assertEquals(MultimediaButtonState.PLAY, media.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, played.size());
        media.performClick();
        assertEquals(MultimediaButtonState.PAUSE, media.getState());

        // After resuming, playback continues to eleven files, surah 18's ayat 1 to 11 in order,
        // and the reader has moved on to page 294.
        TestSupport.waitFor("the next page's first ayah", () -> played.size() == 11);
        assertEquals("294", text(reader, R.id.pageNumberTextView));
        assertEquals(ayat("hosary", 18, 1, 11), played);
    }

    @Test
    public void cancelStopsThePagesDownload() throws Exception {
        QuranActivity reader = ReaderTest.readerReady(18, 293);
        MultimediaButton media = reader.findViewById(R.id.mediaButton);
        // The socket is bound but never answers, so the audio download hangs with its progress
        // shown until cancel is pressed and confirmed. The socket closes once the block ends.
        try (ServerSocket stalled = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + stalled.getLocalPort());
            media.performClick();
            TestSupport.waitFor("download progress", () -> reader.findViewById(R.id.progress_audio).isShown());
            reader.findViewById(R.id.deleteicon).performClick();
            confirm();
        }
        // After the cancel, the button goes back to DOWNLOAD, the progress is hidden, and nothing
        // plays afterwards.
        assertEquals(MultimediaButtonState.DOWNLOAD, media.getState());
        assertEquals(View.GONE, reader.findViewById(R.id.progress_audio).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(played.isEmpty());
    }

    @Test
    @Config(qualifiers = "ar-w360dp-h780dp") // a phone taller than the page: bands above and below it
    public void longPressPlaysTheAyahUnderTheTouch() throws Exception {
        QuranActivity reader = ReaderTest.readerReady(18, 293);
        ImageView image = ReaderTest.pageView(reader, 293).findViewById(R.id.quranImageView);
        // the page point (960, 465) lies in the first line of ayah 2
        ReaderTest.longPress(image, 960, 465);
        // A single file is played, the one for ayah 2 of surah 18.
        TestSupport.waitFor("the ayah played", () -> played.size() == 1);
        assertEquals("hosary/018/018002.mp3", played.get(0));
    }

    @Test
    public void aChangedReciterIsTheOneTheNextPagePlays() throws Exception {
        // Choosing the reciter and confirming stores the choice. The reader opened afterwards
        // shows it and plays files from the afasy folder.
        reciterDialogTap(R.id.changeAlafasyButton);
        confirm();
        QuranActivity reader = ReaderTest.readerReady(18, 293);
        assertEquals("Mishary Rashid Alafasy", text(reader, R.id.reciterNameTextView));
        reader.findViewById(R.id.mediaButton).performClick();
        TestSupport.waitFor("playback", () -> played.size() == 2);
        assertEquals(ayat("afasy", 18, 1, 2), played);
    }

    @Test
    @Config(qualifiers = "ar")
    public void aReciterDownloadFetchesOnlyWhatIsMissingAndCompletes() throws Exception {
        // Everything up to 114:3 is seeded, so only ayat 4 to 6 of surah 114 are missing.
        putQuranUpTo("afasy", 3);
        MainActivity main = reciterDialogTap(R.id.downAlafasyImageButton);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the button's own task alone: the three missing ayat may be fetched before the rest runs
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The progress is already shown after the button's task alone, before the download
        // completes.
        assertTrue(main.findViewById(R.id.progress_audio).isShown());
        assertEquals("Mishary Rashid Alafasy", text(main, R.id.reciterNameTextView));
        TestSupport.waitFor("the success alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && main.getString(R.string.download_complete_success).equals(
                        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        TestSupport.waitFor("the last ayah", () ->
                new File(FileManager.baseLocalPath + "/Sounds/afasy/114/114006.mp3").length() > 0);
        // The count includes the empty seeded files alongside the three that were fetched.
        assertEquals(6236, FileManager.getReciterDownloadedAyat("afasy"));
        // A seeded file that is still empty shows that ayat already on disk were not fetched
        // again.
        assertEquals(0, new File(FileManager.baseLocalPath + "/Sounds/afasy/113/113001.mp3").length());
    }

    @Test
    public void aLastSurahAlreadyOnDiskIsCountedOnce() throws Exception {
        // Surah 114 is complete on disk and only 113:5 is missing, so the download ends after a
        // single fetch, yet exactly one success alert must be shown.
        putQuranUpTo("afasy", 6);
        new File(FileManager.baseLocalPath + "/Sounds/afasy/113/113005.mp3").delete();
        MainActivity main = reciterDialogTap(R.id.downAlafasyImageButton);
        confirm();
        String success = main.getString(R.string.download_complete_success);
        TestSupport.waitFor("the success alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && success.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        // any report that follows the one that completes the download
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Counts every success alert shown so far, including any raised by a report that came
        // after the completion.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
                && success.equals(shadowOf((AlertDialog) dialog).getMessage().toString())).count());
    }

    @Test
    public void aReciterDownloadWaitsForItsLastAyahAndCanBeCancelled() throws Exception {
        // Only 114:6 is missing, and the stalled socket keeps that last download waiting.
        putQuranUpTo("hosary", 5);
        MainActivity main;
        try (ServerSocket stalled = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + stalled.getLocalPort());
            main = reciterDialogTap(R.id.downHosaryImageButton);
            confirm();
            // The ayah label showing 6 means the download has reached the last ayah and is waiting
            // on it.
            TestSupport.waitFor("the last ayah asked for", () -> "Ayah  6".equals(text(main, R.id.ayanotxt)));
            assertTrue(main.findViewById(R.id.progress_audio).isShown());
            main.findViewById(R.id.deleteicon).performClick();
            confirm();
        }
        assertEquals(View.GONE, main.findViewById(R.id.progress_audio).getVisibility());
    }

    @Test
    @Config(qualifiers = "ar")
    public void deleteRemovesTheReciterFiles() throws Exception {
        // Seeds surah 1, ayat 1 to 7, for this reciter. The delete button followed by a confirm
        // must remove the reciter's whole folder.
        putAyat("menshawy", 1, 1, 7);
        reciterDialogTap(R.id.delMenshawyImageButton);
        confirm();
        TestSupport.waitFor("the toast", () -> "Files deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(FileManager.baseLocalPath + "/Sounds/menshawy").exists());
    }

    @Test
    public void withoutNetworkThePageRecitationReportsIt() throws Exception {
        QuranActivity reader = ReaderTest.readerReady(18, 293);
        ConnectivityManager connectivity = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut only after the page is shown, so only the audio fetch meets it. The
        // toast must show the fixed text, and the button must stay on DOWNLOAD.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MultimediaButton media = reader.findViewById(R.id.mediaButton);
        media.performClick();
        TestSupport.waitFor("the error toast", () -> "خطأ فى الإتصال بالشبكة".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MultimediaButtonState.DOWNLOAD, media.getState());
    }

    @Test
    public void closingTheReaderOtherwiseThanByBackStopsItsRecitation() throws Exception {
        // The controller is kept so the test can end the activity through the lifecycle rather
        // than with back.
        ActivityController<QuranActivity> controller = ReaderTest.readerController(18, 293);
        QuranActivity reader = controller.get();
        TestSupport.waitFor("media button enabled", () -> reader.findViewById(R.id.mediaButton).isEnabled());
        reader.findViewById(R.id.mediaButton).performClick();
        TestSupport.waitFor("playback", () -> played.size() == 1);
        // the page's download reports back just as the screen goes
        PageFragment page = (PageFragment) ReaderTest.pageFragment(reader, 293);
        // Delivers the page's download report from another thread, as a background download would,
        // and joins it so the report arrives before the teardown starts.
        Thread late = new Thread(() -> page.onPageDownloadComplete(293));
        late.start();
        late.join();
        controller.pause().stop().destroy();
        // Three seconds of looper time with still only one file played show that the teardown
        // stopped the recitation and that the late report started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, played.size());
    }
}
