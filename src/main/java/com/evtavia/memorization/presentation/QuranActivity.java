/*
 * Shows the Quran as a swipeable pager of page fragments and drives audio for the page on screen:
 * either the whole page's recitation or a single ayah. The pager runs in reverse, so a position
 * maps to a page number as PAGES_COUNT minus the position, and each swipe reloads the page model,
 * header labels and bookmark icon and resets download progress. The media button's state picks
 * what a click does. A DOWNLOAD click starts PlayAudioAsync, which asks the ReadingManager to
 * fetch the page's ayat. Download callbacks update a shared counter and the progress bar, and the
 * page-complete callback starts the playAudio task, which also registers a call-state listener
 * that pauses or stops audio during phone calls. downloadAyah hands a single ayah to a separate
 * PlayAyahManager, and freeResources tears down managers, tasks and the call listener.
 */
package com.evtavia.memorization.presentation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.Constants;
import com.evtavia.memorization.business.QuranUtils;
import com.evtavia.memorization.business.db.QuranDataBase;
import com.evtavia.memorization.business.dm.DM_DownloadManager;
import com.evtavia.memorization.business.dm.DM_IDownloadListener;
import com.evtavia.memorization.business.engine.Connection;
import com.evtavia.memorization.business.engine.FileManager;
import com.evtavia.memorization.business.engine.MemorizeData;
import com.evtavia.memorization.business.engine.MemorizeSettings;
import com.evtavia.memorization.business.engine.OnAudioChangeListener;
import com.evtavia.memorization.business.engine.OnAudioPageListener;
import com.evtavia.memorization.business.engine.OnLongPressAyahListener;
import com.evtavia.memorization.business.engine.PlayAyahManager;
import com.evtavia.memorization.business.engine.ReadingManager;
import com.evtavia.memorization.business.models.QuranAyah;
import com.evtavia.memorization.business.models.QuranLine;
import com.evtavia.memorization.business.models.QuranPage;
import com.evtavia.memorization.presentation.component.CustomViewPager;
import com.evtavia.memorization.presentation.component.MultimediaButton;
import com.evtavia.memorization.presentation.component.MultimediaButton.MultimediaButtonState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Locale;

public class QuranActivity extends AppCompatActivity implements OnAudioPageListener, OnAudioChangeListener, DM_IDownloadListener, OnLongPressAyahListener {

    private static final String TAG = "QuranActivity";
    private CustomViewPager quranPager;
    private TextView percentageTxt, suraName, ayaNumber;
    /**
     * Number of current-page ayah audio items finished in the running download; divided by size to
     * give the percentage and reset to zero on a swipe and on a confirmed cancel.
     */
    private int counter = 0;
    /**
     * Count of failed download items; a download is treated as finished once counter reaches size
     * minus this value.
     */
    private int itemsError = 0;
    /**
     * Launch mode from the intent extras: 0 clears Constants.isReadingMode and any other value
     * sets it.
     */
    private int mode = 0;
    private int progress = 0;
    private ImageButton canceldown;
    private QuranDataBase qData;
    /**
     * suraID and surahName are derived from the current page number and stored with a bookmark
     * when one is inserted.
     */
    private int suraID;
    private String surahName;
    /**
     * Model of the page at currentPageNumber, replaced on every swipe and again before each page
     * download; hit testing, highlighting and download filtering all read it.
     */
    private QuranPage page;
    /**
     * One-based page number on screen; the matching pager position is PAGES_COUNT minus this
     * value.
     */
    private int currentPageNumber;
    private RelativeLayout playLayout, progressLayout, bookMarkLayout;
    /**
     * Denominator of the download percentage: the ayah count of the page, or, once PlayAudioAsync
     * starts, the ayat from firstIndex to the end of the page.
     */
    private int size;
    /**
     * Player for a single ayah, created anew by each downloadAyah call and stopped whenever page
     * audio is started or the page changes.
     */
    private PlayAyahManager playAyahManager;
    /**
     * Whole-page recitation player, created once in onCreate and set to null by freeResources.
     */
    private ReadingManager readingAudioManager;
    /**
     * One reusable toast, so a new bookmark message replaces the text of the previous one instead
     * of queueing another toast.
     */
    private Toast toast;
    private MultimediaButton mediaButton;

    /**
     * Background task that downloads the current page's audio; cancelled and replaced before a new
     * download starts.
     */
    protected PlayAudioAsync playAudioAsync;
    private TextView reciterNameTextView, pageNumberTextView;
    private ProgressBar progressBar;
    private ImageButton bookmarkImageButton;
    private String[] surahNameArray, juzNameArray, recitersNames;
    private TextView suraHeaderNameTextView, juzHeaderNameTextView;
    private Typeface typeFace;
    /**
     * Background task that plays the downloaded page; replaced each time a page download
     * completes.
     */
    private playAudio playAudioTask;
    /**
     * Surah number whose first ayah on the page starts a download; it starts as the intent extra
     * and is then set from the page's first ayah on every swipe.
     */
    private int surahIndex = 0;
    protected float percent;
    private AlertDialog alertDialog;
    /**
     * Record which player a ringing call paused, so that the idle state resumes that player only.
     */
    private boolean isReadingManagerPaused = false, isPlayAyahPaused = false;
    /**
     * Index into the page's ayah list of the first ayah belonging to surahIndex; the download
     * labels and size start from it.
     */
    private int firstIndex;

    @Override
    @SuppressLint("ShowToast")
    protected void onCreate(Bundle savedInstanceState) {
        // no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window features are set before super.onCreate and setContentView because the
        // platform rejects requestWindowFeature once content has been added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quran_page);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        Bundle extras = getIntent().getExtras();
        typeFace = Typeface.createFromAsset(this.getAssets(), "fonts/Quraan_Othmani.ttf");

        // Lets the hardware volume keys adjust the music stream that the recitation plays on, even
        // while nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        conn = new Connection();
        surahNameArray = getResources().getStringArray(R.array.pages_surah_name);
        juzNameArray = getResources().getStringArray(R.array.juz_header_names);
        recitersNames = getResources().getStringArray(R.array.reciter_names);

        // The toast is created once with empty text; the bookmark listener later sets its text
        // before each show.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);

        // The intent extras are PageNumber, surahIndex and mode; the page number is also written
        // to the shared Constants fields that other code reads.
        if (extras != null) {
            currentPageNumber = extras.getInt("PageNumber");
            Constants.CURRENT_PAGE_NUMBER = currentPageNumber;
            Constants.NEXT_PAGE = currentPageNumber;
            surahIndex = extras.getInt("surahIndex");
            mode = extras.getInt("mode");
            if (mode == 0) {
                Constants.isReadingMode = false;
            } else {
                Constants.isReadingMode = true;
            }
        }

        Log.d(TAG, "Current page Number is : " + currentPageNumber);
        // qData and page must be ready before initUI, which queries the juz and the bookmark state
        // for currentPageNumber.
        qData = QuranDataBase.getInstance(getApplicationContext());
        page = qData.getQuranPage(currentPageNumber);
        surahName = QuranUtils.getSurahNameFromPage(currentPageNumber);
        suraID = QuranUtils.getSurahNumberFromPage(currentPageNumber);
        initUI();
        setPageChangeListener();
        // The reading manager is built after initUI with the page loaded above, and this activity
        // serves as its download and audio listener.
        readingAudioManager = new ReadingManager(this, page, this, this, surahIndex);
        readingAudioManager.setOnAudioPageListener(this);
        // size stays 0 when the page or its ayah list is missing.
        if (page != null && page.getAyahs() != null) {
            size = page.getAyahs().size();
        }
        setPlayListener();
        setCancelDownListener();
    }


    /**
     * Lets a fragment learn whether it holds the page now on screen: true only when pageNumber
     * equals currentPageNumber.
     */
    public boolean isVisibleFragment(int pageNumber) {
        boolean isVisible = false;

        if (pageNumber == currentPageNumber) {
            isVisible = true;
        }

        return isVisible;
    }

    public void setMediaButtonsEnabled(boolean enabled) {
        mediaButton.setEnabled(enabled);
    }

    /**
     * Binds the views and sets their first state for currentPageNumber; the pager is positioned
     * here before setPageChangeListener runs, so this first placement does not go through
     * onPageSelected.
     */
    private void initUI() {
        percentageTxt = (TextView) findViewById(R.id.percentagetxt);
        suraName = (TextView) findViewById(R.id.suaratxt);
        ayaNumber = (TextView) findViewById(R.id.ayanotxt);
        reciterNameTextView = (TextView) findViewById(R.id.reciterNameTextView);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_audio);
        playLayout = (RelativeLayout) findViewById(R.id.player);
        progressBar = (ProgressBar) findViewById(R.id.audio_progress);
        canceldown = (ImageButton) findViewById(R.id.deleteicon);
        pageNumberTextView = (TextView) findViewById(R.id.pageNumberTextView);
        pageNumberTextView.setText(currentPageNumber + "");
        progressBar.setPadding(10, 0, 10, 0);
        mediaButton = (MultimediaButton) findViewById(R.id.mediaButton);
        mediaButton.setState(MultimediaButtonState.DOWNLOAD);
        // The button starts in DOWNLOAD but disabled; it is enabled when onPageSelected finds the
        // page image on disk, or when another caller calls setMediaButtonsEnabled.
        setMediaButtonsEnabled(false);

        bookMarkLayout = (RelativeLayout) findViewById(R.id.bookmarkLayout);
        bookmarkImageButton = (ImageButton) findViewById(R.id.bookmarkImageButton);
        suraHeaderNameTextView = (TextView) findViewById(R.id.surahHeaderNameTextView);
        juzHeaderNameTextView = (TextView) findViewById(R.id.juzHeaderNameTextView);

        // hide header info on the first two pages
        if(currentPageNumber < 3){
            suraHeaderNameTextView.setVisibility(View.GONE);
            juzHeaderNameTextView.setVisibility(View.GONE);
            pageNumberTextView.setVisibility(View.GONE);
        }

        if (typeFace != null) {
            suraHeaderNameTextView.setTypeface(typeFace);
            juzHeaderNameTextView.setTypeface(typeFace);
        }

        int juzNumber = qData.getJuzFromPage(currentPageNumber);
        // The surah header array is indexed by page number minus one and the juz array by juz
        // number minus one; for example page 1 reads index 0 of the surah array.
        suraHeaderNameTextView.setText(surahNameArray[currentPageNumber - 1]);
        juzHeaderNameTextView.setText(juzNameArray[juzNumber - 1]);

        MemorizeSettings settings = MemorizeSettings.getInstance(getApplicationContext());
        setBookMarkButtonDrawable();
        setBookMarkButtonListeners();
        quranPager = (CustomViewPager) findViewById(R.id.quran_pager);
        // Keeps one page on each side of the visible one alive in the pager.
        quranPager.setOffscreenPageLimit(1);
        PageAdapter fragmentAdapter = new PageAdapter(this.getSupportFragmentManager());
        quranPager.setAdapter(fragmentAdapter);
        // Page 1 sits at the last position, PAGES_COUNT minus 1, and page PAGES_COUNT at position
        // 0, so higher positions hold lower page numbers.
        quranPager.setCurrentItem(QuranApplication.PAGES_COUNT - currentPageNumber);
        ayaNumber.setText(getResources().getString(R.string.aya) + "");
        suraName.setText("");
        percentageTxt.setText("");
        progressBar.setProgress(0);
        // The reciter name array is indexed directly by the reading-mode reciter ID from the
        // settings.
        reciterNameTextView.setText(recitersNames[settings.getReadingModeReciterID()]);
        quranPager.setOffscreenPageLimit(1);
        quranPager.setPagingEnabled(true);



    }

    /**
     * Stops and releases every audio source and unregisters the call listener; both onBackPressed
     * and onDestroy call it, and the second call skips the reading manager because it is already
     * null.
     */
    private void freeResources() {
        if (readingAudioManager != null) {
            // A download is cancelled only while the button shows DOWNLOAD_PROGRESS, before the
            // manager is stopped and freed.
            if (mediaButton.getState() == MultimediaButtonState.DOWNLOAD_PROGRESS) {
                readingAudioManager.cancelDownload();
            }
            readingAudioManager.stop();
            readingAudioManager.freeResources();
            readingAudioManager = null;
        }

        if (qData != null) {
            qData = null;
        }
        if (page != null) {
            page = null;
        }

        if (playAudioAsync != null) {
            playAudioAsync.cancel(true);
            playAudioAsync = null;
        }

        if (playAudioTask != null) {
            playAudioTask.cancel(true);
            playAudioTask = null;
        }

        if (playAyahManager != null) {
            playAyahManager.StopPlayAudio();
            playAyahManager = null;
        }

        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            // Unregisters the call-state listener that playAudio registers when playback starts.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

    }

    @Override
    public FileOutputStream getFileOutputStream(String path) throws FileNotFoundException {
        File file = new File(path);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            return stream;
        } catch (FileNotFoundException e) {
        }
        return stream;
    }

    /**
     * Replaces any earlier single-ayah player with one for quranAyah and starts its download.
     * Requests are ignored for a null ayah and while the page download is running; the result
     * comes back through onAyahDownloadComplete or the progress and error callbacks.
     */
    public void downloadAyah(final QuranAyah quranAyah) {

        if (quranAyah != null && mediaButton.getState() != MultimediaButtonState.DOWNLOAD_PROGRESS) {
            if (playAyahManager != null) {
                playAyahManager.cancelDownload();
                progressLayout.setVisibility(View.GONE);
                playAyahManager.StopPlayAudio();
                playAyahManager = null;
            }

            playAyahManager = new PlayAyahManager(getApplicationContext(), quranAyah, this);
            // If the page recitation is playing (button in PAUSE), it is paused and the button
            // shows PLAY, so the two players do not sound together; the labels then show the
            // chosen ayah.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MultimediaButtonState buttonState = mediaButton.getState();
                    if (buttonState == MultimediaButtonState.PAUSE) {
                        readingAudioManager.pause();
                        mediaButton.setState(MultimediaButtonState.PLAY);
                    }

                    suraName.setText(quranAyah.getSurahNumber() + "  " + qData.getSurahNameByID(quranAyah.getSurahNumber()));
                    ayaNumber.setText(" " + quranAyah.getAyahNumber());
                }
            });

            playAyahManager.downloadAyah();
        }
    }

    /**
     * Maps a touch point in page coordinates to the ayah drawn there, or null when no line box
     * matches or when a page download is running.
     */
    public QuranAyah getQuranAyah(int x, int y) {
        QuranAyah ayah = null;
        if (page != null && page.getAyahs() != null) {
            if (mediaButton.getState() == MultimediaButtonState.DOWNLOAD_PROGRESS) {
                return ayah;
            }

            // Pages 1 and 2 draw their lines below a header band, so y is shifted up by 420 before
            // it is compared with the stored line boxes.
            if (page.getPageNumber() == 1 || page.getPageNumber() == 2) {
                int fadiha_bismalla_height = 420;
                y -= fadiha_bismalla_height;
            }

            boolean switchFound = false;
            for (QuranAyah quranAyah : page.getAyahs()) {
                for (QuranLine quranLine : quranAyah.getAyahLines()) {
                    // Each line box is widened by 10 above and 5 below; a line with minY 100 and
                    // maxY 150 accepts y from 90 to 155. The first match in list order wins, and
                    // both loops stop there.
                    if (quranLine.getMinX() <= x && quranLine.getMinY() - 10 <= y && quranLine.getMaxX() >= x && quranLine.getMaxY() + 5 >= y) {
                        switchFound = true;
                        ayah = quranAyah;
                        break;
                    }
                }
                if (switchFound) {
                    break;
                }
            }
        }
        return ayah;
    }

    /**
     * Linear search of the current page for an ayah by surah and ayah number; returns null when it
     * is not on this page or the page is null.
     */
    private QuranAyah getQurahAyah(int surahNumber, int ayahNumber) {
        QuranAyah ayah = null;
        if (page != null) {
            for (int i = 0; i < page.getAyahs().size(); i++) {
                QuranAyah pageAyah = page.getAyahs().get(i);
                if (pageAyah.getSurahNumber() == surahNumber && pageAyah.getAyahNumber() == ayahNumber) {
                    ayah = pageAyah;
                    break;
                }
            }
        } else {
            Log.d(TAG, "(HHHHHHHHHHH) page data is NULL");
        }
        return ayah;
    }

    @Override
    protected void onDestroy() {
        // However the screen goes, its players and call listener go with it.
        freeResources();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Exceptions from freeResources are ignored so that back navigation always goes ahead.
        try {
            freeResources();
        } catch (Exception ignored) {
        }
        super.onBackPressed();
        // The slide-down transition mirrors the slide-up used when the screen opened.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    /**
     * The cross icon asks for confirmation; confirming resets the progress counters, cancels the
     * page download, returns the button to DOWNLOAD and hides both overlays, while declining only
     * closes the dialog.
     */
    private void setCancelDownListener() {
        canceldown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertDialog = new AlertDialog.Builder(QuranActivity.this)
                        .setTitle("إلغاء التحميل")
                        .setMessage("هل تريد إلغاء التحميل")
                        .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                counter = 0;
                                itemsError = 0;
                                readingAudioManager.cancelDownload();
                                progressLayout.setVisibility(View.GONE);
                                mediaButton.setState(MultimediaButtonState.DOWNLOAD);
                                playLayout.setVisibility(View.GONE);
                                bookMarkLayout.setVisibility(View.GONE);
                            }

                        })
                        .setNegativeButton("لا", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();


            }
        });
    }

    /**
     * Toggles the bookmark for the page on screen: an existing bookmark is deleted and a missing
     * one inserted, and the icon changes only when the database call succeeds.
     */
    private void setBookMarkButtonListeners() {

        bookmarkImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (qData != null) {
                    if (qData.isPageBookMarked(currentPageNumber)) {
                        boolean isDeleted = qData.deleteBookMark(currentPageNumber);
                        if (isDeleted) {
                            bookmarkImageButton.setImageResource(R.drawable.bookmarksicon);
                            toast.setText("تم مسح المفضلة");
                            toast.show();
                        } else {
                            toast.setText("");
                            toast.show();
                        }
                    } else {
                        // An insert id of -1 is treated as failure; the icon is left as it is and
                        // the toast shows empty text.
                        long id = qData.insertBookMark(surahName, suraID, currentPageNumber);
                        if (id != -1) {
                            bookmarkImageButton.setImageResource(R.drawable.bookmarkselectedicon);
                            toast.setText("تم إضافة الصفحة إلى المفضلة");
                            toast.show();
                        } else {
                            toast.setText("");
                            toast.show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Chooses the selected or plain bookmark icon from the database state of currentPageNumber;
     * called at start and on every swipe.
     */
    private void setBookMarkButtonDrawable() {
        if (qData != null) {
            if (qData.isPageBookMarked(currentPageNumber)) {
                bookmarkImageButton.setImageResource(R.drawable.bookmarkselectedicon);
            } else {
                bookmarkImageButton.setImageResource(R.drawable.bookmarksicon);
            }
        }
    }

    private void setPlayListener() {

        mediaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                clickMultimediaButton();
            }
        });
    }

    /**
     * Acts on the button state: PAUSE means audio is playing and pauses it, PLAY resumes it and
     * hides the overlays, DOWNLOAD starts a page download, NEW passes the first memorization page
     * to onPageChange, and DOWNLOAD_PROGRESS does nothing.
     */
    private void clickMultimediaButton() {
        // Any single-ayah playback is stopped first so that it never overlaps the page recitation.
        if (playAyahManager != null) {
            playAyahManager.StopPlayAudio();
        }
        MultimediaButtonState buttonState = mediaButton.getState();
        if (buttonState == MultimediaButtonState.PAUSE) {
            readingAudioManager.pause();
            mediaButton.setState(MultimediaButtonState.PLAY);
        } else if (buttonState == MultimediaButtonState.PLAY) {
            readingAudioManager.resume();
            mediaButton.setState(MultimediaButtonState.PAUSE);
            showAudioOverLays(false);
            showBookmarkOverlay(false);
        } else if (buttonState == MultimediaButtonState.DOWNLOAD) {
            // The state is switched before the task is built, so a second tap during setup falls
            // into the DOWNLOAD_PROGRESS branch and is ignored.
            mediaButton.setState(MultimediaButtonState.DOWNLOAD_PROGRESS);

            // Any earlier download task is cancelled before the new one is created, so there is at
            // most one.
            if (playAudioAsync != null) {
                playAudioAsync.cancel(true);
                playAudioAsync = null;
            }
            showAudioOverLays(false);
            showBookmarkOverlay(false);
            playAudioAsync = new PlayAudioAsync();
            playAudioAsync.execute();
        } else if (buttonState == MultimediaButtonState.NEW) {
            int firstPageNumber = MemorizeData.getFirstMemorizePageNumber(getApplicationContext());
            onPageChange(firstPageNumber);
        } else if (buttonState == MultimediaButtonState.DOWNLOAD_PROGRESS) {
        }
    }

    /**
     * Used by onPageSelected to test network availability when the page image is missing.
     */
    private Connection conn;

    /**
     * listen when user swipe page
     */
    private void setPageChangeListener() {

        // On every swipe, rebuilds the page state for the new position and either continues audio
        // on the new page or resets the button to DOWNLOAD.
        quranPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // Disabled until the image check below decides whether audio can be offered for
                // this page.
                setMediaButtonsEnabled(false);
                if (playAyahManager != null) {
                    playAyahManager.StopPlayAudio();
                }
                // Reverse mapping from position to page number; for example position 0 is page
                // PAGES_COUNT.
                currentPageNumber = QuranApplication.PAGES_COUNT - position;
                Constants.CURRENT_PAGE_NUMBER = currentPageNumber;
                Constants.NEXT_PAGE = currentPageNumber;
                counter = 0;
                itemsError = 0;
                // The image name uses a three-digit page number, so page 7 is checked as
                // /PagesAndroid/page007.png.
                String number = String.format(Locale.US, "%03d", currentPageNumber);
                String pageFileName = "/PagesAndroid/page" + number + ".png";
                FileManager fileManager = new FileManager();

                // A lookup failure is logged and leaves the previous page and surah values in
                // place.
                try {
                    page = qData.getQuranPage(currentPageNumber);
                    surahName = QuranUtils.getSurahNameFromPage(currentPageNumber);
                    suraID = QuranUtils.getSurahNumberFromPage(currentPageNumber);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                pageNumberTextView.setText(currentPageNumber + "");

                // hide header info on the first two pages
                if(currentPageNumber < 3) {
                    suraHeaderNameTextView.setVisibility(View.GONE);
                    juzHeaderNameTextView.setVisibility(View.GONE);
                    pageNumberTextView.setVisibility(View.GONE);
                }else{
                    suraHeaderNameTextView.setVisibility(View.VISIBLE);
                    juzHeaderNameTextView.setVisibility(View.VISIBLE);
                    pageNumberTextView.setVisibility(View.VISIBLE);
                }
                int juzNumber = qData.getJuzFromPage(currentPageNumber);
                suraHeaderNameTextView.setText(surahNameArray[currentPageNumber - 1]);
                juzHeaderNameTextView.setText(juzNameArray[juzNumber - 1]);

                setBookMarkButtonDrawable();
                // Three cases: the image is missing and there is no network, so the overlays are
                // hidden and the button stays disabled; the image is missing and the network is
                // up, so the fragment at this position loads the page; or the image exists and the
                // button is enabled.
                if ((!fileManager.isFileExists(pageFileName)) && (!conn.isNetworkConnected(getApplicationContext()))) {
                    showAudioOverLays(false);
                    showBookmarkOverlay(false);

                } else if ((!fileManager.isFileExists(pageFileName)) && (conn.isNetworkConnected(getApplicationContext()))) {
                    // The tag format is the one FragmentPagerAdapter gives the fragment it creates
                    // for a position in this pager.
                    PageFragment fragment = (PageFragment) getSupportFragmentManager().findFragmentByTag(
                            "android:switcher:" + quranPager.getId() + ":" + position);
                    fragment.loadCurrentPage();
                } else {
                    setMediaButtonsEnabled(true);
                }

                ayaNumber.setText(getResources().getString(R.string.aya) + "");
                suraName.setText("");
                percentageTxt.setText("");
                // Progress values and labels are cleared so the new page starts at zero.
                progress = 0;
                percent = 0;
                progressBar.setProgress(progress);
                progressLayout.setVisibility(View.GONE);
                // Download and playback tasks of the previous page are cancelled before the new
                // page's work begins.
                if (playAudioAsync != null) {
                    playAudioAsync.cancel(true);
                    playAudioAsync = null;
                }
                if (playAudioTask != null) {
                    playAudioTask.cancel(true);
                    playAudioTask = null;
                }

                // surahIndex becomes the surah of the page's first ayah, and firstIndex is that
                // surah's first ayah on the page.
                if (page != null) {
                    QuranAyah quranAyah = page.getAyahs().get(0);
                    surahIndex = quranAyah.getSurahNumber();
                }

                firstIndex = page.getFirstAyahIndexForSurah(surahIndex);
                ayaNumber.setText("الأية  " + page.getAyahs().get(firstIndex).getAyahNumber());
                suraName.setText(page.getAyahs().get(firstIndex).getSurahNumber() + "  " + qData.getSurahNameByID(page.getAyahs().get(firstIndex).getSurahNumber()));
                // The reading manager is pointed at the new surah and rebound as listener before
                // any new download starts.
                readingAudioManager.setSurahIndex(surahIndex);
                readingAudioManager.setOnAudioPageListener(QuranActivity.this);
                // PAUSE (playing) or DOWNLOAD_PROGRESS means audio was active on the old page: any
                // download is cancelled, playback is stopped and a new download starts for this
                // page, unless the image is missing with no network, which returns the button to
                // DOWNLOAD.
                if (mediaButton.getState() == MultimediaButtonState.PAUSE || mediaButton.getState() == MultimediaButtonState.DOWNLOAD_PROGRESS) {
                    if (mediaButton.getState() == MultimediaButtonState.DOWNLOAD_PROGRESS) {
                        readingAudioManager.cancelDownload();
                    }
                    if (readingAudioManager.isAudioPlaying()) {
                        readingAudioManager.stop();
                    }
                    if (!fileManager.isFileExists(pageFileName) && !conn.isNetworkConnected(getApplicationContext())) {
                        showAudioOverLays(false);
                        showBookmarkOverlay(false);
                        mediaButton.setState(MultimediaButtonState.DOWNLOAD);
                    } else {
                        playAudioAsync = new PlayAudioAsync();
                        playAudioAsync.execute();
                        if (page != null && page.getAyahs() != null)
                            size = page.getAyahs().size();
                    }
                } else {
                    mediaButton.setState(MultimediaButtonState.DOWNLOAD);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * show or hide the player overlay
     *
     * @param show , if the layout should be shown or not
     */
    public void showAudioOverLays(final boolean show) {

        if (show) {
            playLayout.setVisibility(View.VISIBLE);
        } else {
            playLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reports whether the player overlay is currently displayed, using isShown, which also needs
     * every parent to be visible.
     */
    public boolean isAudioOverLayShown() {
        return playLayout.isShown();
    }

    /**
     * toggle the layout that has the bookmark button
     */
    public void showBookmarkOverlay() {
        if (!bookMarkLayout.isShown()) {
            bookMarkLayout.setVisibility(View.VISIBLE);
        } else {
            bookMarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * show or hide the layout that has the bookmark button
     */
    public void showBookmarkOverlay(boolean show) {
        if (show) {
            bookMarkLayout.setVisibility(View.VISIBLE);
        } else {
            bookMarkLayout.setVisibility(View.GONE);
        }
    }

    public void getPageInfo() {
    }

    /**
     * listen when all the audio of this page finish downloading
     */
    @Override
    public void onAudioPageDownloadCompelete() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        Log.i("donnnnnne", "donnnne");
        // View changes are posted to the UI thread; the PAUSE state marks audio as playing from
        // here on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
                playLayout.setVisibility(View.GONE);
                bookMarkLayout.setVisibility(View.GONE);
                mediaButton.setState(MultimediaButtonState.PAUSE);
            }
        });
        // Any earlier playback task is cancelled so that only one plays the page; the "play"
        // argument is the one value playAudio acts on.
        if (playAudioTask != null) {
            playAudioTask.cancel(true);
            playAudioTask = null;
        }
        playAudioTask = new playAudio();
        playAudioTask.execute("play");

    }

    /**
     * listen when the reciter finish reciting this page
     */
    @Override
    public void onAudioPagePlayCompelete(final boolean next) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (currentPageNumber < QuranApplication.PAGES_COUNT) {
                    quranPager.setCurrentItem((QuranApplication.PAGES_COUNT - (currentPageNumber + 1)), true);
                    // With the button at PAUSE, onPageSelected treats the new page as continued
                    // playback and starts downloading its audio.
                    mediaButton.setState(MultimediaButtonState.PAUSE);
                }
            }
        });
    }

    /**
     * listen on any Ayah change to update highlighting
     */
    @Override
    public void onAyahChange(int surahNumber, int ayaNumber) {

        int position = quranPager.getCurrentItem();
        boolean isStacking = false;
        PageFragment fragment = (PageFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + quranPager.getId() + ":" + position);
        if (fragment != null) {
            QuranAyah highlightAyah = getQurahAyah(surahNumber, ayaNumber);
            fragment.highlightAyah(highlightAyah, isStacking);
        }
    }



    @Override
    public void onPageChange(int pageNumber) {

    }

    @Override
    public void onAudioPageDownloadError(String errorMessage) {
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {

            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
                mediaButton.setState(MultimediaButtonState.DOWNLOAD);
                playLayout.setVisibility(View.GONE);
                bookMarkLayout.setVisibility(View.GONE);
                toast.setText(getString(R.string.please_check_your_network_connection));
                toast.show();

            }
        });
    }

    @Override
    public void onAudioSurahChange(int surahIndex) {

    }

    @Override
    public void itemChanged(DM_DownloadManager.DM_Item item) {
        switch (item.status()) {
            case e_COMPLETED:
                // The local path carries a four-character suffix that is dropped here; on
                // completion the file is renamed to the path without it.
                final String path = item.localPath().substring(0, item.localPath().length() - 4);
                File from = new File(item.localPath());
                File to = new File(path);
                // The name ends in a three-digit surah, a three-digit ayah and a four-character
                // extension; a stripped path ending 067012 followed by that extension gives surah
                // 67, ayah 12.
                String surahNumberString = path.substring(path.length() - 10, path.length() - 7);
                final int suraNum = Integer.parseInt(surahNumberString);
                final int ayahNumber = Integer.parseInt(path.substring(path.length() - 7, path.length() - 4));
                boolean isCurrentPageAyahNumber = checkAyahInCurrentPage(ayahNumber, suraNum);
                if (isCurrentPageAyahNumber) {
                    counter++;
                    final String soraName = qData.getSurahNameByID(suraNum);
                    from.renameTo(to);
                    // Integer percentage of finished items: with size 8 and counter 3 it is 300 /
                    // 8 = 37.
                    final int percentage = (counter * 100) / size;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "download all pages progress  :::: " + percentage);
                            Log.d(TAG, "Counter count =========  :::: " + counter);
                            progressBar.setProgress(percentage);
                            percentageTxt.setText(percentage + " / 100 %");
                            ayaNumber.setText("الأية   " + ayahNumber);
                            suraName.setText(suraNum + " " + soraName);
                            // The download counts as finished once completed items make up for the
                            // items that failed; with size 8 and 1 error, 7 completions hide the
                            // progress.
                            if (counter >= (size - itemsError)) {
                                progressBar.setProgress(100);
                                percentageTxt.setText(" 100 / 100 %");
                                progressLayout.setVisibility(View.GONE);

                            }
                        }
                    });
                }
                break;
            // A connection error shows a toast but is not counted in itemsError.
            case e_CONNECTION_ERROR:
                Log.e(TAG, "Item Error Count      :::::::: " + itemsError);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), QuranActivity.this.getString(R.string.download_error_message), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case e_LOCAL_ERROR:
            case e_UNKNOWN_ERROR:
            case e_NETWORK_ERROR:
            case e_REMOTE_ERROR:
            case e_URL_ERROR:
                // These failures lower the completion threshold; the fall-through into default
                // only reaches its break.
                itemsError++;
                Log.e(TAG, "Item Error Count      :::::::: " + itemsError);
            default:
                break;
        }
    }

    @Override
    public void itemProgress(DM_DownloadManager.DM_Item item) {
        String path = item.localPath().substring(0, item.localPath().length() - 4);
        String surahNumberString = path.substring(path.length() - 10, path.length() - 7);
        final int suraNum = Integer.parseInt(surahNumberString);
        final int ayahNumber = Integer.parseInt(path.substring(path.length() - 7, path.length() - 4));
        boolean isCurrentPageAyahNumber = checkAyahInCurrentPage(ayahNumber, suraNum);
        if (isCurrentPageAyahNumber) {
            final String soraName = qData.getSurahNameByID(suraNum);
            float totalSz = item.remoteSize();
            float dnldSz = item.localSize();
            int percentage = (counter * 100) / size;
            int progessValue = (int) (((dnldSz / totalSz) * 100.0f));
            int itemProgress = (progessValue / size);
            final int finalProgress = percentage + itemProgress;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ayaNumber.setText("الأية   " + ayahNumber);
                    suraName.setText(suraNum + "  " + soraName);
                    progressBar.setProgress(finalProgress);
                    percentageTxt.setText(finalProgress + " / 100 %");
                }
            });

        }

    }

    /**
     * This thread do the playing process
     */
    class playAudio extends AsyncTask<String, Long, Void> {

        @Override
        protected Void doInBackground(String... arg) {
            if (arg[0].equals("play")) {
                TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (mgr != null) {
                    mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
                try {
                    readingAudioManager.playQuran(page);
                } catch (Exception e) {
                    Log.e("audio play error", "" + e);
                }
            }
            return null;
        }
    }

    /**
     * Listens for telephony state changes in order to pause and resume media
     * playing operations accordingly
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (readingAudioManager.isAudioPlaying()) {
                    readingAudioManager.pause();
                    isReadingManagerPaused = true;
                    isPlayAyahPaused = false;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mediaButton.setState(MultimediaButtonState.PLAY);
                        }
                    });
                }
                if (playAyahManager != null && playAyahManager.isPlaying()) {
                    playAyahManager.Pause();
                    isPlayAyahPaused = true;
                    isReadingManagerPaused = false;
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (isReadingManagerPaused && readingAudioManager != null) {
                    readingAudioManager.resume();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mediaButton.setState(MultimediaButtonState.PAUSE);
                        }
                    });
                    isPlayAyahPaused = false;
                    isReadingManagerPaused = false;
                } else if (isPlayAyahPaused && playAyahManager != null) {
                    playAyahManager.Resume();
                    isPlayAyahPaused = false;
                    isReadingManagerPaused = false;
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                // Off-hook pauses the page recitation and stops the single ayah without setting
                // either flag.
                if (readingAudioManager.isAudioPlaying()) {
                    readingAudioManager.pause();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mediaButton.setState(MultimediaButtonState.PLAY);
                        }
                    });
                }
                if (playAyahManager != null) {
                    playAyahManager.StopPlayAudio();
                }
            }
            // The base listener is called after the state has been handled.
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    public void enterIdleState() {

    }

    @Override
    public void itemDownloaded(int pageNumber) {

    }

    /**
     * Counts a batch of downloaded items at once when they belong to the page on screen, using the
     * same percentage and completion rule as itemChanged.
     */
    @Override
    public void audioItemsDownloaded(final int itemsCount, final int surahNumber, final int ayahNumber) {

        boolean isCurrentPageItem = checkAyahInCurrentPage(ayahNumber, surahNumber);
        if (isCurrentPageItem) {
            counter += itemsCount;
            final String surahName = qData.getSurahNameByID(surahNumber);

            final int percentage = (counter * 100) / size;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "download all audios progress  :::: " + percentage);
                    Log.d(TAG, "Counter count =========  :::: " + counter);
                    progressBar.setProgress(percentage);
                    ayaNumber.setText("الأية  " + ayahNumber);
                    suraName.setText(surahNumber + " " + surahName);
                    percentageTxt.setText(percentage + " / 100 %");
                    if (counter >= (size - itemsError)) {
                        progressBar.setProgress(100);
                        percentageTxt.setText(" 100 / 100 %");
                        progressLayout.setVisibility(View.GONE);

                    }
                }
            });
        }
    }

    @Override
    public void showProgressBar() {
        // Called by the download code from any thread, so the change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * True when the page on screen has the given ayah in the given surah; false when the page or
     * its ayah list is missing.
     */
    private boolean checkAyahInCurrentPage(int ayahNumber, int surahNumber) {
        boolean inCurrent = false;
        if (page != null && page.getAyahs() != null) {
            for (QuranAyah ayah : page.getAyahs()) {
                if (ayah.getAyahNumber() == ayahNumber && ayah.getSurahNumber() == surahNumber) {
                    inCurrent = true;
                    break;
                }
            }
            return inCurrent;
        }
        return inCurrent;
    }

    /**
     * Downloads the audio of the current page
     */

    class PlayAudioAsync extends AsyncTask<Void, Long, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            percentageTxt.setText(new DecimalFormat("##.##").format(0) + "%");
            page = qData.getQuranPage(currentPageNumber);
            firstIndex = page.getFirstAyahIndexForSurah(surahIndex);
            ayaNumber.setText("الأية  " + page.getAyahs().get(firstIndex).getAyahNumber());
            suraName.setText(page.getAyahs().get(firstIndex).getSurahNumber() + " " + qData.getSurahNameByID(page.getAyahs().get(firstIndex).getSurahNumber()));
            mediaButton.setState(MultimediaButtonState.DOWNLOAD_PROGRESS);
        }

        @Override
        protected Void doInBackground(Void... arg) {

            try {
                // size counts only the ayat from firstIndex onward; a page of 15 ayat whose surah
                // starts at index 3 gives 12.
                size = page.getAyahs().size() - (firstIndex);
                readingAudioManager.DownloadAyat(page);
            } catch (Exception e) {
                Log.e("audio download error", "" + e);
            }
            return null;
        }
    }

    /**
     * show a network error and reset the media button
     */
    @Override
    public void onNetworkError() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "خطأ فى الإتصال بالشبكة",
                        Toast.LENGTH_LONG).show();
                // The button returns to DOWNLOAD so the user can start the download again.
                mediaButton.setState(MultimediaButtonState.DOWNLOAD);

            }
        });
    }

    /**
     * Supplies a fragment for each Quran page
     */
    public class PageAdapter extends FragmentPagerAdapter {

        /**
         * Adapter for the reverse pager; each fragment is created from its pager position, not
         * from a page number.
         */
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int number) {
            // The position is passed on as it is, so the fragment has to convert it to a page
            // number with the same reverse mapping.
            return PageFragment.newInstance(number);
        }

        // get the page count
        @Override
        public int getCount() {
            return QuranApplication.PAGES_COUNT;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {

            // Lets the page fragment release what it holds before the base adapter detaches it.
            if (object instanceof PageFragment) {
                ((PageFragment) object).cleanUp();
            }

            super.destroyItem(container, position, object);
        }
    }

    /**
     * after download ayah and ready to play
     */
    @Override
    public void onAyahDownloadComplete(final QuranAyah quranAyah) {
        // The result is dropped when the player has been cleared since the download started, for
        // example by freeResources.
        if (playAyahManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.GONE);
                }
            });

            // The progress overlay is hidden, and then the ayah starts playing.
            playAyahManager.playAyah();
        }
    }

    @Override
    public void onAyahReciteComplete() {
        int position = quranPager.getCurrentItem();
        PageFragment fragment = (PageFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + quranPager.getId() + ":" + position);
        if (fragment != null) {
            fragment.unHighlightAyat();
        }
    }

    @Override
    public void onAyahDownloadProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                percentageTxt.setText(progress + " / 100 %");
            }
        });
    }

    @Override
    public void onAyahDownloadNetworkError(final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }
}
