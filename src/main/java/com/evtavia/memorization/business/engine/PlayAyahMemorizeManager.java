/*
 * Plays the stored recitation file of one ayah for the memorize-mode reciter, with no download
 * step. getAyahPath builds the file path under FileManager.baseLocalPath, and playAyah plays it on
 * a new MediaPlayer and reports the end to the OnLongPressAyahMemorizeListener. StopPlayAudio,
 * Pause, Resume and isPlaying all act on the player field that playAyah last set.
 */
package com.evtavia.memorization.business.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.Log;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.models.QuranAyah;

import java.io.IOException;
import java.util.Locale;

public class PlayAyahMemorizeManager
{
    private OnLongPressAyahMemorizeListener  longPressAyahListener;
    private QuranAyah                quranAyah;
    private MediaPlayer              player;
    private String[]                 reciters;
    private MemorizeSettings         memoSettings;

    public PlayAyahMemorizeManager(Context context, QuranAyah ayah,
            OnLongPressAyahMemorizeListener onLongPressAyahListener)
    {
        quranAyah = ayah;
        longPressAyahListener = onLongPressAyahListener;
        reciters =
                context.getResources().getStringArray(R.array.reciter_names_en);
        memoSettings = MemorizeSettings.getInstance(context);
    }

    public void playAyah()
    {
        String ayahPath = getAyahPath();
        playAyah(ayahPath);
    }
    
    /**
     * The reciter comes from memoSettings.getReciterID() rather than the reading-mode ID. Example:
     * surah 2, ayah 5 gives baseLocalPath + "/Sounds/<lower-cased reciter>/002/002005.mp3".
     */
    private String getAyahPath()
    {
        String reciterName =
                reciters[memoSettings.getReciterID()];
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
     * Each call creates a new player and overwrites the field, and prepare() blocks until the file
     * has loaded. Failures are only printed, so no completion callback follows them.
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
            player.setOnCompletionListener(new OnCompletionListener()
            {

                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    // The finished player is released before the listener is notified; the field
                    // still refers to it, so a later isPlaying call catches IllegalStateException
                    // and returns false.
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
     * The player is stopped and cleared only while it is playing; a paused player stays in the
     * field.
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
     * Returns false when playAyah has not yet created a player.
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
}
