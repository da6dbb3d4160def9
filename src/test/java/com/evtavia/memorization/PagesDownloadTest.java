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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PagesDownloadTest {

    private final File pages = new File(FileManager.baseLocalPath + "/PagesAndroid");

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDevice();
        pages.mkdirs();
    }

    private boolean anyTempFile() {
        for (String name : pages.list())
            if (name.endsWith(".tmp"))
                return true;
        return false;
    }

    @Test
    public void offlinePromptDownloadsTheMissingPagesAndReportsCompletion() throws Exception {
        for (int page = 1; page <= 600; page++)
            new File(pages, String.format("page%03d.png", page)).createNewFile();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressAllPagesDownloadDialog);

        TestSupport.waitFor("the success alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && activity.getString(R.string.download_complete_success).equals(
                        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        assertEquals(604, FileManager.getDownloadedPagesCount());
        assertTrue(new File(pages, "page604.png").length() > 0);
        assertFalse(anyTempFile());
    }

    @Test
    public void cancelStopsTheDownloadAndLeavesNoTemporaryFile() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.selectReciterButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadPagesButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressAllPagesDownloadDialog);
        TestSupport.waitFor("a first page", () -> FileManager.getDownloadedPagesCount() > 0);

        progress.findViewById(R.id.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // the pages already on their way still arrive; then nothing more comes
        int count;
        do {
            count = FileManager.getDownloadedPagesCount();
            Thread.sleep(1000);
        } while (count != FileManager.getDownloadedPagesCount());
        assertTrue(count < 604);
        assertFalse(anyTempFile());
    }

    @Test
    public void aMissingFileOnTheServerIsReportedAsADownloadError() throws Exception {
        QuranActivity activity = ReaderTest.readerReady(2, 49);
        QuranAyah beyondTheSurah = new QuranAyah();
        beyondTheSurah.setSurahNumber(2);
        beyondTheSurah.setAyahNumber(287);
        activity.downloadAyah(beyondTheSurah);
        TestSupport.waitFor("the error toast", () ->
                "Downloading Ayah was unsuccessful, please try again".equals(ShadowToast.getTextOfLatestToast()));
    }
}
