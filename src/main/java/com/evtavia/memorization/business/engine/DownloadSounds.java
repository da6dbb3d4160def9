/*
 * Builds the on-disk path for one ayah from its surah and ayah numbers and hands missing files to
 * the shared DM_DownloadManager, while files already on disk are reported straight to the
 * completion listener. The constructor starts the manager's service if it is not running and
 * attaches both listeners, so completions of queued items also reach that listener. cancelDownload
 * sets a flag that turns later downloadAyah calls into no-ops, then stops, clears and detaches the
 * manager.
 */
package com.evtavia.memorization.business.engine;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evtavia.memorization.business.dm.DM_DownloadManager;
import com.evtavia.memorization.business.dm.DM_IDownloadListener;

import java.util.Locale;

@SuppressLint("DefaultLocale")
public class DownloadSounds
{

	private OnAyahDownloadCompleteListener onAyahCompleteListener;
	private DM_DownloadManager downloader;
	private boolean isCanceled = false;
	private String reciterName;

	public void setReciterName(String reciterName)
	{
		this.reciterName = reciterName;

	}

	public DownloadSounds(Context _context, DM_IDownloadListener listener, OnAyahDownloadCompleteListener _audioCompleteListener, String reciterName)
	{
		this.reciterName = reciterName;
		onAyahCompleteListener = _audioCompleteListener;
		downloader = DM_DownloadManager.instance(listener);

		// The manager comes from a shared instance, so its service may already be running from an
		// earlier object; it is started only when status reports it stopped.
		if (!downloader.status())
		{
			downloader.startService();
		}
		downloader.setListener(listener);
		downloader.setOnAyahDownloadCompleteListener(onAyahCompleteListener);

	}

	/**
	 * Downloads one ayah. If the file exists, completion is reported at once, on the caller's
	 * thread. If an item with the same id is already queued, nothing happens.
	 */
	public void downloadAyah(int surahIndex, int ayahNumber)
	{
		try
		{
			FileManager manager = new FileManager();

			if (!isCanceled)
			{
				// Both numbers are padded to three digits, so surah 2, ayah 5 gives folder "002"
				// and file "002005.mp3"; the joined "002005" is also the download item id.
				String formatedSurahNumber = String.format(Locale.US, "%03d", surahIndex);
				String formatedAyatNumber = String.format(Locale.US, "%03d", ayahNumber);

				StringBuilder localPath = new StringBuilder("/Sounds" + "/" + reciterName.toLowerCase() + "/" + formatedSurahNumber + "/" + formatedSurahNumber + formatedAyatNumber + ".mp3");

				manager.setlocalPath(localPath.toString());

				StringBuilder remotePathSB = new StringBuilder("http://audio-host.example/quran/QuranMemorization" + localPath);

				// isFileExists prepends baseLocalPath, so this relative path is checked under the
				// app's base folder.
				if (!manager.isFileExists(localPath.toString()))
				{
					DM_DownloadManager.DM_Item item = downloader.queryItem(formatedSurahNumber + formatedAyatNumber);
					if (item == null)
					{
						// download into a temporary file next to the final one
						downloader.createDownload(formatedSurahNumber + formatedAyatNumber, remotePathSB.toString(), manager.getLocalPath() + ".tmp");
					}
				}
				else
				{
					onAyahCompleteListener.onDownloadComplete(surahIndex, ayahNumber);
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void cancelDownload()
	{
		// The flag is set first and is never cleared, so downloadAyah returns without work from
		// here on even though downloader is set to null below.
		isCanceled = true;
		if (downloader != null)
		{
			try
			{
				downloader.stopAllRunningItems();
				downloader.clearItems();
				downloader.stopService(true);
				downloader.setListener(null);
				downloader.setOnItemCompleteListener(null);
				downloader = null;
			}
			catch (InterruptedException e)
			{

				e.printStackTrace();
			}

		}
	}

}
