/*
 * Queues page image downloads and reports pages already on disk to the listener. getPages walks
 * page numbers from a start index up to QuranApplication.PAGES_COUNT, and addItemToDownloader
 * queues one page taken from a remote path. Both build the local path under /PagesAndroid and a
 * remote path with the same suffix, skip files already present, and download to a ".tmp" file
 * beside the final one. The isCanceled flag, set by cancelDownload, stops any further queuing.
 */
package com.evtavia.memorization.business.engine;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evtavia.memorization.business.dm.DM_DownloadManager;
import com.evtavia.memorization.business.dm.DM_IDownloadListener;
import com.evtavia.memorization.presentation.QuranApplication;

import java.util.Locale;

public class AllPagesDownloadManager {
    private DM_DownloadManager downloader;
    private Connection conn;
    private Context _context;
    private DM_IDownloadListener dmDownloaderListener;
    private boolean isCanceled = false;

    public AllPagesDownloadManager(Context _context, DM_IDownloadListener listener) {
        this.dmDownloaderListener = listener;
        this._context = _context;
        // The downloader comes from DM_DownloadManager.instance; its service is started when
        // status() reports false, and then the listener is set on it.
        downloader = DM_DownloadManager.instance(listener);
        if (!downloader.status()) {
            downloader.startService();
        }
        downloader.setListener(listener);
        conn = new Connection();
    }

    @SuppressLint("DefaultLocale")
    public void getPages(int startPageIndex) {
        try {
            FileManager fManager = new FileManager();
            // isCanceled is re-read for every page, so a cancelDownload from another thread stops
            // the loop at the next page. The range runs up to PAGES_COUNT inclusive.
            for (int pageNumber = startPageIndex; pageNumber <= QuranApplication.PAGES_COUNT && !isCanceled; pageNumber++) {
                // Page 7 becomes "007", which gives /PagesAndroid/page007.png.
                String pNo = String.format(Locale.US, "%03d", pageNumber);
                StringBuilder pagePath = new StringBuilder("/PagesAndroid/" + "page" + pNo + ".png");
                fManager.setlocalPath(pagePath.toString());
                String remotePath = "http://files.example/quran/QuranMemorization" + pagePath;
                boolean fileFound = fManager.isFileExists(pagePath.toString());
                if (!fileFound) {
                    if (!conn.isNetworkConnected(_context))
                        dmDownloaderListener.onNetworkError();
                    // Items are keyed by the page number as a string, and a key the downloader
                    // already knows is not queued a second time.
                    DM_DownloadManager.DM_Item item = downloader.queryItem("" + pageNumber);
                    if (item == null)
                        downloader.createDownload("" + pageNumber, remotePath, fManager.getLocalPath() + ".tmp");
                    // Throttles queuing by 100 ms for each running item; for example, 3 running
                    // downloads give a 300 ms sleep.
                    Thread.sleep(downloader.runningItems() * 100);
                } else {
                    dmDownloaderListener.itemDownloaded(pageNumber);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void addItemToDownloader(String remote) {
        FileManager fManager = new FileManager();
        try {
            if (!isCanceled) {
                // Takes the three characters before the last four, so a path ending in
                // "page045.png" yields "045". A path shorter than seven characters throws
                // StringIndexOutOfBoundsException, which reaches the caller.
                String pageNo = remote.substring(remote.length() - 7, remote.length() - 4);
                StringBuilder pagePath = new StringBuilder("/PagesAndroid/page" + pageNo + ".png");
                fManager.setlocalPath(pagePath.toString());
                String remotePath = "http://files.example/quran/QuranMemorization" + pagePath;

                boolean fileFound = fManager.isFileExists(pagePath.toString());

                if (!fileFound) {
                    if (!conn.isNetworkConnected(_context))
                        dmDownloaderListener.onNetworkError();
                    // Unlike in getPages, the item key here is the whole remote string passed in.
                    DM_DownloadManager.DM_Item item = downloader.queryItem("" + remote);
                    if (item == null) {
                        downloader.createDownload("" + remote, remotePath, fManager.getLocalPath() + ".tmp");
                    }
                    Thread.sleep(downloader.runningItems() * 100);

                }

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void cancelDownload() {
        isCanceled = true;
        if (downloader != null) {
            try {
                downloader.stopService(true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public int getRunningItems() {
        return downloader == null ? 0 : downloader.runningItems();
    }
}
