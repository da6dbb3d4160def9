/*
 * Main menu screen of a Quran memorization app: it sends button taps to the surah list, bookmarks,
 * memorize screen, store page or a reciter dialog, and it runs a bulk audio download for the
 * chosen reciter. The reciter dialog reports back through onAudioDialogDismiss, which starts
 * DownloadSoundsAsyncTask, and that task builds a DownloadSoundManager with this activity as its
 * listener. The manager's callbacks (itemChanged, itemProgress, audioItemsDownloaded) advance the
 * shared counter and post view updates with runOnUiThread. cancelDownload is the single reset
 * point for counter, itemsError, the manager and the task, and a new download always cancels the
 * old one first.
 */
package com.evtavia.memorization.presentation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amr.holyquran.R;
import com.appbrain.AppBrain;
import com.evtavia.memorization.business.content.PreferenceManager;
import com.evtavia.memorization.business.db.QuranDataBase;
import com.evtavia.memorization.business.dm.DM_DownloadManager;
import com.evtavia.memorization.business.dm.DM_IDownloadListener;
import com.evtavia.memorization.business.engine.DownloadSoundManager;
import com.evtavia.memorization.business.engine.FileManager;
import com.evtavia.memorization.business.engine.MemorizeData;
import com.evtavia.memorization.presentation.dialogs.OnAudioDialogDismissListener;
import com.evtavia.memorization.presentation.dialogs.ProgressAllPagesDownloadDialog;
import com.evtavia.memorization.presentation.dialogs.RecitersDialogOrg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * This is the Class that Decides the Actions according to the User Choice, whether he will Refer to
 * the Surah Names, select a reciter to download audios, Jump to bookmarks or rate the app
 */

public class MainActivity extends AppCompatActivity implements
		View.OnClickListener, DM_IDownloadListener, OnAudioDialogDismissListener {

	private final static String TAG = "MainActivity";
	private TextView percentagetxt;
	private TextView suraName;
	private TextView ayaNumber;
	private TextView reciterNameTextView;
	private RelativeLayout progressLayout;
	private ImageButton cancelDown;
	private QuranDataBase quranDataBase;
	private SharedPreferences.Editor editor;
	/**
	 * Task that starts the reciter download; cancelDownload sets it back to null so a later
	 * request builds a fresh instance, because an AsyncTask can only be executed once.
	 */
	private DownloadSoundsAsyncTask dnlSoundTask;
	private String[] recitersNames;
	private PreferenceManager preferenceManager;
	/**
	 * Created on the background task and cancelled and cleared by cancelDownload or by the next
	 * task.
	 */
	private DownloadSoundManager downloadSoundManager;
	/**
	 * Per-surah ayah counts, indexed from surah 1 at position 0; calculatAyaNumber walks this
	 * array to turn a running total into a surah and ayah.
	 */
	int[] surah_ayat_count_arr;
	/**
	 * counter is the number of ayat reported downloaded in the current run, and itemsError is
	 * subtracted from the completion target; both go back to zero when a download starts or is
	 * cancelled.
	 */
	private int counter = 0, itemsError = 0;
	/**
	 * The app's package name is appended to this prefix to build the store page address.
	 */
	public static String rate_url = "https://play.google.com/store/apps/details?id=";
	private Button moreAppsButton, bookmarks, rateAppButton,
			selectReciterButton, suraButton, memorizeButton;
	private SharedPreferences sp;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
        // Pairs with the slide-down transition in onBackPressed, so the screen slides up on entry
        // and down on exit.
        this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        suraButton = (Button) findViewById(R.id.suraButton);
        bookmarks = (Button) findViewById(R.id.bookmarksButton);
        moreAppsButton = (Button) findViewById(R.id.moreAppsButton);
        rateAppButton = (Button) findViewById(R.id.rateAppButton);
        selectReciterButton = (Button) findViewById(R.id.selectReciterButton);
        memorizeButton = (Button) findViewById(R.id.memorizeButton);
		recitersNames = getResources().getStringArray(R.array.reciter_names);
		percentagetxt = (TextView) findViewById(R.id.percentagetxt);
		suraName = (TextView) findViewById(R.id.suaratxt);
		reciterNameTextView = (TextView)findViewById(R.id.reciterNameTextView);
		ayaNumber = (TextView) findViewById(R.id.ayanotxt);
		progressLayout = (RelativeLayout) findViewById(R.id.progress_audio);
		cancelDown = (ImageButton) findViewById(R.id.deleteicon);
		preferenceManager = PreferenceManager.getInstance();
		surah_ayat_count_arr = getResources().getIntArray(
				R.array.surah_ayat_count);
		quranDataBase = QuranDataBase.getInstance(getApplicationContext());
		sp = android.preference.PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		editor = sp.edit();

		// Download folders must exist before any page or audio is written; the no-media marker is
		// created only once.
		FileManager.createBaseDirectories();
		if (!FileManager.isNoMediaFileCreated()) {
			FileManager.createNoMediaFile();
		}

		// The offline-download prompt appears only while the MainViewDialog preference is false
		// and fewer than PAGES_COUNT pages are on disk.
		if (!preferenceManager.getBoolean(
				"MainViewDialog", false)) {
			if (FileManager.getDownloadedPagesCount() < QuranApplication.PAGES_COUNT) {
				showAlertDownloadDialog();
			}
		}
		setButtonsListeners();
		setCancelDownAudioListener();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
	}

	/**
	 * Show Alert Dialog that to inform the user that app will be used offline
	 * so it will download all the quran pages for him
	 */
	private void showAlertDownloadDialog() {
		new AlertDialog.Builder(MainActivity.this)
				.setMessage(getString(R.string.use_app_offline_message))
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Choosing Ok swaps the prompt for the dialog that downloads all pages.
						ProgressAllPagesDownloadDialog downloadDialog = new ProgressAllPagesDownloadDialog(
								MainActivity.this);
						downloadDialog.show();
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Adjusting the listener to all the buttons that the user will use
	 */
	private void setButtonsListeners() {
		suraButton.setOnClickListener(this);
		moreAppsButton.setOnClickListener(this);
		bookmarks.setOnClickListener(this);
		rateAppButton.setOnClickListener(this);
		selectReciterButton.setOnClickListener(this);
		memorizeButton.setOnClickListener(this);
	}

	/**
	 * Marks the first run in the preferences
	 * 
	 * @return whether the first run was already marked before
	 */
	private boolean isFirstTime() {
		boolean firstTime = sp.getBoolean("FT", false);
		if (!firstTime) {
			editor.putBoolean("FT", true);
			editor.commit();
		}
		return firstTime;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Specify the action in every button that is clicked by the user, and
	 * redirect him
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the view id; an id with no matching case does nothing.
		switch (v.getId()) {
		case R.id.suraButton:
			Intent suraIntent = new Intent(this, SurahActivity.class);
			suraIntent.putExtra("mode", 1);
			startActivity(suraIntent);
			break;
		case R.id.selectReciterButton:
			/* Download Audios Dialog */
			RecitersDialogOrg dialog = new RecitersDialogOrg(this, this);
			// The activity is passed as the dismiss listener, so the choice comes back in
			// onAudioDialogDismiss. The window's current attributes are copied before the dialog
			// is widened to full width with wrapped height, which keeps its other window settings.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			dialog.show();

			break;
		case R.id.bookmarksButton:
			Intent bookmarkIntent = new Intent(this, BookmarkActivity.class);
			startActivity(bookmarkIntent);
			break;

		case R.id.memorizeButton:
			// Opens the saved range's first page; the screen asks for a range on a first entry.
			Intent memorizeIntent = new Intent(this, MemorizeActivity.class);
			memorizeIntent.putExtra("PageNumber",
					MemorizeData.getFirstMemorizePageNumber(getApplicationContext()));
			memorizeIntent.putExtra("showAlert", true);
			startActivity(memorizeIntent);
			break;

		case R.id.rateAppButton:
			// Opens the store page for this package in whatever app handles ACTION_VIEW.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rate_url
					+ getPackageName())));
			break;
		}
	}

	private void setCancelDownAudioListener() {
		// Asks for confirmation first; only Yes hides the progress panel and stops the download.
		cancelDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(MainActivity.this)
						.setTitle("Cancel Download")
						.setMessage(
								"Are you sure you want to cancel downloading?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										progressLayout
												.setVisibility(View.GONE);
										cancelDownload();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The download is stopped before the activity is torn down, so callbacks no longer reach
		// its views.
		cancelDownload();
		super.onDestroy();
		// An interstitial may be shown once the activity has been destroyed.
		AppBrain.getAds().maybeShowInterstitial(this);
	}

	@Override
	public void itemChanged(DM_DownloadManager.DM_Item item) {
		// Called for each item state change; completion renames the file and updates progress, and
		// every error status aborts the whole run.
		switch (item.status()) {
		case e_COMPLETED:
			// This will store the path of the downloaded item without the extra
			// ext
			String path = item.localPath().substring(0,
					item.localPath().length() - 4);
			// This will open the downloaded item
			File ayahFrom = new File(item.localPath());
			// This will remove the extra ext
			File ayahTo = new File(path);
			// counter + 1 is the 1-based position of the ayah just finished, because counter has
			// not yet been increased for it.
			final int[] data = calculatAyaNumber(counter + 1);
			final int ayahNumber = data[1]; // setting aya number
			final String soraName = quranDataBase.getSurahNameByID(data[0]);
			// This will rename the downloaded item with the new file name that
			// is opened
			ayahFrom.renameTo(ayahTo);
			// Integer division truncates: a counter at half of QURAN_AYAT_COUNT gives 50, and
			// anything short of a full percent rounds down.
			final int percentage = (counter * 100) / QuranApplication.QURAN_AYAT_COUNT;
			final int finished = counter;

			// Views are only touched inside runOnUiThread, so this callback may run off the main
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "download all pages progress  :::: " + percentage);
					Log.d(TAG, "Counter count =========  :::: " + counter);
					percentagetxt.setText(String.format("%d", percentage)
							+ " / 100 %");
					ayaNumber.setText("Ayah  " + ayahNumber);
					suraName.setText(data[0] + "  " + soraName);
					// Items that failed are subtracted from the target so that completion can
					// still be reached when some ayat never arrive. The count is the one taken
					// before this item, which audioItemsDownloaded counts next.
					if (finished >= QuranApplication.QURAN_AYAT_COUNT - itemsError) {
						percentagetxt.setText(" 100 / 100 %");
						progressLayout.setVisibility(View.GONE);
						new AlertDialog.Builder(MainActivity.this)
								.setMessage(
										getString(R.string.download_complete_success))
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
				}
			});
			break;
		case e_NETWORK_ERROR:
		case e_CONNECTION_ERROR:
		case e_LOCAL_ERROR:
		case e_UNKNOWN_ERROR:
		case e_URL_ERROR:
		case e_REMOTE_ERROR:
			// Any error stops and resets the run before the message is shown.
			cancelDownload();
			// Show alert dialog
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(MainActivity.this)
							.setTitle("Quran Memorizer")
							.setMessage(
									getString(R.string.download_error_message))
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
					progressLayout.setVisibility(View.GONE);
				}
			});
			break;
		}
	}

	private void cancelDownload() {
		// Counters are reset before the manager and task are cancelled, and both references are
		// cleared, so no later call reuses a cancelled object.
		counter = 0;
		itemsError = 0;
		if (downloadSoundManager != null) {
			downloadSoundManager.cancelDownload();
			downloadSoundManager = null;
		}
		if (dnlSoundTask != null) {
			dnlSoundTask.cancel(true);
			dnlSoundTask = null;
		}
	}

	// returning array of 2 numbers [sora and aya]
	private int[] calculatAyaNumber(int numOfAyatDownloaded) {
		// Maps a 1-based position over the whole Quran to [surah, ayah]. Positions above 6230 go
		// to surah 114 at position minus 6230, so 6231 gives [114, 1]. Positions up to 7 stay in
		// surah 1 unchanged.
		int[] res = new int[2]; // 2 is used because we return 2 things
								// 1- Aya Surah Number
								// 2- Aya Number
		if (numOfAyatDownloaded > 6230) {
			res[0] = 114;
			res[1] = numOfAyatDownloaded
					- 6230;
		} else if (numOfAyatDownloaded > 7) {
			// At step i the value counts from the start of surah i + 1. If the part left after
			// surah i + 1 fits in surah i + 2, that is the answer; otherwise surah i + 1 is
			// subtracted and the loop goes on. With counts {a, b, ...}, the value a + 1 returns
			// [2, 1].
			for (int i = 0; i < surah_ayat_count_arr.length; i++) {
				if ((numOfAyatDownloaded - surah_ayat_count_arr[i]) <= surah_ayat_count_arr[i + 1]) {
					res[0] = i + 2;
					res[1] = numOfAyatDownloaded - surah_ayat_count_arr[i];
					return res;
				} else {
					numOfAyatDownloaded -= surah_ayat_count_arr[i];
				}
			}
		} else {
			res[0] = 1;
			res[1] = numOfAyatDownloaded;
		}
		// A value that matches no surah in the loop comes back as {0, 0}.
		return res;
	}

	@Override
	public void showProgressBar() {
	}

	/*
	 * If the network is not available this will show a message to the user
	 */
	@Override
	public void onNetworkError() {
		// Ends the run and resets it, then hides the progress panel and shows a toast on the main
		// thread.
		cancelDownload();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressLayout.setVisibility(View.GONE);
				Toast.makeText(
						MainActivity.this,
						getString(R.string.please_check_your_network_connection),
						Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void enterIdleState() {
	}

	@Override
	public void itemDownloaded(int itemsCount) {
	}

	@Override
	public void itemProgress(DM_DownloadManager.DM_Item item) {
		// Shows which surah and ayah is downloading now, counter + 1 being the next one not yet
		// finished.
		final int[] data = calculatAyaNumber(counter + 1);
		final int ayahNumber = data[1]; // setting aya number
		final String soraName = quranDataBase.getSurahNameByID(data[0]);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ayaNumber.setText("Ayah  " + ayahNumber);
				suraName.setText(data[0] + "  " + soraName);
			}
		});
	}

	@Override
	public FileOutputStream getFileOutputStream(String path)
			throws FileNotFoundException {
		// On FileNotFoundException the exception is swallowed and null is returned, so callers
		// receive null rather than an exception.
		File file = new File(path);
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
		}
		return stream;
	}

	class DownloadSoundsAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// A null reciter name makes the task do nothing. Otherwise any earlier manager is
			// cancelled, a new one is built for this reciter with the activity as its listener,
			// and the counters are zeroed before getAllSounds runs on this background thread.
			if (params[0] != null) {
				if (downloadSoundManager != null) {
					downloadSoundManager.cancelDownload();
					downloadSoundManager = null;
				}
				downloadSoundManager = new DownloadSoundManager(getApplicationContext(), MainActivity.this, params[0]);
				downloadSoundManager.setReciterName(params[0]);
				counter = 0;
				itemsError = 0;
				downloadSoundManager.getAllSounds();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	@Override
	public void audioItemsDownloaded(int itemsCount, int surahNumber,
			int ayahNumber) {
		// counter moves forward by the batch size reported, and the display then shows position
		// counter + 1.
		counter += itemsCount;
		final int[] data = calculatAyaNumber(counter + 1);
		final int ayaNum = data[1]; // setting aya number
		final String soraName = quranDataBase.getSurahNameByID(data[0]);
		final int percentage = (counter * 100) / QuranApplication.QURAN_AYAT_COUNT;
		final int finished = counter;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "download all audios progress  :::: " + percentage);
				Log.d(TAG, "Counter count =========  :::: " + counter);
				ayaNumber.setText("Ayah  " + ayaNum);
				suraName.setText(data[0] + "  " + soraName);
				percentagetxt.setText(percentage + " / 100 %");
				// Completion here compares against the full ayah count, without the itemsError
				// allowance used in itemChanged.
				if (finished >= QuranApplication.QURAN_AYAT_COUNT) {
					percentagetxt.setText(" 100 / 100 %");
					progressLayout.setVisibility(View.GONE);
					new AlertDialog.Builder(MainActivity.this)
							.setMessage(
									getString(R.string.download_complete_success))
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
			}
		});

	}

	@Override
	public void onAudioDialogDismiss(int operation, String reciterName,
			int position) {
		// Operation 0 asks for a download of reciterName and operation 1 for deleting its files;
		// any other value is ignored.
		if (operation == 0) {
			// A reciter with all the ayat on disk is not downloaded again.
			if (FileManager.getReciterDownloadedAyat(reciterName) >= QuranApplication.QURAN_AYAT_COUNT) {
				Toast.makeText(getApplicationContext(),
						"All Quran Sounds have been downloaded for this reciter", Toast.LENGTH_LONG).show();
			} else {
				// An active download is cancelled and cleared, so a new task is created below.
				if (dnlSoundTask != null) {
					cancelDownload();
				}
				// The leave notice appears unless the user picked "Don't show Again", which stores
				// leave_dialog as true.
				if (!preferenceManager.getBoolean(
						"leave_dialog", false)) {
					new AlertDialog.Builder(MainActivity.this)
							.setMessage(R.string.leave_message)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setNegativeButton("Don't show Again",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											preferenceManager
													.putBoolean(
															"leave_dialog",
															true);
										}
									}).show();
				}
				// The RUNNING check keeps the task from executing a second time.
				if (dnlSoundTask == null) {
					dnlSoundTask = new DownloadSoundsAsyncTask();
				}
				if(!dnlSoundTask.getStatus().equals(AsyncTask.Status.RUNNING)){
					dnlSoundTask.execute(reciterName);
					// position indexes the reciter_names array for the label shown on the progress
					// panel.
					reciterNameTextView.setText(recitersNames[position]);
					progressLayout.setVisibility(View.VISIBLE);
				}
			}
		} else if (operation == 1) { // user want
										// to delete
										// audio
										// file
			DeleteFilesAsyncTask deleteAudiosFileTask = new DeleteFilesAsyncTask();
			// Deletion runs on its own task, separate from the download state, so counters and the
			// manager are left as they are.
			deleteAudiosFileTask.execute(reciterName);
		}
	}

	class DeleteFilesAsyncTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// Removes the reciter's audio folder off the main thread.
			FileManager.deleteReciterDirectory(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after the deletion returns, so the toast can be shown
			// directly.
			Toast.makeText(getApplicationContext(),
					"Files deleted successfully", Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}
	}
}
