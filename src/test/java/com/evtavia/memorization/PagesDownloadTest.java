/*
 * Tests the bulk download of page images end to end, through MainActivity's prompt, the reciters
 * dialog and the reader, then drives DM_DownloadManager directly with a listener that records what
 * it is told. Every test starts from TestSupport.freshDevice, which empties storage and routes
 * HTTP to the local content server, so setUp must recreate the PagesAndroid folder that the tests
 * seed and that anyTempFile lists. The UI tests build the activity, idle the main looper so its
 * dialogs show, then poll with TestSupport.waitFor, because the downloads run on background
 * threads. Which page files are created beforehand decides which pages the app still has to fetch.
 */
package com.evtavia.memorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.dm.DM_DownloadManager;
import com.evtavia.memorization.business.dm.DM_DownloadManager.DM_Status;
import com.evtavia.memorization.business.dm.DM_IDownloadListener;
import com.evtavia.memorization.business.engine.FileManager;
import com.evtavia.memorization.business.models.QuranAyah;
import com.evtavia.memorization.presentation.MainActivity;
import com.evtavia.memorization.presentation.QuranActivity;
import com.evtavia.memorization.presentation.dialogs.ProgressAllPagesDownloadDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PagesDownloadTest {

    /**
     * The folder that page images land in. Empty files created here count as pages already
     * present, and download targets ending in .tmp also sit here.
     */
    private final File pages = new File(FileManager.baseLocalPath + "/PagesAndroid");

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDevice();
        // freshDevice deletes the whole base path, so the folder has to be made again before a
        // test writes into it or lists it.
        pages.mkdirs();
    }

    /**
     * True when any name in the folder ends in .tmp, the suffix given to in-progress download
     * targets. pages.list() is non-null here only because setUp created the folder.
     */
    private boolean anyTempFile() {
        for (String name : pages.list())
            if (name.endsWith(".tmp"))
                return true;
        return false;
    }

    @Test
    @Config(qualifiers = "ar") // a locale whose digits aren't Latin: file names keep Latin ones
    public void offlinePromptDownloadsTheMissingPagesAndReportsCompletion() throws Exception {
        // Seeds empty files for pages 1 to 600, so four pages are missing and the app offers to
        // download them. Locale.US keeps Latin digits in the names even under the ar qualifier.
        for (int page = 1; page <= 600; page++)
            new File(pages, String.format(Locale.US, "page%03d.png", page)).createNewFile();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressAllPagesDownloadDialog);

        // Waits until the newest dialog is an AlertDialog carrying the success message, since the
        // background download can take many looper turns.
        TestSupport.waitFor("the success alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && activity.getString(R.string.download_complete_success).equals(
                        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        // The 600 seeded pages plus the four missing ones, 601 to 604, give 604.
        assertEquals(604, FileManager.getDownloadedPagesCount());
        // The seeded files are empty, so a non-zero length shows that page 604 came from the
        // server.
        assertTrue(new File(pages, "page604.png").length() > 0);
        assertFalse(anyTempFile());
    }

    @Test
    public void cancelStopsTheDownloadAndLeavesNoTemporaryFile() throws Exception {
        // Nothing is seeded here, so the download has all 604 pages to fetch, which leaves time to
        // cancel it partway through.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.selectReciterButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadPagesButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressAllPagesDownloadDialog);
        // Waiting for one page to arrive ensures the download is running before cancel is pressed.
        TestSupport.waitFor("a first page", () -> FileManager.getDownloadedPagesCount() > 0);

        progress.findViewById(R.id.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // the pages already on their way still arrive; then nothing more comes
        int count;
        // Samples the count, sleeps a second and samples again, so the loop ends only after a
        // whole second passes with no new page.
        do {
            count = FileManager.getDownloadedPagesCount();
            Thread.sleep(1000);
        } while (count != FileManager.getDownloadedPagesCount());
        // A count below 604 shows that cancelling ended the download before it finished.
        assertTrue(count < 604);
        assertFalse(anyTempFile());
    }

    @Test
    public void aMissingFileOnTheServerIsReportedAsADownloadError() throws Exception {
        // Opens the reader at surah 2, page 49, and waits until the page is shown.
        QuranActivity activity = ReaderTest.readerReady(2, 49);
        QuranAyah beyondTheSurah = new QuranAyah();
        beyondTheSurah.setSurahNumber(2);
        beyondTheSurah.setAyahNumber(287);
        // The test expects this ayah's download to fail and the reader to report the failure with
        // its fixed error toast.
        activity.downloadAyah(beyondTheSurah);
        TestSupport.waitFor("the error toast", () ->
                "Downloading Ayah was unsuccessful, please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPageThatFailsOnEveryPassEndsTheDownloadWithItsError() throws Exception {
        // Seeds pages 1 to 603, leaving only page 604 to fetch.
        for (int page = 1; page < 604; page++)
            new File(pages, String.format(Locale.US, "page%03d.png", page)).createNewFile();
        // A directory at the target's .tmp path makes every attempt to open that path as a file
        // fail, so every pass over page 604 fails.
        new File(pages, "page604.png.tmp").mkdir(); // the last page can't be written
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The download's error message must appear as a toast, the progress dialog must close, and
        // the count must stay at the 603 seeded pages.
        TestSupport.waitFor("the error toast", () ->
                activity.getString(R.string.download_error_message).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertEquals(603, FileManager.getDownloadedPagesCount());
    }

    /** What the download manager tells a listener; it gives the manager the file to write. */
    static class Recorder implements DM_IDownloadListener {
        /**
         * Every status passed to itemChanged, in order. It is a CopyOnWriteArrayList because the
         * manager reports from its own threads while the test thread reads the list.
         */
        final List<DM_Status> statuses = new CopyOnWriteArrayList<DM_Status>();
        /**
         * Set by the first itemProgress. It is volatile so that the polling test thread sees a
         * write made on the download thread.
         */
        volatile boolean progressed;

        /**
         * Opens exactly the local path the manager passes, so the bytes go to the path given to
         * createDownload.
         */
        public FileOutputStream getFileOutputStream(String localPath) throws FileNotFoundException {
            return new FileOutputStream(localPath);
        }

        public void itemChanged(DM_DownloadManager.DM_Item item) {
            statuses.add(item.status());
        }

        public void itemProgress(DM_DownloadManager.DM_Item item) {
            progressed = true;
        }

        /**
         * The remaining callbacks are not checked by these tests and do nothing.
         */
        public void enterIdleState() {
        }

        public void itemDownloaded(int index) {
        }

        public void audioItemsDownloaded(int itemsCount, int surahNumber, int ayahNumber) {
        }

        public void onNetworkError() {
        }

        public void showProgressBar() {
        }
    }

    @Test
    public void stoppedDownloadsEndWhetherStillWaitingOrRunning() throws Exception {
        // a server that sends the first byte, then the second only when let
        CountDownLatch secondByte = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", exchange -> {
            // Declares a two-byte body, sends one byte, then blocks on the latch. A download
            // therefore stays running after its first byte until countDown is called.
            exchange.sendResponseHeaders(200, 2);
            OutputStream body = exchange.getResponseBody();
            body.write('a');
            body.flush();
            try {
                secondByte.await();
            } catch (InterruptedException e) {
            }
            body.write('b');
            body.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/page";
        Recorder recorder = new Recorder();
        // The manager is given the recorder as its listener, so the recorder supplies the output
        // streams and collects the statuses.
        DM_DownloadManager manager = DM_DownloadManager.instance(recorder);

        // The item is queued before startService, so it is still waiting when stopItem is called.
        manager.createDownload("waiting", url, new File(pages, "waiting.tmp").getPath());
        assertTrue(manager.stopItem("waiting"));
        // Starting the service only after the stop checks that the stopped item never runs:
        // runningItems must still fall to zero.
        manager.startService();
        TestSupport.waitFor("the waiting item gone", () -> manager.runningItems() == 0);

        // The service is running by now, so this item starts at once and receives the first byte.
        manager.createDownload("running", url, new File(pages, "running.tmp").getPath());
        TestSupport.waitFor("a first byte", () -> recorder.progressed);
        // The stop comes while the server is holding the second byte. Releasing the byte
        // afterwards lets the blocked connection end without the body ever completing before the
        // stop.
        manager.stopAllRunningItems();
        secondByte.countDown();
        TestSupport.waitFor("the running item gone", () -> manager.runningItems() == 0);
        assertFalse(recorder.statuses.contains(DM_Status.e_COMPLETED));
        assertEquals(DM_Status.e_STOPPED, recorder.statuses.get(recorder.statuses.size() - 1));
        // Stops the manager's service and frees the server's port so later tests start clean.
        manager.stopService(false);
        server.stop(0);
    }

    @Test
    public void aDownloadsOwnListenerGivesItsFile() throws Exception {
        Recorder own = new Recorder();
        // With a null manager-wide listener, only the listener passed to createDownload can supply
        // the file and hear its statuses.
        DM_DownloadManager manager = DM_DownloadManager.instance(null);
        manager.startService();
        File page = new File(pages, "page005.png.tmp");
        // The request goes through the HTTP proxy that freshDevice points at the local content
        // server.
        manager.createDownload("5", "http://files.example/quran/QuranMemorization/PagesAndroid/page005.png",
                page.getPath(), own);
        // Waits for either final status, so that a failure shows up as an assertion rather than as
        // a timeout.
        TestSupport.waitFor("the download's end", () -> own.statuses.contains(DM_Status.e_COMPLETED)
                || own.statuses.contains(DM_Status.e_STOPPED));
        assertTrue(own.statuses.contains(DM_Status.e_COMPLETED));
        assertTrue(page.length() > 0);
        manager.stopService(false);
    }
}
