/*
 * Fetches and plays the recitation audio of one ayah for the reading-mode reciter. The constructor
 * registers this object as listener of the shared download manager and starts its service when
 * status() is false. downloadAyah then either reports an already stored file at once or queues a
 * download into a ".tmp" file; itemChanged renames that file and reports completion or failure to
 * the OnLongPressAyahListener. playAyah builds the same file path under FileManager.baseLocalPath
 * and plays it on a new MediaPlayer, which StopPlayAudio, Pause, Resume and isPlaying then act on,
 * while cancelDownload stops and detaches the downloader.
 */
package com.evtavia.memorization.business.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.Log;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.dm.DM_DownloadManager;
import com.evtavia.memorization.business.dm.DM_DownloadManager.DM_Item;
import com.evtavia.memorization.business.dm.DM_IDownloadListener;
import com.evtavia.memorization.business.models.QuranAyah;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class PlayAyahManager implements DM_IDownloadListener
{
    /**
     * Shared download manager, set in the constructor and set to null by cancelDownload.
     */
    private DM_DownloadManager       downloader;
    private OnLongPressAyahListener  longPressAyahListener;
    private QuranAyah                quranAyah;
    private MediaPlayer              player;
    private Connection               conn;
    private Context                  _context;
    /**
     * Reciter names from resources, indexed by the reading-mode reciter ID; the lower-cased name
     * becomes a folder name in the audio path.
     */
    private String[]                 reciters;
    private MemorizeSettings         memoSettings;

    public PlayAyahManager(Context context, QuranAyah ayah,
            OnLongPressAyahListener onLongPressAyahListener)
    {
        quranAyah = ayah;
        longPressAyahListener = onLongPressAyahListener;

        reciters =
                context.getResources().getStringArray(R.array.reciter_names_en);
        memoSettings = MemorizeSettings.getInstance(context);

        _context = context;
        downloader = DM_DownloadManager.instance(this);
        // The service is only started when status() reports false, so a service that is already
        // running is reused.
        if (!downloader.status())
        {
            downloader.startService();
        }
        // The listener is set again even though instance(this) was given this object, so an
        // instance that already existed also reports to this manager.
        downloader.setListener(this);
        conn = new Connection();
    }

    /**
     * The relative path is used three ways: as the download key, appended to the remote base, and
     * as the local file name. Example: surah 2, ayah 5, for a reciter whose lower-cased name is r,
     * gives /Sounds/r/002/002005.mp3.
     */
    public void downloadAyah()
    {
        try
        {
            FileManager fileManager = new FileManager();

            String reciterName =
                    reciters[memoSettings.getReadingModeReciterID()];
            // "%03d" with Locale.US zero-pads to three ASCII digits: 5 becomes 005, and 114 stays
            // 114.
            String ayah = String.format(Locale.US, "%03d", quranAyah.getAyahNumber());
            String surah = String.format(Locale.US, "%03d", quranAyah.getSurahNumber());
            StringBuilder path = new StringBuilder(
                    "/Sounds/" + reciterName.toLowerCase() + "/" + surah + "/"
                            + surah + ayah + ".mp3");

            fileManager.setlocalPath(path.toString());

            String remotePath = "http://downloads.example/quran/QuranMemorization" + path;

            // When the file is already stored, completion is reported at once and no network is
            // used.
            if (!fileManager.isFileExists(path.toString()))
            {
                // With no network only the error callback fires, and only if a listener was given.
                if (!conn.isNetworkConnected(_context))
                {
                    if (longPressAyahListener != null)
                    {
                        longPressAyahListener
                                .onAyahDownloadNetworkError("Please check your network connection");
                    }
                } else
                {
                    // The surah folder is created before the download starts writing its .tmp file
                    // into it.
                    fileManager.MakeDir(FileManager.baseLocalPath
                            + "/Sounds/" + reciterName.toLowerCase() + "/" + surah);

                    DM_Item item =
                            downloader.queryItem(path.toString());
                    // A download is only created when queryItem finds nothing for this key, so
                    // repeated calls for an ayah already queued do not queue it twice.
                    if (item == null)
                    {
                        downloader.createDownload(path.toString(),
                                remotePath,
                                fileManager.getLocalPath() + ".tmp");
                    }
                }
            } else
            {
                longPressAyahListener.onAyahDownloadComplete(quranAyah);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Running items are stopped, queued items cleared, then the service stopped and this listener
     * detached, and finally the field is set to null so a second call does nothing. If any step
     * throws InterruptedException, the steps after it are skipped and the field keeps its value.
     */
    public void cancelDownload()
    {
        if (downloader != null)
        {
            try
            {

                downloader.stopAllRunningItems();
                downloader.clearItems();
                downloader.stopService(true);
                downloader.setListener(null);
                downloader = null;
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays only a file that is already stored; it does not download first.
     */
    public void playAyah()
    {
        String ayahPath = getAyahPath();
        playAyah(ayahPath);
    }
    
    private String getAyahPath()
    {
        String reciterName =
                reciters[memoSettings.getReadingModeReciterID()];
        String sura =
                String.format(Locale.US, "%03d", quranAyah.getSurahNumber());
        String ayah =
                String.format(Locale.US, "%03d", quranAyah.getAyahNumber());
        StringBuilder pathBuilder = new StringBuilder(
                FileManager.baseLocalPath + "/Sounds/" + reciterName.toLowerCase() + "/"
                        + sura + "/" + sura + ayah + ".mp3");
        return pathBuilder.toString();
    }

    /**
     * A new MediaPlayer is created on each call and stored in player. Because prepare() is
     * synchronous, start() runs only after the file has loaded. Any failure, such as a missing
     * file, is only printed, and no callback fires.
     */
    private void playAyah(String ayahPath)
    {
        try
        {
            player = new MediaPlayer();
            player.reset();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Log.d("MediaPlayer path       ::::", ayahPath);
            player.setDataSource(ayahPath);
            player.prepare();
            player.start();
            // The completion listener releases the finished player and then reports the end of the
            // recitation; the player field still refers to the released player.
            player.setOnCompletionListener(new OnCompletionListener()
            {

                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    mp.release();
                    longPressAyahListener.onAyahReciteComplete();
                }
            });
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        } catch (SecurityException e)
        {
            e.printStackTrace();
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only a player that is currently playing is stopped, released and cleared; a paused player is
     * left as it is.
     */
    public void StopPlayAudio()
    {
        if (player != null)
        {
            try
            {
                if (player.isPlaying())
                {
                    player.stop();
                    player.release();
                    player = null;
                }
            } catch (IllegalStateException ex)
            {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Calling this while the player is not playing does nothing.
     */
    public void Pause()
    {
        try
        {
            if (player.isPlaying())
            {
                player.pause();
            }
        } catch (IllegalStateException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * start() continues from the position where Pause stopped.
     */
    public void Resume()
    {
        try
        {
            player.start();
        } catch (IllegalStateException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false when no player exists, or when isPlaying() throws IllegalStateException, for
     * example after the completion listener has released the player.
     */
    public boolean isPlaying()
    {
        boolean isPlaying = false;
        if (player == null)
        {
            return isPlaying;
        }
        try
        {
            isPlaying = player.isPlaying();
        } catch (IllegalStateException ex)
        {
            ex.printStackTrace();
        }

        return isPlaying;
    }

    /**
     * Statuses other than completion and the six error statuses are ignored.
     */
    @Override
    public void itemChanged(DM_Item item)
    {
        switch (item.status())
        {
        case e_COMPLETED:
            // strip the ".tmp" suffix to get the final file name
            String path = item.localPath().substring(0,
                    item.localPath().length() - 4);
            File ayahFrom = new File(item.localPath());
            File ayahTo = new File(path);
            // Example: ".../002005.mp3.tmp" minus its last 4 characters gives ".../002005.mp3".
            // The rename result is not checked, and completion is reported for quranAyah, the one
            // ayah this object was built for.
            ayahFrom.renameTo(ayahTo);
            longPressAyahListener.onAyahDownloadComplete(quranAyah);
            break;

        case e_NETWORK_ERROR:
        case e_REMOTE_ERROR:
        case e_CONNECTION_ERROR:
        case e_URL_ERROR:
        case e_LOCAL_ERROR:
        case e_UNKNOWN_ERROR:
            longPressAyahListener.onAyahDownloadNetworkError(
                    "Downloading Ayah was unsuccessful, please try again");
            break;
        }
    }

    @Override
    public void itemProgress(DM_Item item)
    {
        // Float division keeps the fraction before the cast truncates it. Example: 250 of 1000
        // bytes gives (250 / 1000) * 100 = 25.
        float totalSz = item.remoteSize();
        float dnldSz = item.localSize();
        int progessValue = (int) ((dnldSz / totalSz) * 100.0f);
        longPressAyahListener.onAyahDownloadProgress(progessValue);
    }

    @Override
    public void itemDownloaded(int pageNumber)
    {

    }

    @Override
    public void onNetworkError()
    {

    }

    /**
     * Opening the stream creates or truncates the file. A FileNotFoundException is caught here and
     * null is returned instead.
     */
    @Override
    public FileOutputStream getFileOutputStream(String path)
            throws FileNotFoundException
    {
        File file = new File(path);

        FileOutputStream stream = null;
        try
        {
            stream = new FileOutputStream(file);

        } catch (FileNotFoundException e)
        {
        }

        return stream;
    }

    @Override
    public void enterIdleState()
    {

    }

    @Override
    public void showProgressBar()
    {

    }

    @Override
    public void audioItemsDownloaded(int itemsCount, int surahNumber,
            int ayahNumber)
    {

    }
}
