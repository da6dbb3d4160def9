/*
 * Downloads and plays, ayah by ayah, the reading-mode recitation of a QuranPage. DownloadAyat
 * starts at the first ayah of surah surahIndex on the page. onCompleteDownload then chains each
 * next download through AudioDownloadManager until the last ayah of the page, and notifies
 * OnAudioPageListener. playQuran plays from that same firstIndex, and ReadingAya, the
 * OnCompleteAyaPlayer callback, moves on to the next ayah and reports ayah and surah changes until
 * the page ends. surahNumber and ayahNumber keep the ayah last announced so that resume can
 * announce it again.
 */
package com.evtavia.memorization.business.engine;

import android.annotation.SuppressLint;
import android.content.Context;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.dm.DM_IDownloadListener;
import com.evtavia.memorization.business.models.QuranPage;

import java.util.Locale;

@SuppressLint("DefaultLocale")
public class ReadingManager implements OnAyaDownloadListener, OnCompleteAyaPlayer
{
    private AudioDownloadManager audioDownloadManager;
    private AudioPlayer          audioplayer;
    private QuranPage            currentPage;
    private OnAudioPageListener  audioPageListener;
    private OnAudioChangeListener onAudioChangeListener;
    private MemorizeSettings     memoSettings;
    private String[]             reciters;
    private String               reciter;
    private DM_IDownloadListener downloadListener;
    /**
     * The page that ReadingAya reads from; set by both DownloadAyat and playQuran.
     */
    private QuranPage            tmpPage;
    private int                  surahIndex;

    public QuranPage getTmpPage()
    {
        return tmpPage;
    }

    public void setTmpPage(QuranPage tmpPage)
    {
        this.tmpPage = tmpPage;
    }

    /**
     * Set by cancelDownload and cleared by DownloadAyat; while it is set, onCompleteDownload
     * queues nothing more.
     */
    private boolean              isCanceled    = false;
    private Context              context;
    /**
     * Index in the page's ayah list where both download and playback start; it stays 0 until
     * DownloadAyat sets it.
     */
    private int                  firstIndex;
    private int                  downloadIndex = 0;
    private int                  surahNumber;
    private int                  ayahNumber;

    public ReadingManager(OnAudioChangeListener audioChangeListener,
            QuranPage quranPage, DM_IDownloadListener downloadListener,
            Context context, int surahIndex)
    {

        memoSettings = MemorizeSettings.getInstance(context);
        reciters =
                context.getResources().getStringArray(R.array.reciter_names_en);
        this.downloadListener = downloadListener;
        // Shared player, with this object registered to receive its completion callbacks.
        audioplayer = AudioPlayer.getSingletonAPObject(1, this);
        this.currentPage = quranPage;
        onAudioChangeListener = audioChangeListener;
        this.surahIndex = surahIndex;
        isCanceled = false;
        this.context = context;
    }

    public void unRegisterListeners()
    {
        // a download still running would call back into the nulled manager and listeners
        cancelDownload();
        audioPageListener = null;
        onAudioChangeListener = null;
        downloadListener = null;
        audioDownloadManager = null;
    }

    public void setSurahIndex(int surahIndex)
    {
        this.surahIndex = surahIndex;
    }

    /**
     * Takes the index of the ayah that just finished and plays the next one. Example: on a page of
     * 15 ayahs, index 13 moves to 14 and plays it, while index 14 reports that the page is
     * complete. A surah change is reported when the new ayah's surah differs from the surah of the
     * ayah before it.
     */
    @Override
    public void ReadingAya(int ayahIndex)
    {
        currentPage = getTmpPage();
        if (ayahIndex < currentPage.getAyahs().size() - 1)
        {
            ayahIndex = ayahIndex + 1;
            int nextSurah =
                    currentPage.getAyahs().get(ayahIndex).getSurahNumber();
            int nextAyah = currentPage.getAyahs().get(ayahIndex).getAyahNumber();
            surahNumber = nextSurah;
            ayahNumber = nextAyah;
            onAudioChangeListener.onAyahChange(nextSurah, nextAyah);
            audioplayer.play(getPath(ayahIndex), ayahIndex, 1);

            if (nextSurah != currentPage.getAyahs()
                    .get(ayahIndex - 1)
                    .getSurahNumber())
                audioPageListener.onAudioSurahChange(nextSurah);

        } else
        {
            audioPageListener.onAudioPagePlayCompelete(true);
        }

    }

    /**
     * downloadIndex is reset to firstIndex so a new chain starts from the beginning, and
     * isCanceled stops a completion still in progress from queuing the next ayah.
     */
    public void cancelDownload()
    {
        if (audioDownloadManager != null)
        {
            audioDownloadManager.cancelDownload();
            audioDownloadManager = null;
        }
        downloadIndex = firstIndex;
        isCanceled = true;
    }

    public void DownloadAyat(QuranPage page)
    {

        this.currentPage = page;
        setTmpPage(currentPage);
        isCanceled = false;
        reciter = reciters[memoSettings.getReadingModeReciterID()];
        // Download begins at the first ayah of surah surahIndex on this page, so earlier ayahs are
        // skipped.
        firstIndex = currentPage.getFirstAyahIndexForSurah(surahIndex);
        downloadIndex = firstIndex;
        audioDownloadManager = new AudioDownloadManager(context, reciter,
                downloadListener, this);

        audioDownloadManager.resetCancel();
        int firstSurah =
                currentPage.getAyahs().get(firstIndex).getSurahNumber();
        int firstAyah = currentPage.getAyahs().get(firstIndex).getAyahNumber();

        // Only the first ayah is requested here; each following ayah is requested from
        // onCompleteDownload.
        audioDownloadManager.downloadAya(firstAyah, firstSurah, firstIndex);
    }

    /**
     * Playback starts at firstIndex, the same ayah DownloadAyat began with. The reciter comes from
     * the field DownloadAyat set, or from getPath when that field is null.
     */
    public void playQuran(QuranPage page)
    {

        this.currentPage = page;
        setTmpPage(page);

        {
            onAudioChangeListener
                    .onAyahChange(currentPage.getAyahs().get(firstIndex).getSurahNumber(),
                            currentPage.getAyahs().get(firstIndex).getAyahNumber());
            surahNumber =
                    currentPage.getAyahs().get(firstIndex).getSurahNumber();
            ayahNumber = currentPage.getAyahs().get(firstIndex).getAyahNumber();
            audioplayer.play(getPath(firstIndex), firstIndex, 1);

        }
    }

    public void pause()
    {
        if (audioplayer != null)
        {
            audioplayer.pause();
        }
    }

    public void stop()
    {
        if (audioplayer != null)
        {
            audioplayer.Stop();
        }
    }

    public boolean isAudioPlaying()
    {
        boolean isAudioPlaying = false;
        if (audioplayer != null)
        {
            isAudioPlaying = audioplayer.isPlaying();
        }
        return isAudioPlaying;
    }

    /**
     * currentPage is null after this call, so playQuran or DownloadAyat must run again before
     * getPath or ReadingAya-driven paths use it.
     */
    public void freeResources()
    {
        currentPage = null;
        reciter = null;
    }

    public void setOnAudioPageListener(OnAudioPageListener listener)
    {
        audioPageListener = listener;
    }

    @Override
    public void MemorizeAya(int index, int mode)
    {

    }

    /**
     * Each completion advances downloadIndex by one. Example: with firstIndex 3 on a 10-ayah page,
     * indices 3 through 9 are downloaded, and the completion of index 9 moves the counter to 10,
     * which reports the page as complete. After cancelDownload the counter still advances, but
     * nothing more is queued.
     */
    @Override
    public void onCompleteDownload(int ayahIndex)
    {
        downloadIndex = downloadIndex + 1;
        if (isCanceled == false && currentPage != null)
        {

            if (downloadIndex <= currentPage.getAyahs().size() - 1)
            {

                if (currentPage != null)
                {
                    int nextSurah =
                            currentPage.getAyahs().get(downloadIndex).getSurahNumber();
                    int nextAyah = currentPage.getAyahs()
                            .get(downloadIndex)
                            .getAyahNumber();
                    audioDownloadManager.downloadAya(nextAyah, nextSurah,
                            downloadIndex);
                }

            } else
            {
                audioPageListener.onAudioPageDownloadCompelete();
            }
        }
    }

    /**
     * startAyah is an index into the page's ayah list. Example: an entry for surah 18, ayah 10
     * gives baseLocalPath + "/Sounds/<reciter>/018/018010.mp3". When freeResources or a new object
     * has left reciter null, it is read from the current setting.
     */
    public String getPath(int startAyah)
    {
        if (reciter == null)
        {
            reciter =
                    reciters[memoSettings.getReadingModeReciterID()];
        }

        String sura =
                String.format(Locale.US, "%03d", currentPage.getAyahs().get(startAyah).getSurahNumber());
        String ayah =
                String.format(Locale.US, "%03d", currentPage.getAyahs().get(startAyah).getAyahNumber());
        StringBuilder pathBuilder = new StringBuilder(
                FileManager.baseLocalPath + "/Sounds/" + reciter.toLowerCase() + "/"
                        + sura + "/" + sura + ayah + ".mp3");
        return pathBuilder.toString();
    }

    

    /**
     * The listener is told the current ayah first, then playback continues from the position
     * returned by getPausedPosition.
     */
    public void resume()
    {
        int position = audioplayer.getPausedPosition();
        onAudioChangeListener.onAyahChange(surahNumber, ayahNumber);
        audioplayer.resume(position);
    }
}
