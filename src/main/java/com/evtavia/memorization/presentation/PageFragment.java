/*
 * Shows one Quran page image inside a pager, downloading the page first. Loading runs as a fixed
 * chain: onActivityCreated calls loadCurrentPage, which shows the progress bar and asks a
 * QuranPageDownloader for the page. The downloader's onPageDownloadComplete callback starts a
 * PageLoadTask, which builds the local file path, hands it to an ImageLoader, hides the progress
 * bar and sets isPageLoaded. On failure, onNetWorkError swaps the progress bar for an error
 * message instead. Gestures do nothing useful until isPageLoaded is set; after that a tap toggles
 * the activity's overlays and a long press picks an ayah. onDetach releases everything through
 * cleanUp.
 */
package com.evtavia.memorization.presentation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.cahsing.ImageLoader;
import com.evtavia.memorization.business.engine.OnDownloadPageListener;
import com.evtavia.memorization.business.engine.QuranPageDownloader;
import com.evtavia.memorization.business.models.QuranAyah;
import com.evtavia.memorization.presentation.component.QuranImageView;

import java.util.Locale;

public class PageFragment extends Fragment implements OnDownloadPageListener {
    private static final String TAG = "PageFragment";
    /**
     * Bundle key under which newInstance stores the pager position that onCreate reads back.
     */
    private static final String IMAGE_DATA_EXTRA = "PageNumber";
    private PageLoadTask pageLoadTask;
    private ImageLoader imageLoader;
    private int currentpageNumber;
    private QuranImageView quranImageView;

    private QuranPageDownloader quranPageDownloader;
    private ProgressBar progressBar;
    private TextView connectionErrorTextview;
    /**
     * Written in PageLoadTask.doInBackground and read in its onPostExecute.
     */
    private StringBuilder pagePath;
    /**
     * Set only by onPostExecute once the path has been handed to the ImageLoader; both gesture
     * handlers check it first.
     */
    private boolean isPageLoaded = false;

    /**
     * Callers pass the pager position, not the page number; onCreate converts it.
     */
    public static PageFragment newInstance(int pageNumber) {
        final PageFragment f = new PageFragment();

        final Bundle args = new Bundle();
        args.putInt(IMAGE_DATA_EXTRA, pageNumber);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int pageNumber = (getArguments() != null) ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
        // Positions count backwards: with PAGES_COUNT at 604, position 0 gives page 604 and
        // position 603 gives page 1. Without arguments pageNumber is -1, which gives 605.
        currentpageNumber = QuranApplication.PAGES_COUNT - pageNumber;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so the progress bar and error text that loadCurrentPage
        // touches already exist.
        loadCurrentPage();

    }

    /**
     * Can be called again after a network error. It resets both views and replaces the downloader
     * for the same page, whose result comes back through this fragment's listener methods.
     */
    public void loadCurrentPage() {
        progressBar.setVisibility(View.VISIBLE);
        connectionErrorTextview.setVisibility(View.GONE);
        quranPageDownloader = new QuranPageDownloader(getActivity().getApplicationContext(), this);
        quranPageDownloader.getQuranPage(currentpageNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_layout, container, false);
        quranImageView = (QuranImageView) v.findViewById(R.id.quranImageView);
        progressBar = (ProgressBar) v.findViewById(R.id.downloadProgressBar);
        connectionErrorTextview = (TextView) v.findViewById(R.id.connectionErrorTextView);
        setImageViewListeners();
        return v;
    }

    private void setImageViewListeners() {

        // Touches on the page image go only to this detector, and PageGestureDetector decides what
        // taps and long presses do.
        final GestureDetector gestureDetector = new GestureDetector(new PageGestureDetector());

        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        quranImageView.setOnTouchListener(gestureListener);
        // Returning true consumes the view's own long click; ayah selection happens in
        // PageGestureDetector.onLongPress instead.
        quranImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Posts its work to the UI thread, so it can be called from any thread. A null ayah is only
     * logged. The view is checked again inside the posted work because cleanUp may have cleared it
     * by then.
     */
    public void highlightAyah(final QuranAyah highlightAyah, final boolean isStacking) {
        if (highlightAyah == null) {
            Log.d(TAG, "(HHHHHHHHHHH)get highlighted ayah is NULL");
        } else {
            //highlight ayah
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (quranImageView != null) {
                        quranImageView.highlightAyah(highlightAyah, isStacking);
                    } else {
                        Log.d(TAG, "(HHHHHHHHHHH)Image View is NULL when highlight with sound");
                    }
                }

            });
        }
    }


    /**
     * Each resource is released and its field set to null, so a second call skips them all.
     * Cancelling the task means its onPostExecute does not run against views that are being torn
     * down.
     */
    public void cleanUp() {

        if (quranImageView != null) {
            quranImageView.freeResources();
            quranImageView.setImageBitmap(null);
            quranImageView = null;

        }

        if (pageLoadTask != null) {
            pageLoadTask.cancel(true);
            pageLoadTask = null;
        }


        if (imageLoader != null) {
            imageLoader.shutdownLoader();
            imageLoader = null;
        }

        if (quranPageDownloader != null) {
            quranPageDownloader.cancelDownload();
            quranPageDownloader = null;
        }

    }


    public void unHighlightAyat() {

        if (quranImageView != null) {
            quranImageView.unHighlightAyah();
        }

    }

    @Override
    public void onDetach() {
        cleanUp();
        super.onDetach();
    }


    /**
     * Only builds the file path off the UI thread; ImageLoader does the decoding and display from
     * onPostExecute.
     */
    class PageLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {


            if (getActivity() != null) {

                // Pads the number to three digits, so page 7 becomes page007.png and page 604
                // stays page604.png.
                String pageNum = String.format(Locale.US, "%03d", currentpageNumber);
                pagePath = new StringBuilder(Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/Amr/PagesAndroid/page" + pageNum + ".png");


            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // cleanUp may have set the loader to null, so it is created again here before use.
            if (imageLoader == null) {
                imageLoader = new ImageLoader(getActivity().getApplicationContext());
            }
            if (quranImageView != null) {
                imageLoader.DisplayImage(pagePath.toString(), quranImageView);
            }

            progressBar.setVisibility(View.GONE);
            isPageLoaded = true;
            // Media buttons are enabled only when the activity reports this fragment's page as the
            // visible one.
            QuranActivity pagerActivity = (QuranActivity) getActivity();

            //enable media buttons
            if (pagerActivity != null) {
                if (pagerActivity.isVisibleFragment(currentpageNumber)) {
                    pagerActivity.setMediaButtonsEnabled(true);
                }
            }

        }

    }

    @Override
    public void onPageDownloadComplete(final int pageNumber) {
        // The callback may arrive off the UI thread. If the fragment is already detached,
        // getActivity() returns null, and the resulting exception is caught and printed; if it is
        // detached before the posted work runs, that work does nothing.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null)
                        return;
                    // A fresh loader is made for each completed download; the task then builds the
                    // path and displays the image.
                    imageLoader = new ImageLoader(getActivity().getApplicationContext());
                    pageLoadTask = new PageLoadTask();
                    pageLoadTask.execute();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onNetWorkError(String message) {
        try {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Hides the progress bar and shows the error text; calling loadCurrentPage
                    // again reverses both.
                    progressBar.setVisibility(View.GONE);
                    connectionErrorTextview.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps gestures on the page image to activity actions. Double taps are consumed without doing
     * anything, and flings use the default handling.
     */
    private class PageGestureDetector extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returns false only when the page is loaded but the fragment has no activity. Before
            // the page loads, every tap is reported as handled and nothing else happens.
            boolean isGestureUsed = true;
            if (isPageLoaded) {

                QuranActivity quranActivity = (QuranActivity) getActivity();
                if (quranActivity != null) {
                    // Each tap flips the audio overlays between shown and hidden, and the bookmark
                    // overlay is shown in both cases.
                    if (quranActivity.isAudioOverLayShown()) {
                        quranActivity.showAudioOverLays(false);

                    } else {
                        quranActivity.showAudioOverLays(true);
                    }

                    quranActivity.showBookmarkOverlay();
                } else {
                    isGestureUsed = false;
                }




            }
            return isGestureUsed;
        }


        @Override
        public void onLongPress(MotionEvent e) {

            if (isPageLoaded) {

                // Converts view touch coordinates into page-image coordinates; a null result ends
                // the press with no action.
                float[] pageXY = quranImageView.getPageXY(e.getX(), e.getY());

                if (pageXY != null) {

                    int pageX = (int) pageXY[0];
                    int pageY = (int) pageXY[1];

                    QuranActivity quranActivity = (QuranActivity) getActivity();
                    if (quranActivity != null) {
                        // The activity resolves the page coordinates to an ayah, which is
                        // highlighted without stacking and then passed on for download. A null
                        // ayah is only logged by highlightAyah, but it is still passed to
                        // downloadAyah.
                        QuranAyah quranAyah = quranActivity.getQuranAyah(pageX, pageY);
                        highlightAyah(quranAyah, false);

                        quranActivity.downloadAyah(quranAyah);

                    }
                }
            }


        }


    }


}
