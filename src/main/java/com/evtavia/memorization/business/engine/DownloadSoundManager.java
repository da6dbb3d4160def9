package com.evtavia.memorization.business.engine;

import android.content.Context;

import com.evtavia.memorization.business.db.QuranDataBase;
import com.evtavia.memorization.business.dm.DM_IDownloadListener;

import java.util.Locale;

/**
 * Downloads one ayah at a time. Each completion calls onDownloadComplete, which picks the next
 * missing ayah and requests it.
 */
public class DownloadSoundManager implements OnAyahDownloadCompleteListener
{
	private DownloadSounds downloadSounds;
	private DM_IDownloadListener dmDownloaderListener;
	private Context context;
	private QuranDataBase qData;
	private Connection conn;
	private boolean isCanceled;
	private String reciterName;

	public void setReciterName(String reciterName)
	{
		this.reciterName = reciterName;
		if (downloadSounds != null)
		{
			downloadSounds.setReciterName(reciterName);
		}
		
	}

	public DownloadSoundManager(Context c, DM_IDownloadListener dmDownloaderListener, String reciterName)
	{
		context = c;
		this.dmDownloaderListener = dmDownloaderListener;
		this.reciterName = reciterName;
		conn = new Connection();
		qData = QuranDataBase.getInstance(c);
		downloadSounds = new DownloadSounds(context, dmDownloaderListener, this, reciterName);

	}

	/**
	 * Surahs before 114 whose folder holds as many files as the surah has ayat are reported
	 * complete. Downloading restarts at ayah 1 of the first incomplete surah, or of surah 114.
	 * Ayat already on disk are reported complete without being fetched.
	 */
	public void getAllSounds()
	{
		try
		{
			int startSurahDownloadID = 0;
			// If every surah is complete, startSurahDownloadID ends at 114.
			for (int i = 1; i <= 114; i++)
			{
				startSurahDownloadID = i;
				int downloedAyatNum = FileManager.getNumberOfAyatDownloaded(reciterName, i);
				int numOfAyat = qData.getNumOfAyas(i);
				// Surah 114 is left to the walk below, which reports its ayat on disk one by one.
				if (downloedAyatNum != numOfAyat || i == 114)
				{
					break;
				}
				dmDownloaderListener.audioItemsDownloaded(numOfAyat, i, numOfAyat);
				
			}

			if (!conn.isNetworkConnected(context))
			{
				dmDownloaderListener.onNetworkError();
				return;
			}

			
			downloadSounds.downloadAyah(startSurahDownloadID, 1);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void cancelDownload()
	{
		// Set before the references are dropped, so any later completion callback returns early.
		isCanceled = true;
		downloadSounds.cancelDownload();
		dmDownloaderListener = null;
		downloadSounds = null;
	}

	@Override
	public void onDownloadComplete(int surahIndex, int ayahIndex)
	{

		if (isCanceled)
		{
			return;
		}
		// Surah 114 has 6 ayat, so this is the last item: it is reported, and nothing follows.
		if (surahIndex == 114 && ayahIndex == 6)// download complete
		{
			dmDownloaderListener.audioItemsDownloaded(1, surahIndex, ayahIndex);
			return;
		}
		boolean ayahDownloaded = true;
		dmDownloaderListener.audioItemsDownloaded(1, surahIndex, ayahIndex);

		int newAyahIndex = ayahIndex;
		int newSurahindex = surahIndex;
		int numOfAyat = qData.getNumOfAyas(surahIndex);
		// After the last ayah of a surah, move to the first ayah of the next surah not yet fully
		// on disk, or of surah 114, reporting the fully stored surahs before it as done.
		if (ayahIndex >= numOfAyat)
		{
			newSurahindex++;
			newAyahIndex = 1;
			for (int i = newSurahindex; i <= 114; i++)
			{
				newSurahindex = i;
				int downloedAyatNum = FileManager.getNumberOfAyatDownloaded(reciterName, i);
				numOfAyat = qData.getNumOfAyas(i);
				if (downloedAyatNum != numOfAyat || i == 114)
				{
					break;
				}

				dmDownloaderListener.audioItemsDownloaded(numOfAyat, i, numOfAyat);

			}
		}
		else
		{
			// skip the ayat of this surah that are already on disk, all but its last one
			do
			{
				newAyahIndex++;
				ayahDownloaded = newAyahIndex < numOfAyat && checkAyahDownloaded(newSurahindex, newAyahIndex);

			}
			while (ayahDownloaded);
			// The loop stops on the first ayah not on disk, or on the last ayah, which is not
			// checked here: it is requested either way, and DownloadSounds reports it complete at
			// once if it is on disk, which moves on to the next surah.
			if (newAyahIndex > numOfAyat)
			{
				newAyahIndex = numOfAyat;
			}

		}

		if (!conn.isNetworkConnected(context))
		{
			dmDownloaderListener.onNetworkError();
			return;
		}

		downloadSounds.downloadAyah(newSurahindex, newAyahIndex);

	}

	/**
	 * Reports a stored ayah as downloaded, so skipped ayat still count toward progress.
	 */
	private boolean checkAyahDownloaded(int surahIndex, int ayahNumber)
	{
		FileManager fileManager = new FileManager();

		String formatedAyahNumber = String.format(Locale.US, "%03d", ayahNumber);
		String formatedSurahNumber = String.format(Locale.US, "%03d", surahIndex);

		StringBuilder localPath = new StringBuilder("/Sounds" + "/" + reciterName.toLowerCase() + "/" + formatedSurahNumber + "/" + formatedSurahNumber + formatedAyahNumber + ".mp3");

		
		boolean isFileExist = fileManager.isFileExists(localPath.toString());
		if(isFileExist)
		{
			dmDownloaderListener.audioItemsDownloaded(1, surahIndex, ayahNumber);
		}
		return isFileExist;
	}
}
