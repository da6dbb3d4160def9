package com.evtavia.memorization.business.engine;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class AudioPlayer extends FileManager
{
	private MediaPlayer mediaPlayer;
	private int position;
	boolean notinterrupt = true;

	private static AudioPlayer SingletonAPObject;
	private OnCompleteAyaPlayer oncompleteayaplaye;

	protected AudioPlayer(int mode, OnCompleteAyaPlayer oncompleteayaplayer)
	{
		oncompleteayaplaye = oncompleteayaplayer;
	}

	public void setOnCompleteAyaPlayer(OnCompleteAyaPlayer oncompleteayaplayer)
	{
		this.oncompleteayaplaye = oncompleteayaplayer;
	}

	/**
	 * mode and the listener are used only when the instance is created. A later call keeps the
	 * existing listener unless setOnCompleteAyaPlayer is called. Stop and finish clear the
	 * instance, so the next call builds a new one.
	 */
	public static AudioPlayer getSingletonAPObject(int mode, OnCompleteAyaPlayer oncompleteayaplayer)
	{
		if (SingletonAPObject == null)
		{
			SingletonAPObject = new AudioPlayer(mode, oncompleteayaplayer);
		}
		return SingletonAPObject;

	}

	public void pause()
	{
		try
		{
			if (mediaPlayer != null)
			{
				mediaPlayer.pause();
				mediaPlayer.getDuration();
				// Saves the paused position in milliseconds so resume(getL()) can seek back to it.
				setL(mediaPlayer.getCurrentPosition());
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}

	public void Stop()
	{

		try
		{
			// Cleared before stopping, so a new instance is made next time even if stop throws.
			SingletonAPObject = null;
			if (mediaPlayer != null)
			{
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// a player that was never prepared can't stop, but is still released
			if (mediaPlayer != null)
			{
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	public boolean isPlaying()
	{
		boolean isplaying = false;
		if (mediaPlayer != null)
		{
			try
			{
				isplaying = mediaPlayer.isPlaying();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
		return isplaying;
	}

	public void releaseResources()
	{
		try
		{
			if (mediaPlayer != null)
			{
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
				}

				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		catch (IllegalStateException ex)
		{
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Null on every path, including when stop or release threw.
			mediaPlayer = null;
		}
	}

	public void stopToReplay()
	{

		try
		{
			if (mediaPlayer != null)
			{
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * lengh is a position in milliseconds. Any failure, including having no player, is only
	 * logged.
	 */
	public void resume(int lengh)
	{
		try
		{
			mediaPlayer.seekTo(lengh);
			mediaPlayer.start();
		}
		catch (Exception e)
		{
			Log.i("resume exception", "" + e);
		}

	}

	public int getL()
	{
		return position;
	}

	public void setL(int l)
	{
		this.position = l;
	}

	public void finish()
	{
		try
		{

			if (mediaPlayer != null)
			{
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			SingletonAPObject = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Replaces any current player. On completion, mode 1 reports Ind through ReadingAya and any
	 * other mode reports Ind + 1 through MemorizeAya. If the data source or prepare fails, the
	 * error is only printed and no listener fires.
	 */
	public void playtest(final String path, final int Ind, final int mode)
	{

		try
		{
			try
			{
				if (mediaPlayer != null)
				{
					mediaPlayer.release();

				}
				mediaPlayer = null;

			}
			catch (IllegalStateException ex)
			{

			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			Log.d("MediaPlayer path       ::::", path);

			mediaPlayer.setDataSource(path);
			// Synchronous; blocks until the file is ready to play.
			mediaPlayer.prepare();

			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					mediaPlayer.release();
					if (mode == 1)// that case comes when playing general aya
					{
						Log.i("aya play compleeeeeeeeeeeeeeeeeete", "ReadingAya");
						oncompleteayaplaye.ReadingAya(Ind);
					}
					else// the case is when play memorizing the aya
					{
						Log.i("aya play compleeeeeeeeeeeeeeeeeete", "MemorizeAya");
						oncompleteayaplaye.MemorizeAya(Ind + 1, 0);
					}
				}
			});
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

}
