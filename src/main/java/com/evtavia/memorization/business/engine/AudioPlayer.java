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
	private OnCompleteAyaPlayer onCompleteAyaPlayer;

	protected AudioPlayer(int mode, OnCompleteAyaPlayer onCompleteAyaPlayer)
	{
		this.onCompleteAyaPlayer = onCompleteAyaPlayer;
	}

	public void setOnCompleteAyaPlayer(OnCompleteAyaPlayer onCompleteAyaPlayer)
	{
		this.onCompleteAyaPlayer = onCompleteAyaPlayer;
	}

	/**
	 * mode and the listener are used only when the instance is created. A later call keeps the
	 * existing listener unless setOnCompleteAyaPlayer is called. Stop and finish clear the
	 * instance, so the next call builds a new one.
	 */
	public static AudioPlayer getSingletonAPObject(int mode, OnCompleteAyaPlayer onCompleteAyaPlayer)
	{
		if (SingletonAPObject == null)
		{
			SingletonAPObject = new AudioPlayer(mode, onCompleteAyaPlayer);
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
				// Saves the paused position in milliseconds so resume(getPausedPosition()) can seek back
				// to it.
				setPausedPosition(mediaPlayer.getCurrentPosition());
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
	 * The position is in milliseconds. Any failure, including having no player, is only
	 * logged.
	 */
	public void resume(int position)
	{
		try
		{
			mediaPlayer.seekTo(position);
			mediaPlayer.start();
		}
		catch (Exception e)
		{
			Log.i("resume exception", "" + e);
		}

	}

	public int getPausedPosition()
	{
		return position;
	}

	public void setPausedPosition(int position)
	{
		this.position = position;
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
	 * Replaces any current player. On completion, mode 1 reports index through ReadingAya and any
	 * other mode reports index + 1 through MemorizeAya. If the data source or prepare fails, the
	 * error is only printed and no listener fires.
	 */
	public void play(final String path, final int index, final int mode)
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
						onCompleteAyaPlayer.ReadingAya(index);
					}
					else// the case is when play memorizing the aya
					{
						Log.i("aya play compleeeeeeeeeeeeeeeeeete", "MemorizeAya");
						onCompleteAyaPlayer.MemorizeAya(index + 1, 0);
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
