package com.evtavia.memorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amr.holyquran.R;
import com.evtavia.memorization.presentation.MainActivity;
import com.evtavia.memorization.presentation.QuranActivity;
import com.evtavia.memorization.presentation.SurahActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDevice();
    }

    @Test
    public void mainScreenShowsItsMenuAndOffersTheOfflineDownload() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Surahs", ((TextView) activity.findViewById(R.id.suraButton)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bookmarksButton).getVisibility());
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
        View row = list.getAdapter().getView(17, null, list);
        assertEquals("Al-Kahf", ((TextView) row.findViewById(R.id.suarh)).getText().toString());
        assertEquals("18", ((TextView) row.findViewById(R.id.surahno)).getText().toString());
        assertEquals("110", ((TextView) row.findViewById(R.id.surahpage)).getText().toString());
        assertEquals("الكهف", ((TextView) row.findViewById(R.id.surahNameArabic)).getText().toString());

        list.performItemClick(row, 17, 17);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuranActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(18, started.getIntExtra("surahIndex", 0));
        assertEquals(293, started.getIntExtra("PageNumber", 0));
    }
}
