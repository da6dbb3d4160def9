/*
 * Runs a memorization session over the ayat of one page at a time. downloadAyatPage fetches the
 * page's audio one ayah after another, and each onCompleteDownload requests the next ayah until
 * the page is complete. playQuran starts the page's first ayah. MemorizeAya, the
 * OnCompleteAyaPlayer callback registered on the player, then repeats that ayah, moves to the next
 * ayah or page, replays from the session start in stack mode, or ends the session. Later ayat
 * start from a Timer after pauseMillis, and pause, stop and resume coordinate with a pending start
 * through dontRun, isPausedBeforePlay and pausedPath.
 */
package com.evtavia.memorization.business.engine;

import android.content.Context;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.dm.DM_IDownloadListener;
import com.evtavia.memorization.business.models.QuranAyah;
import com.evtavia.memorization.business.models.QuranBookMark;
import com.evtavia.memorization.presentation.QuranApplication;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Downloads and plays the ayat of a memorization session with play, pause,
 * resume and stop, and reports ayah and page changes through call back
 * listeners. Session preferences come from the bookmark item.
 */
public class AudioMemorizeManger implements OnAyaDownloadListener,
		OnCompleteAyaPlayer {

	private Thread thread;
	private boolean isCanceled = false;
	private volatile AudioPlayer audioplayer;
	private AudioDownloadManager audioDownloadManager;
	private OnAudioChangeListener onAudioChangeListener;

	private StringBuilder path;
	private String pausedPath;
	private Timer audioTimer;
	private volatile boolean isPausedBeforePlay = false;
	private int firstPageNumber;
	private int lastPageNumber;
	/**
	 * Index in memorizeData of the ayah now downloading; onCompleteDownload advances it.
	 */
	private int downloadIndex = 0;
	private DM_IDownloadListener dnlMngrListener;
	private int pausedAyaNumber;
	private int startSuraNum;
	private int pausedSurahNumber;
	private volatile boolean dontRun = false;
	private int endSuraNum = 1;

	// Setting preferrences
	private int startAya;
	private int lastayano;
	private int pauseSeconds;
	private int stack;
	private int memorizeRepeat;
	private ArrayList<QuranAyah> memorizeData;
	private String reciter;
	private String ayah;
	private Context _context;
	private int currentPalyingAya;
	private int currentPlaySura;
	/**
	 * Number of plays of the current ayah, counting from 1. A value of 0 makes the next
	 * MemorizeAya load the ayah at currentPalyaIndex afresh.
	 */
	private int repeat;
	private int stackPlayingAya;
	private int stackingPlaySura;
	/**
	 * Index in memorizeData of the ayah being memorized on the current page.
	 */
	private int currentPalyaIndex;
	private int stackPlayingAyaIndex;
	/**
	 * True while the stack replay walks from the session start up to the ayah being memorized. It
	 * is mirrored to QuranApplication.inStack when the replay starts or ends.
	 */
	private boolean inStack = false;
	private OnAudioPageListener audioPageListener;
	private String[] reciters;
	protected long pauseMillis;
	private QuranBookMark bookmarkItem;

	public AudioMemorizeManger(OnAudioChangeListener onAudioChangeListener,
			Context context, int pagesSessionsNo,
			ArrayList<QuranAyah> memorizeData, QuranBookMark bookmarkItem) {
		this.bookmarkItem = bookmarkItem;
		reciters = context.getResources().getStringArray(
				R.array.reciter_names_en);
		this._context = context;
		audioplayer = AudioPlayer.getSingletonAPObject(pagesSessionsNo,
				AudioMemorizeManger.this);
		audioplayer.setOnCompleteAyaPlayer(this);
		this.onAudioChangeListener = onAudioChangeListener;
		this.memorizeData = memorizeData;
		// Bookmark ayah and surah values are zero-based, and adding 1 gives the 1-based numbers
		// used in file names, so a start ayah of 0 becomes ayah 1.
		startAya = bookmarkItem.getStartAyah() + 1;
		lastayano = bookmarkItem.getEndAyah() + 1;
		startSuraNum = bookmarkItem.getStartSurah() + 1;
		endSuraNum = bookmarkItem.getEndSurah() + 1;
		// resetValues reads startAya and startSuraNum, so it has to run after they are set.
		resetValues();
		pauseSeconds = bookmarkItem.getPauseTime();
		// A pause time of 3 seconds, for example, gives 3000 ms between ayat.
		pauseMillis = TimeUnit.SECONDS.toMillis(pauseSeconds);
		stack = bookmarkItem.getAyahStack();
		// Without stacking, the per-ayah repeat count applies; with stacking, the last-ayah repeat
		// count is used instead.
		if (stack == 0)
			memorizeRepeat = bookmarkItem.getAyahRepeatCount();
		else {
			memorizeRepeat = bookmarkItem.getLastAyahRepeatCount();
			QuranApplication.inStack = inStack;
		}

	}

	public void setFirstPageNumber(int firstPage) {
		firstPageNumber = firstPage;
	}

	public void setLastPageNumber(int lastPage) {
		lastPageNumber = lastPage;
	}

	public int getLastPageNumber() {
		return lastPageNumber;
	}

	public void setDownloadManagerListener(
			DM_IDownloadListener downloadManagerListener) {
		dnlMngrListener = downloadManagerListener;
	}

	public void downloadAyatPage(ArrayList<QuranAyah> data) {

		downloadIndex = 0;
		isCanceled = false;

		// The lowercased reciter name set here also forms the playback paths in playQuran and
		// MemorizeAya, so this must run before playback.
		reciter = reciters[bookmarkItem.getReciterID()].toLowerCase();
		audioDownloadManager = new AudioDownloadManager(_context, reciter,
				dnlMngrListener, this);

		memorizeData = data;
		if (memorizeData != null) {
			FileManager.createBaseDirectories();
			// Only the first ayah is requested here; each onCompleteDownload then requests the
			// next one.
			audioDownloadManager.downloadAya(memorizeData.get(0).getAyahNumber(),
					memorizeData.get(0).getSurahNumber(), 0);
		}
	}

	public void playQuran(ArrayList<QuranAyah> data) {
		this.memorizeData = data;
		dontRun = false;
		stackPlayingAyaIndex = -1;
		int currentAya = data.get(0).getAyahNumber();
		int currentSura = data.get(0).getSurahNumber();
		// Outside a stack replay, a new page starts memorizing from its first ayah with repeat at
		// 1.
		if (!inStack) {
			currentPalyingAya = currentAya;
			currentPlaySura = currentSura;
			currentPalyaIndex = 0;
			repeat = 1;
		} else {
			stackPlayingAyaIndex = 0;
			stackPlayingAya = currentAya;
			stackingPlaySura = currentSura;
			// A page reached during a replay may already begin at the ayah being memorized, for
			// example surah 2 ayah 5 when memorizing 2:5. The replay then ends, and repeat 0 with
			// the advanced index makes the next MemorizeAya load the following ayah.
			if (stackPlayingAya >= currentPalyingAya
					&& stackingPlaySura == currentPlaySura) {
				inStack = false;
				repeat = 0;
				currentPalyaIndex++;
				QuranApplication.inStack = inStack;
			}
		}
		String surah = String.format(Locale.US, "%03d", currentSura);
		ayah = String.format(Locale.US, "%03d", currentAya);
		path = new StringBuilder(FileManager.baseLocalPath + "/Sounds/"
				+ reciter + "/" + surah + "/" + surah + ayah + ".mp3");
		// Only an ayah on the first page outside a stack replay plays at once; every other start
		// waits pauseMillis.
		if (inStack)
			playwithpause(path.toString(), currentAya, 0, currentSura);
		else if (!inStack && data.get(0).getPageNumber() == firstPageNumber) {
			onAudioChangeListener.onAyahChange(currentSura, currentAya);
			audioplayer.play(path.toString(), currentAya, 0);
		} else
			playwithpause(path.toString(), currentAya, 0, currentSura);

	}

	public void refershSettings() {
	}

	public void setInStack(boolean b) {
		inStack = b;
	}

	public void pause() {
		if (audioplayer != null) {
			if(audioplayer.isPlaying()){
				audioplayer.pause();
			}else{
				// Nothing is playing, so a delayed start may be pending: dontRun makes that timer
				// task skip playing, and isPausedBeforePlay makes resume start pausedPath instead of
				// resuming.
				dontRun = true;
				isPausedBeforePlay = true;
				stopTimer();
				if (thread != null) {
					synchronized (thread) {
						thread.notifyAll();
					}
				}
			}
		
		}
	}

	public void stop() {
		// An idle or already released player may have a delayed start pending; dontRun and
		// stopTimer keep it from playing.
		if (audioplayer == null || !audioplayer.isPlaying()) {
			dontRun = true;
			stopTimer();
		}
		if (audioplayer != null) {
			// Detaching the completion listener keeps a stopped player from calling back. With
			// audioplayer null, a pending timer task skips playing.
			audioplayer.Stop();
			audioplayer.setOnCompleteAyaPlayer(null);
			audioplayer = null;
			
		}

	}

	public void stopToReplay() {

		if (audioplayer == null || !audioplayer.isPlaying()) {
			dontRun = true;
			stopTimer();
		}
		// Cleared so that a later resume continues from the paused position instead of restarting
		// pausedPath.
		isPausedBeforePlay=false;
		if (audioplayer != null) {
		
			if (audioplayer.isPlaying()) {
				audioplayer.pause();
			}
		}

	}

	public boolean isAudioPlaying() {
		boolean isPlaying = false;
		if(audioplayer!=null)
		  isPlaying = audioplayer.isPlaying();

		return isPlaying;

	}

	public void cancelDownload() {
		if (audioDownloadManager != null) {
			audioDownloadManager.cancelDownload();
			audioDownloadManager = null;
			downloadIndex = 0;
		}
		// Once isCanceled is set, onCompleteDownload stops requesting further ayat.
		isCanceled = true;
	}

	public void setOnAudioPageListener(OnAudioPageListener listener) {
		audioPageListener = listener;
	}

	public void resume() {

		if (!isPausedBeforePlay) {
			audioplayer.resume(audioplayer.getPausedPosition());
		} else {
			// pause cancelled the delayed start, so the stored ayah is announced and played from
			// the beginning now. dontRun is cleared here because no timer task is left to clear
			// it.
			onAudioChangeListener.onAyahChange(pausedSurahNumber,
					pausedAyaNumber);
			audioplayer.play(pausedPath, pausedAyaNumber, 0);
			isPausedBeforePlay = false;
			dontRun = false;
		}
	}

	public void releaseAudioResource() {
		if (audioplayer != null)
			audioplayer.releaseResources();
	}

	// interface methods
	@Override
	public void ReadingAya(int ayaNumber) {

	}

	public int getCurrentPalyingAya() {
		return currentPalyingAya;
	}

	public void setCurrentPalyingAya(int currentPalyingAya) {
		this.currentPalyingAya = currentPalyingAya;
	}

	/**
	 * The first matching case wins. In stack mode, the replay reaching the range's last ayah ends
	 * the session; without stacking, the final repeat of the last ayah ends it. A finished page
	 * outside a replay moves to the next page; otherwise the stack or plain branch picks the next
	 * ayah. The index and mode arguments are not used.
	 */
	@Override
	public void MemorizeAya(int index, int mode) {
		if (stack == 1 && stackPlayingAya == lastayano
				&& stackingPlaySura == endSuraNum) {
			resetValues();
			audioPageListener.onAudioPagePlayCompelete(true);
		} else if (stack == 0 && repeat == memorizeRepeat
				&& currentPalyingAya == lastayano
				&& currentPlaySura == endSuraNum) {
			resetValues();
			audioPageListener.onAudioPagePlayCompelete(true);
		} else if (repeat == memorizeRepeat
				&& currentPalyaIndex > memorizeData.size() - 1 && !inStack) {
			onAudioChangeListener.onPageChange(memorizeData.get(0)
					.getPageNumber() + 1);
		} else if (stack == 1) {
			// stack mode: repeat the current ayah, then replay the ayat
			// from the first page up to it
			if (repeat < memorizeRepeat) {
				// An index past the page's last ayah means memorizing continues on the next page.
				if (currentPalyaIndex > memorizeData.size() - 1) {
					onAudioChangeListener.onPageChange(memorizeData.get(0)
							.getPageNumber() + 1);
				} else {
					repeat++;
					// The ayah is loaded only on its first play; repeats 2 and up reuse
					// currentPlaySura and currentPalyingAya.
					if (repeat == 1) {
						currentPlaySura = memorizeData.get(currentPalyaIndex)
								.getSurahNumber();
						currentPalyingAya = memorizeData.get(currentPalyaIndex)
								.getAyahNumber();
					}
					String surah = String.format(Locale.US, "%03d",
							currentPlaySura);
					ayah = String.format(Locale.US, "%03d",
							currentPalyingAya);
					path = new StringBuilder(
							FileManager.baseLocalPath + "/Sounds/"
									+ reciter + "/" + surah + "/"
									+ surah + ayah + ".mp3");
					playwithpause(path.toString(), currentPalyingAya, 0,
							currentPlaySura);

					// After the last repeat is scheduled, the stack pointers move to just before
					// the session start, so the next call begins the replay there. For example,
					// with memorizeRepeat 3 the ayah plays three times and then the replay starts.
					if (repeat == memorizeRepeat) {
						stackPlayingAya = startAya - 1;
						stackingPlaySura = startSuraNum;
						stackPlayingAyaIndex = -1;
					}
				}

			} else if (repeat == memorizeRepeat) {
				inStack = true;
				QuranApplication.inStack = inStack;
				// At the start of a replay (index -1) on a later page, the view jumps back to the
				// first page, where playQuran continues the replay from index 0.
				if (stackPlayingAyaIndex == -1
						&& firstPageNumber != memorizeData.get(0)
								.getPageNumber())
					onAudioChangeListener.onPageChange(firstPageNumber);
				else {
					stackPlayingAyaIndex++;
					if (stackPlayingAyaIndex <= memorizeData.size() - 1) {
						stackingPlaySura = memorizeData.get(
								stackPlayingAyaIndex).getSurahNumber();
						stackPlayingAya = memorizeData.get(
								stackPlayingAyaIndex).getAyahNumber();
						String surah = String.format(Locale.US, "%03d",
								stackingPlaySura);
						ayah = String.format(Locale.US, "%03d",
								stackPlayingAya);
						path = new StringBuilder(
								FileManager.baseLocalPath + "/Sounds/"
										+ reciter + "/" + surah + "/"
										+ surah + ayah + ".mp3");
						playwithpause(path.toString(), stackPlayingAya, 0,
								stackingPlaySura);
						// When the replay reaches the ayah being memorized, stacking ends. Repeat
						// 0 and the advanced index make the next call load the next ayah and play
						// it memorizeRepeat times.
						if (stackPlayingAya >= currentPalyingAya
								&& stackingPlaySura == currentPlaySura) {
							inStack = false;
							repeat = 0;
							currentPalyaIndex++;
							QuranApplication.inStack = inStack;
						}
					}

					else {
						// The replay has run past this page's ayat, so it continues on the next
						// page.
						onAudioChangeListener.onPageChange(memorizeData
								.get(0).getPageNumber() + 1);
					}

				}
			}
		} else if (stack == 0) {
			// In plain mode the same ayah plays until it reaches memorizeRepeat plays; then the
			// next index starts with repeat back at 1.
			if (repeat < memorizeRepeat) {
				repeat++;
			} else {
				currentPalyaIndex++;
				repeat = 1;
				if (currentPalyaIndex > memorizeData.size() - 1) {
					onAudioChangeListener.onPageChange(memorizeData.get(0)
							.getPageNumber() + 1);
					repeat = 1;
					return;
				}
				currentPlaySura = memorizeData.get(currentPalyaIndex)
						.getSurahNumber();
				currentPalyingAya = memorizeData.get(currentPalyaIndex)
						.getAyahNumber();
			}
			String surah = String.format(Locale.US, "%03d",
					currentPlaySura);
			ayah = String.format(Locale.US, "%03d", currentPalyingAya);
			path = new StringBuilder(FileManager.baseLocalPath
					+ "/Sounds/" + reciter + "/" + surah + "/"
					+ surah + ayah + ".mp3");
			playwithpause(path.toString(), currentPalyingAya, 0,
					currentPlaySura);
		}
	}

	private void resetValues() {

		stackPlayingAyaIndex = -1;
		stackPlayingAya = startAya - 1;
		stackingPlaySura = startSuraNum;
		currentPalyingAya = startAya;
		currentPlaySura = startSuraNum;
		repeat = 1;
	}

	private void stopTimer() {
		if (audioTimer != null) {
			// cancel ends the Timer's thread and drops its pending task; setting it to null makes
			// later calls do nothing.
			audioTimer.cancel();
			audioTimer.purge();
			audioTimer = null;
		}
	}

	/**
	 * Stores the ayah so resume can play it if paused during the delay, then starts it after
	 * pauseMillis on the Timer's own thread.
	 */
	private void playwithpause(final String path, final int ayaNumber,
			int pauseTime, final int surahNumber) {
		this.pausedPath = path;
		this.pausedAyaNumber = ayaNumber;
		pausedSurahNumber = surahNumber;
		// the previous ayah's timer has done its work; its thread ends here
		stopTimer();
		audioTimer = new Timer();
		audioTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// A dontRun set by pause or stop skips only this one play and is then cleared. The
				// player is read once, as stop may release it on another thread.
				AudioPlayer player = audioplayer;
				if (!dontRun && player != null) {
					isPausedBeforePlay = false;
					onAudioChangeListener.onAyahChange(surahNumber, ayaNumber);
					player.play(pausedPath, pausedAyaNumber, 0);
				} else {
					dontRun = false;
				}
			}
		}, pauseMillis);

	}

	@Override
	public void onCompleteDownload(int indexItem) {
		// downloadIndex advances on every completion, whatever indexItem is. With 4 ayat,
		// completions request indexes 1, 2 and 3, and the fourth makes it 4, which reports the
		// page as downloaded.
		downloadIndex++;
		if (!isCanceled) {
			if (downloadIndex > memorizeData.size() - 1) {
				audioPageListener.onAudioPageDownloadCompelete();
			} else if (memorizeData != null) {
				audioDownloadManager.downloadAya(
						memorizeData.get(downloadIndex).getAyahNumber(),
						memorizeData.get(downloadIndex).getSurahNumber(),
						downloadIndex);
			}
		}

	}

}
