/*
 * Downloads one ayah recitation file per call for a fixed reciter and reports the result through
 * two listeners. downloadAya builds the local path /Sounds/<reciter>/<surah>/<surah><ayah>.mp3.
 * When that file is missing and the network is up, it queues a download to a ".tmp" file. When the
 * file already exists, it reports it at once to the DM_IDownloadListener and to
 * OnAyaDownloadListener.onCompleteDownload with the caller's index. cancelDownload empties and
 * stops the downloader and detaches both listeners. After that, isCanceled makes downloadAya do
 * nothing until resetCancel is called.
 */
package com.evtavia.memorization.business.engine;

import android.content.Context;

import com.evtavia.memorization.business.dm.DM_DownloadManager;
import com.evtavia.memorization.business.dm.DM_IDownloadListener;

import java.util.Locale;

public class AudioDownloadManager {

    private Connection conn;
    private Context _context;
    private DM_IDownloadListener downloadListener;

    private boolean isCanceled = false;
    private OnAyaDownloadListener onAyaDownloadListener;
    private String reciterName;
    private DM_DownloadManager downloader;

    public AudioDownloadManager(Context context, String reciter, DM_IDownloadListener listener, OnAyaDownloadListener onAyaDownloadListener) {

        reciterName = reciter;
        this.downloadListener = listener;
        this._context = context;
        this.onAyaDownloadListener = onAyaDownloadListener;
		/* Download manager */
        downloader = DM_DownloadManager.instance(downloadListener);
        if (!downloader.status()) {
            downloader.startService();
        }
        downloader.setListener(downloadListener);
        // The item-complete listener lets a caller start the next ayah once each download
        // finishes.
        downloader.setOnItemCompleteListener(onAyaDownloadListener);

		/* Others */
        conn = new Connection();

        isCanceled = false;

    }

    public void resetCancel() {
        isCanceled = false;
    }

    public void downloadAya(final int ayahNumber, final int surahNumber, int downloadIndex) {

        try {
            FileManager fManager = new FileManager();

            if (!isCanceled) {

                String ayah = String.format(Locale.US, "%03d", ayahNumber);
                String surah = String.format(Locale.US, "%03d", surahNumber);
                // Surah 2, ayah 5 gives /Sounds/<reciter>/002/002005.mp3, with the reciter name in
                // lower case.
                StringBuilder audioPath = new StringBuilder("/Sounds/" + reciterName.toLowerCase() + "/" + surah + "/" + surah
                        + ayah + ".mp3");
                fManager.setlocalPath(audioPath.toString());

                String remotePath = "http://files.example/quran/QuranMemorization" + audioPath;

                boolean fileFound = fManager.isFileExists(audioPath.toString());

                if (!fileFound) {
                    // When offline, only onNetworkError is reported: nothing is queued and no
                    // completion callback is made for this ayah.
                    if (!conn.isNetworkConnected(_context)) {

                        if (downloadListener != null) {
                            downloadListener.onNetworkError();
                        }
                    } else {
                        if (downloadListener != null) {
                            downloadListener.showProgressBar();
                        }
                        // The surah folder under FileManager.baseLocalPath is created before
                        // queuing, because the temp file is written inside it.
                        fManager.MakeDir(FileManager.baseLocalPath + "/Sounds/" + reciterName.toLowerCase() + "/"
                                + surah);
                        // Items are keyed by the relative audio path, so asking twice for the same
                        // ayah queues it only once.
                        DM_DownloadManager.DM_Item item = downloader.queryItem(audioPath.toString());
                        if (item == null) {
                            downloader.createDownload(audioPath.toString(), remotePath,
                                    fManager.getLocalPath() + ".tmp");
                        }

                    }

                } else {
                    if (downloadListener != null) {
                        // already on disk: one complete file, surah number, ayah number
                        downloadListener.audioItemsDownloaded(1, surahNumber, ayahNumber);
                    }
                    // A file that needs no download still reports completion with downloadIndex,
                    // so a caller waiting on onCompleteDownload moves on to its next item.
                    if (onAyaDownloadListener != null)
                        onAyaDownloadListener.onCompleteDownload(downloadIndex);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void cancelDownload() {
        isCanceled = true;
        if (downloader != null) {
            try {
                // Running items are stopped and the queue is cleared before the service stops.
                // Once the listeners are detached, later events from the downloader reach neither
                // listener.
                downloader.stopAllRunningItems();
                downloader.clearItems();
                downloader.stopService(true);
                downloader.setListener(null);
                downloader.setOnItemCompleteListener(null);
                // With downloader set to null, the guard above makes a second cancelDownload do
                // nothing more than set the flag.
                downloader = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
