/*
 * Runs the Quran memorization screen: it shows one mushaf page image, highlights the ayahs chosen
 * for memorizing, downloads their audio and plays it, moving page by page through the range. Page
 * data arrives through QuranPageDownloader callbacks (onPageDownloadComplete), and audio download
 * and playback run through AudioMemorizeManger, which reports back through the listener methods
 * here. The MultimediaButton state drives the flow: DOWNLOAD starts the audio download, download
 * completion switches to PAUSE and starts playback, and playback completion switches to NEW so a
 * tap restarts from the first memorize page. Shared fields such as currentPageNumber,
 * memorizeData, bookMarkItem, counter and itemsError are written by both the callbacks and the UI
 * thread. Telephony call states pause and resume whichever player is active.
 */
package com.evtavia.memorization.presentation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.Constants;
import com.evtavia.memorization.business.content.PreferenceManager;
import com.evtavia.memorization.business.db.QuranDataBase;
import com.evtavia.memorization.business.dm.DM_DownloadManager.DM_Item;
import com.evtavia.memorization.business.dm.DM_IDownloadListener;
import com.evtavia.memorization.business.engine.AudioMemorizeManger;
import com.evtavia.memorization.business.engine.MemorizeData;
import com.evtavia.memorization.business.engine.MemorizeSettings;
import com.evtavia.memorization.business.engine.OnAudioChangeListener;
import com.evtavia.memorization.business.engine.OnAudioPageListener;
import com.evtavia.memorization.business.engine.OnDownloadPageListener;
import com.evtavia.memorization.business.engine.OnLongPressAyahMemorizeListener;
import com.evtavia.memorization.business.engine.PlayAyahMemorizeManager;
import com.evtavia.memorization.business.engine.QuranPageDownloader;
import com.evtavia.memorization.business.models.QuranAyah;
import com.evtavia.memorization.business.models.QuranBookMark;
import com.evtavia.memorization.business.models.QuranBookMark.BookMarkType;
import com.evtavia.memorization.business.models.QuranLine;
import com.evtavia.memorization.business.models.QuranPage;
import com.evtavia.memorization.presentation.component.MultimediaButton;
import com.evtavia.memorization.presentation.component.MultimediaButton.MultimediaButtonState;
import com.evtavia.memorization.presentation.component.QuranImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Suppresses the lint check for the partial wake lock that initUI acquires and onDestroy releases.
 */
@SuppressLint("Wakelock")
public class MemorizeActivity extends Activity implements
		OnAudioPageListener, OnAudioChangeListener, DM_IDownloadListener,
		OnDownloadPageListener, OnLongPressAyahMemorizeListener {

	private final static String TAG = "Memorize Activity";
	/**
	 * One-based page number; it indexes surahNameArray as currentPageNumber - 1 and is mirrored
	 * into Constants.CURRENT_PAGE_NUMBER.
	 */
	private int currentPageNumber;
	/**
	 * Passed unchanged to the AudioMemorizeManger constructor; nothing here assigns it another
	 * value.
	 */
	private int mode = 0;
	private TextView percentageTxt;
	private TextView suraName;
	private TextView ayaNumber;
	private TextView reciterNameTextView;
	private ProgressBar progressBar;
	private ProgressBar waitProgressBar;
	private ImageButton canceldown;
	/**
	 * Set only when the settings button paused playback, so that a cancelled settings screen
	 * resumes it in onActivityResult.
	 */
	private boolean inPauseState;
	private TextView pageNumberTextView;

	private AlertDialog alertDialog;
	private RelativeLayout progressLayout;
	private RelativeLayout playLayout;
	private RelativeLayout bookMarkLayout;
	private RelativeLayout QuranFraneLayout;

	private ImageButton bookmarkImageButton;
	private ImageButton settingImageButton;

	private MultimediaButton mediaButton;

	private PowerManager.WakeLock wakeLock;

	private TextView connectionErrorTextView;

	/**
	 * number of downloaded items
	 */
	private int counter = 0;
	/**
	 * Count of items that failed to download; progress counts as finished once counter reaches
	 * memorizeData.size() - itemsError.
	 */
	private int itemsError = 0;

	private Typeface typeFace;

	private TextView suraHeaderNameTextView;

	private TextView juzHeaderNameTextView;
	private PreferenceManager preferenceManager;

	private String[] surahNameArray;

	private String[] juzNameArray;

	private Toast toast;

	private QuranImageView quranImageView;
	private QuranDataBase qData;

	private MemorizeSettings settings;
	/**
	 * Task that registers the call-state listener and runs playQuran; onAudioPageDownloadCompelete
	 * replaces any earlier one.
	 */
	private playAudio playAudioTask;
	/**
	 * Task that runs downloadAyatPage in the background; it is cancelled and replaced each time a
	 * new download starts.
	 */
	protected PlayAudioAsync playAudioAsync;
	private AudioMemorizeManger memorizeAudioManger;
	private QuranPageDownloader quranPageDownloader;
	/**
	 * False from onPageChange until onPageDownloadComplete finishes on the UI thread; single taps
	 * are ignored while it is false.
	 */
	private boolean isPageLoaded = false;
	/**
	 * Array copy of memorizeData handed to QuranImageView for highlighting the memorize ayahs on
	 * the current page.
	 */
	private QuranAyah[] memorizeHighlightedAyahs;
	private QuranPage page;
	private ArrayList<QuranAyah> memorizeData;

	private String surahName;
	private QuranBookMark bookMarkItem;

	/**
	 * True when the intent extra "removeSettings" is set; the screen then takes its range and
	 * reciter from the passed bookmark and hides the settings button.
	 */
	private boolean fromBookmark = false;
	
	/**
	 * Bounds of the memorize range, used by onLongPress to allow only ayahs from startAyah to
	 * lastAyah inclusive.
	 */
	private QuranAyah lastAyah,startAyah;

	private PlayAyahMemorizeManager playAyahManager;
	/**
	 * Becomes true only after the whole memorize playback completes, and false again when NEW
	 * restarts it; long presses play single ayahs only while it is true.
	 */
	private boolean canPlayAyahOnLongPress= false;
	/**
	 * At most one of these two flags is true; they record which player a phone call paused so the
	 * idle state resumes only that one.
	 */
	private boolean isMemorizeManagerPaused= false;
	private boolean isPlayAyahPaused= false;
	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView, so these window calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memorize_activity);

		Bundle extras = getIntent().getExtras();

		typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Quraan_Othmani.ttf");

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		preferenceManager = PreferenceManager.getInstance();
		surahNameArray = getResources().getStringArray(
				R.array.pages_surah_name);
		juzNameArray = getResources().getStringArray(R.array.juz_header_names);
		recitersNames = getResources().getStringArray(R.array.reciter_names);

		// toast to provide message on the screen for user
		toast = Toast.makeText(getApplicationContext(), "",
				Toast.LENGTH_LONG);

		// Extras are read before initUI because initUI branches on fromBookmark and bookMarkItem
		// to choose where the range and reciter come from.
		if (extras != null) {
			 currentPageNumber = extras.getInt(
					"PageNumber");
			
			// Publishes the starting page in the global Constants before any download starts.
			Constants.CURRENT_PAGE_NUMBER=currentPageNumber;
			Constants.NEXT_PAGE=currentPageNumber;
			Constants.isReadingMode=false;
			 fromBookmark = extras.getBoolean("removeSettings", false);
			 if(fromBookmark){
				 bookMarkItem= (QuranBookMark) extras.getSerializable("bookmarkItem");
			 }
			boolean isShowAlert = extras.getBoolean("showAlert", false);
			// The start dialog appears only when the caller asks for it and the user has not
			// chosen "Don't show again".
			if (isShowAlert && !preferenceManager.getBoolean("StartMemorizeDialog",false)) {
				showAlertSettingsDialog();
			}
		}

		Log.d(TAG, "Current page Number is : " + currentPageNumber);
		qData = QuranDataBase.getInstance(getApplicationContext());
		// initUI fills memorizeData and, when not opened from a bookmark, builds bookMarkItem from
		// settings; both must exist before the audio manager below is constructed with them.
		initUI();
		quranPageDownloader = new QuranPageDownloader(
				getApplicationContext(), this);
		quranPageDownloader.getQuranPage(currentPageNumber);
		
		 // The manager receives the memorize ayahs and bookmark, and its first and last page
		 // numbers bound the page-by-page playback.
		 memorizeAudioManger = new AudioMemorizeManger(this,getApplicationContext(), mode,	memorizeData,bookMarkItem);
		 
		memorizeAudioManger.setOnAudioPageListener(this);
		
		memorizeAudioManger.setFirstPageNumber(MemorizeData.getFirstMemorizePageNumber(getApplicationContext(),bookMarkItem));			
		memorizeAudioManger.setLastPageNumber(MemorizeData.getLastMemorizePageNumber(getApplicationContext(),bookMarkItem));
		
		memorizeAudioManger.setDownloadManagerListener(this);
		setPlayListener();
		setCancelDownListener();
		setImageViewListeners();
		
		// Range bounds are computed once here and reused by every long-press check.
		lastAyah= MemorizeData.getLastAyahInMemorize(getApplicationContext(),bookMarkItem);
		startAyah= MemorizeData.getFirstAyahInMemorize(getApplicationContext(),bookMarkItem);
		
	}

	
	
	/**
	 * Shows the reminder to pick a range in settings; "Don't show again" stores
	 * StartMemorizeDialog = true, which onCreate checks before showing it next time.
	 */
	private void showAlertSettingsDialog(){
		
		new AlertDialog.Builder(this)
		.setTitle("Quran Memorizer")
		.setMessage("Please select Surah / Ayah(s) to be memorized from Settings Menu")
		.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		})
		.setNegativeButton("Don't show again",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				preferenceManager.putBoolean("StartMemorizeDialog",true);
				dialog.dismiss();
			}
		})
		.show();
	}
	
	
	/**
	 * Routes every touch on the page image through a GestureDetector backed by
	 * PageGestureDetector, which handles taps and long presses.
	 */
	private void setImageViewListeners() {
		final GestureDetector gestureDetector = new GestureDetector(new PageGestureDetector());

		// Gesture detection
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		quranImageView.setOnTouchListener(gestureListener);
		quranImageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true marks the view's long click as handled.
				return true;
			}

		});

	}

	/**
	 * Lazily loads the page from the database on first call and caches it; getQuranCurrentPage, by
	 * contrast, returns the field as it stands, possibly null.
	 */
	public QuranPage getCurrentQuranPage() {
		if (page == null) {
			page = qData.getQuranPage(currentPageNumber);
		}
		return page;
	}

	/**
	 * Binds views, then loads the memorize ayahs for the current page from either settings or the
	 * bookmark, shows the reciter name, acquires a partial wake lock and attaches the settings and
	 * bookmark button listeners.
	 */
	private void initUI() {

		QuranFraneLayout = (RelativeLayout) findViewById(R.id.quranFramelayout);
		percentageTxt = (TextView) findViewById(R.id.percentagetxt);
		suraName = (TextView) findViewById(R.id.suaratxt);
		ayaNumber = (TextView) findViewById(R.id.ayanotxt);
		reciterNameTextView=(TextView) findViewById(R.id.reciterNameTextView);
		progressLayout = (RelativeLayout) findViewById(R.id.progress_audio);

		playLayout = (RelativeLayout) findViewById(R.id.player);

		progressBar = (ProgressBar) findViewById(R.id.audio_progress);
		waitProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);

		canceldown = (ImageButton) findViewById(R.id.deleteicon);
		pageNumberTextView = (TextView) findViewById(R.id.pageNumberTextView);
		quranImageView = (QuranImageView) findViewById(R.id.quranImageView);
		connectionErrorTextView = (TextView) findViewById(R.id.connectionErrorTextView);
		progressBar.setPadding(10, 0, 10, 0);
		mediaButton = (MultimediaButton) findViewById(R.id.mediaButton);
		// The button starts disabled in DOWNLOAD state and is enabled only once
		// onPageDownloadComplete has shown the page.
		mediaButton.setState(MultimediaButtonState.DOWNLOAD);
		mediaButton.setEnabled(false);
		bookMarkLayout = (RelativeLayout) findViewById(R.id.bookmarkLayout);
		bookmarkImageButton = (ImageButton) findViewById(R.id.bookmarkImageButton);
		settingImageButton = (ImageButton) findViewById(R.id.settingImageButton);

		suraHeaderNameTextView = (TextView) findViewById(R.id.surahHeaderNameTextView);
		juzHeaderNameTextView = (TextView) findViewById(R.id.juzHeaderNameTextView);

		if (typeFace != null) {
			suraHeaderNameTextView.setTypeface(typeFace);
			juzHeaderNameTextView.setTypeface(typeFace);
		}

		if(!fromBookmark){
			
			settings = MemorizeSettings.getInstance(getApplicationContext());
			memorizeData = MemorizeData.getMemorizeAyahs(
					getApplicationContext(), currentPageNumber);
			// The reciter ID indexes the reciter_names array directly, so it must lie within that
			// array's bounds.
			reciterNameTextView.setText(recitersNames[settings.getReciterID()]);
			settingImageButton.setVisibility(View.VISIBLE);
			// The stored start surah is offset by one before the name lookup.
			surahName=qData.getSurahNameByID(settings.getStartSura()+1);
			// Without a bookmark, a bookmark item is built from the current settings so the
			// bookmark button and MemorizeData calls have an item to work with.
			bookMarkItem=
					getBookMarkItemFromSettings();
		}else{
			memorizeData = MemorizeData.getMemorizeAyahs(
					getApplicationContext(), currentPageNumber,bookMarkItem);
			reciterNameTextView.setText(recitersNames[bookMarkItem.getReciterID()]);
			settingImageButton.setVisibility(View.GONE);
		}
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"MyWakelockTag");

		// Held until onDestroy releases it.
		wakeLock.acquire();
		setMemorizeButtonsListeners();
		setBookMarkButtonListeners();
	}

	public QuranPage getQuranCurrentPage() {
		return page;
	}

	public ArrayList<QuranAyah> getMemorizeData() {
		return memorizeData;
	}

	

	/**
	 * Builds the page file path with a three-digit page number, so page 7 reads page007.png under
	 * /Amr/PagesAndroid/ on external storage. It tries decodeFile first and, if that yields null,
	 * decodes the path directly with the same screen-based sampling.
	 */
	private Bitmap getBitmap(int currentPageNumber) {

		String pageNum = String.format(Locale.US, "%03d", currentPageNumber);

		String url = new StringBuilder(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/Amr/PagesAndroid/page" + pageNum + ".png").toString();

		File pageFile = new File(url);
		Bitmap pageBitmap = decodeFile(pageFile);
		if (pageBitmap == null) {
			final BitmapFactory.Options options = new BitmapFactory.Options();

			// Calculate inSampleSize
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(url, options);
			options.inSampleSize = calculateInSampleSize(options,
					Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT);
			options.inJustDecodeBounds = false;

			pageBitmap = BitmapFactory.decodeFile(url, options);

		}
		return pageBitmap;
	}

	// decodes image and scales it to reduce memory consumption
	private Bitmap decodeFile(File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();

			o.inJustDecodeBounds = true;
			FileInputStream stream = new FileInputStream(f);
			BitmapFactory.decodeStream(stream, null, o);
			stream.close();

			o.inSampleSize = calculateInSampleSize(o, Constants.SCREEN_WIDTH,
					Constants.SCREEN_HEIGHT);

			o.inJustDecodeBounds = false;

			stream = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o);
			stream.close();
			return bitmap;
		} catch (IOException fe) {
		}
		return null;
	}

	/**
	 * Chooses the smaller of the rounded height and width ratios, so the decoded image stays at
	 * least about the requested size in one dimension. Example: a 1200x3000 image with a 600x1000
	 * screen gives heightRatio 3 and widthRatio 2, so 2 is used; an image no larger than the
	 * screen keeps 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			Log.d("ImageLoader", "In Sample Size decode Image id : "
					+ inSampleSize);
		}
		return inSampleSize;
	}
	
	private void setMemorizeButtonsListeners() {
		// Opening settings pauses playback if it is running and records that in inPauseState;
		// request code 1 is matched in onActivityResult.
		settingImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MultimediaButtonState buttonState = mediaButton.getState();
				inPauseState = false;
				if (buttonState == MultimediaButtonState.PAUSE) {
					memorizeAudioManger.pause();
					inPauseState = true;
					mediaButton
							.setState(MultimediaButtonState.PLAY);

				}

				Intent intent = new Intent(MemorizeActivity.this,
						SettingsActivity.class);
				intent.putExtra("isFirst", false);
				startActivityForResult(intent, 1);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					freeResources();
					int pageNumber = data.getIntExtra("PageNumber",
							currentPageNumber);
					currentPageNumber=pageNumber;
					Intent i = new Intent(getApplicationContext(),
							MemorizeActivity.class);
					i.putExtra("PageNumber", pageNumber);
					i.putExtra("showAlert", false);
					finish();
					startActivity(i);
					
				}
			} else if (resultCode == RESULT_CANCELED) {
				if (inPauseState) {
					memorizeAudioManger.resume();
					mediaButton
							.setState(MultimediaButtonState.PAUSE);

				}
			}
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Releases the wake lock taken in initUI before tearing down the players.
		if (wakeLock != null)
			wakeLock.release();
		freeResources();
		super.onDestroy();
	}
	/**
	 * Detaches the manager's listeners before cancelling and stopping it, so no further callbacks
	 * reach this activity. Each field is nulled after it is stopped, so a second call, such as
	 * onDestroy after onBackPressed, skips the work already done. The call-state listener is
	 * unregistered every time.
	 */
	private void freeResources() {
		if (memorizeAudioManger != null) {
			memorizeAudioManger.setOnAudioPageListener(null);
			memorizeAudioManger.setDownloadManagerListener(null);
			memorizeAudioManger.cancelDownload();
			memorizeAudioManger.stop();
			memorizeAudioManger = null;
		}
		if (playAudioAsync != null) {
			playAudioAsync.cancel(true);
			playAudioAsync = null;
		}

		if (playAudioTask != null) {
			playAudioTask.cancel(true);
			playAudioTask = null;
		}

		if (quranPageDownloader != null) {
			quranPageDownloader.cancelDownload();
			quranPageDownloader = null;
		}

		if(playAyahManager!=null){
			playAyahManager.StopPlayAudio();
			playAyahManager= null;
		}
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		
	}

	/**
	 * After confirmation, clears the progress display and the counters, cancels the audio download
	 * and returns the button to DOWNLOAD so the user can start again.
	 */
	private void setCancelDownListener() {
		canceldown.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				alertDialog = new AlertDialog.Builder(MemorizeActivity.this)
						.setTitle("Cancel Download")
						.setMessage(
								"Are you sure you want to cancel downloading?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										ayaNumber.setText(""
												+ getResources().getString(
														R.string.aya));
										suraName.setText("");
										percentageTxt.setText("");
										counter = 0;
										itemsError = 0;
										progressBar.setProgress(0);
										memorizeAudioManger.cancelDownload();
										progressLayout
												.setVisibility(RelativeLayout.GONE);
										mediaButton
												.setState(MultimediaButtonState.DOWNLOAD);
										playLayout
												.setVisibility(RelativeLayout.GONE);
										bookMarkLayout
												.setVisibility(RelativeLayout.GONE);
										Log.i("canccccccccccccccccccccccel download",
												"cancel download");

									}

								}).setNegativeButton("No",

								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}

		});
	}

	/**
	 * Toggles the bookmark for bookMarkItem: an existing one is deleted by ID, otherwise a new one
	 * is inserted, where -1 from insertBookMark means failure. The icon and a toast report the
	 * result.
	 */
	private void setBookMarkButtonListeners() {
		bookmarkImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bookmark ID comes from the stored bookmark when the screen was opened from
				// one, and from a lookup of the session's kept item otherwise.
				if (qData != null) {

					boolean isBookMarked = qData
							.isPageBookMarked(bookMarkItem);
					int bookmarkID;
					if (fromBookmark) {
						bookmarkID = bookMarkItem.getMarkId();
					} else {
						bookmarkID = qData.getBookMarkID(
								bookMarkItem);
					}

					if (isBookMarked) {
						boolean isDeleted = qData
								.deleteBookMarkByID(bookmarkID);
						if (isDeleted) {
							bookmarkImageButton
									.setImageResource(R.drawable.bookmarksicon);
							toast.setText("Bookmark removed successfully");
							toast.show();
						} else {
							toast.setText("Can not remove book mark");
							toast.show();
						}
					} else {

						if (qData.insertBookMark(bookMarkItem) != -1) {
							bookmarkImageButton
									.setImageResource(R.drawable.bookmarkselectedicon);
							toast.setText("Bookmark added successfully");
							toast.show();
						} else {
							toast.setText("Can not add bookmark");
							toast.show();
						}
					}
				}
			}
		});
	}

	/**
	 * Copies the current MemorizeSettings into a new MEMORIZE bookmark for the current page and
	 * surahName.
	 */
	private QuranBookMark getBookMarkItemFromSettings() {
		QuranBookMark bookMarkItem = new QuranBookMark();
		bookMarkItem.setStartSurah(settings.getStartSura());
		bookMarkItem.setSurahName(surahName);
		bookMarkItem.setPageno(currentPageNumber);
		if (settings != null) {
			
			bookMarkItem.setAyahRepeatCount(settings.getAyahRepeateNum());
			bookMarkItem.setAyahStack(settings.getAyahStack());
			bookMarkItem.setEndAyah(settings.getEndAyah());
			bookMarkItem.setEndSurah(settings.getEndSura());
			bookMarkItem.setLastAyahRepeatCount(settings.getLastAyahRepeate());
			bookMarkItem.setPauseTime(settings.getPauseTime());
			bookMarkItem.setReciterID(settings.getReciterID());
			bookMarkItem.setStartAyah(settings.getStartAyah());
			bookMarkItem.setBookmarkType(BookMarkType.MEMORIZE);
		}
		return bookMarkItem;
	}

	/**
	 * Shows the selected or plain bookmark icon according to whether bookMarkItem is already
	 * stored.
	 */
	private void setBookMarkButtonDrawable() {

		if (qData != null) {
			if (qData.isPageBookMarked(bookMarkItem)) {
				bookmarkImageButton
						.setImageResource(R.drawable.bookmarkselectedicon);
			} else {
				bookmarkImageButton.setImageResource(R.drawable.bookmarksicon);
			}
		}
	}

	private void setPlayListener() {
		mediaButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clickMultimediaButton();
			}

		});
	}

	/**
	 * Stops any single-ayah playback first, then acts on the button state. PAUSE pauses and shows
	 * PLAY; PLAY resumes, shows PAUSE and hides the overlays. DOWNLOAD starts a fresh
	 * PlayAudioAsync after cancelling any old one. NEW, set after the whole range has played,
	 * disables long-press play and reloads the first memorize page; because the state is now
	 * PAUSE, onPageDownloadComplete starts the download again. DOWNLOAD_PROGRESS ignores the
	 * click.
	 */
	private void clickMultimediaButton() {
		if(playAyahManager!=null){
			playAyahManager.StopPlayAudio(); 
		}
		
		MultimediaButtonState buttonState = mediaButton.getState();
		if (buttonState == MultimediaButtonState.PAUSE) {
			memorizeAudioManger.pause();
			mediaButton.setState(MultimediaButtonState.PLAY);

		} else if (buttonState == MultimediaButtonState.PLAY) {
			memorizeAudioManger.resume();
			mediaButton
					.setState(MultimediaButtonState.PAUSE);

			showAudioOverLays(false);
			showBookmarkOverlay(false);

		} else if (buttonState == MultimediaButtonState.DOWNLOAD) {
			mediaButton
					.setState(MultimediaButtonState.DOWNLOAD_PROGRESS);
			if (playAudioAsync != null) {
				playAudioAsync.cancel(true);
				playAudioAsync = null;
			}

			showAudioOverLays(false);
			showBookmarkOverlay(false);
			playAudioAsync = new PlayAudioAsync();
			playAudioAsync.execute();
		} else if(buttonState==MultimediaButtonState.NEW){
			canPlayAyahOnLongPress= false;
			mediaButton
			.setState(MultimediaButtonState.PAUSE);
			onPageChange(MemorizeData.getFirstMemorizePageNumber(getApplicationContext(),bookMarkItem));

		}else if (buttonState == MultimediaButtonState.DOWNLOAD_PROGRESS) {

		}
	}

	

	public void showAudioOverLays(boolean show) {
		if (show) {
			playLayout.setVisibility(RelativeLayout.VISIBLE);
		} else {
			playLayout.setVisibility(RelativeLayout.GONE);
		}
	}
	
	public boolean isAudioOverLayShown(){
		return playLayout.isShown();
	}

	/**
	 * Toggles the bookmark overlay, unlike the boolean overload below, which sets it.
	 */
	public void showBookmarkOverlay() {
		if (!bookMarkLayout.isShown()) {
			bookMarkLayout.setVisibility(RelativeLayout.VISIBLE);
		} else {
			bookMarkLayout.setVisibility(RelativeLayout.GONE);
		}
	}
	public void showBookmarkOverlay(boolean show) {
		if(show){
			bookMarkLayout.setVisibility(RelativeLayout.VISIBLE);
		}else{
			bookMarkLayout.setVisibility(RelativeLayout.GONE);
		}
	}

	public void getPageInfo() {
	}

	@Override
	public void onAudioPageDownloadCompelete() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		Log.i("donnnnnn", "donnnne");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressLayout.setVisibility(RelativeLayout.GONE);
				playLayout.setVisibility(RelativeLayout.GONE);
				bookMarkLayout.setVisibility(RelativeLayout.GONE);
				mediaButton.setState(MultimediaButtonState.PAUSE);
			}
		});

		if (playAudioTask != null) {
			playAudioTask.cancel(true);
			playAudioTask = null;
		}
		
		
		
		playAudioTask = new playAudio();
		playAudioTask.execute("play");
	}

	@Override
	public void onAudioPagePlayCompelete(boolean next) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				showBookmarkOverlay(true);
				showAudioOverLays(true);
				mediaButton.setState(MultimediaButtonState.NEW);
				canPlayAyahOnLongPress= true;
				if(!preferenceManager.getBoolean("EndMemorizeDialog",false)){
					new AlertDialog.Builder(MemorizeActivity.this)
					.setMessage(getString(R.string.memorize_finish_message))
					.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
							canPlayAyahOnLongPress= true;
						}
					})
					.setNegativeButton("Don't show again",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							preferenceManager.putBoolean("EndMemorizeDialog",true);
							dialog.dismiss();
						}
					})
					.show();
				}
			}
		});
	}

	@Override
	public void onAyahChange(int surahNumber,int ayaNumber) {
		final QuranAyah ayah= getQurahAyah(surahNumber, ayaNumber);
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				quranImageView.highlightAyah(ayah,false);
			}
		});
		
	}

	/**
	 * Linear search of the loaded page's ayahs for a matching surah and ayah number, returning the
	 * first match.
	 */
	private QuranAyah getQurahAyah(int surahNumber, int ayahNumber) {
		if (page != null ) {
			QuranAyah ayah = null;
			for (int i = 0; i < page.getAyahs().size(); i++) {
				QuranAyah currentAyah = page.getAyahs().get(i);
				if (currentAyah.getSurahNumber() == surahNumber
						&& currentAyah.getAyahNumber() == ayahNumber) {
					ayah= currentAyah;
					return ayah;
				}
			}

			return ayah;
		} else {
			Log.d(TAG, "(HHHHHHHHHHH) page data is NULL");
			return null;
		}
	}

	@Override
	public void onBackPressed() {
		Log.d("CDA", "onBackPressed Called");
		try {
			freeResources();
			super.onBackPressed();
		} catch (Exception e) {
			Log.d("exception back pressed", e + "");
		}
	}

	@Override
	public void onPageChange(int pageNumber) {
		isPageLoaded = false;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mediaButton.setEnabled(false);
				waitProgressBar.setVisibility(RelativeLayout.VISIBLE);
				quranImageView.unHighlightAyah();
				quranImageView
						.setImageBitmap(null);
			}
		});
		Constants.CURRENT_PAGE_NUMBER = pageNumber;
		currentPageNumber = pageNumber;
		memorizeData = MemorizeData.getMemorizeAyahs(getApplicationContext(),
				pageNumber,bookMarkItem);
		counter = 0;
		itemsError = 0;
		if (quranPageDownloader == null) {
			quranPageDownloader = new QuranPageDownloader(
					getApplicationContext(), this);
		}
		quranPageDownloader.getQuranPage(currentPageNumber);
	}
	
	/**
	 * Pages 1 and 2 hide the surah, juz and page-number headers; all later pages show them.
	 */
	private void showTextOverLays(){
		if (currentPageNumber < 3) {
			suraHeaderNameTextView
					.setVisibility(RelativeLayout.GONE);
			juzHeaderNameTextView.setVisibility(RelativeLayout.GONE);
			pageNumberTextView.setVisibility(RelativeLayout.GONE);
		} else {
			suraHeaderNameTextView
					.setVisibility(RelativeLayout.VISIBLE);
			juzHeaderNameTextView.setVisibility(RelativeLayout.VISIBLE);
			pageNumberTextView.setVisibility(RelativeLayout.VISIBLE);
		}
	}

	@Override
	public void onAudioPageDownloadError(String error) {
		Handler refresh = new Handler(Looper.getMainLooper());
		refresh.post(new Runnable() {
			public void run() {
				progressLayout.setVisibility(RelativeLayout.GONE);
				mediaButton.setState(MultimediaButtonState.DOWNLOAD);
				playLayout.setVisibility(RelativeLayout.GONE);
				bookMarkLayout.setVisibility(RelativeLayout.GONE);
				toast.setText(getString(R.string.please_check_your_network_connection));
				toast.show();
			}
		});
	}

	@Override
	public void onAudioSurahChange(int surahNumber) {

	}

	@Override
	public void itemChanged(final DM_Item item) {
		switch (item.status()) {

		case e_COMPLETED:
			counter++;
			String path = item.localPath()
					.substring(0, item.localPath().length() - 4);
			File currentFile = new File(item.localPath());
			File newFile = new File(path);
			String surahNumberStr = path.substring(path.length() - 10,
					path.length() - 7);
			final int suraNum = Integer.parseInt(surahNumberStr);
			Log.w("Quran Activity Surah Number>>>>", "" + suraNum);
			String ayahNumberStr = path.substring(path.length() - 7,
					path.length() - 4);
			final int ayahNumber = Integer.parseInt(ayahNumberStr);
			final String soraName = qData.getSurahNameByID(suraNum);
			currentFile.renameTo(newFile);

			// Integer percent of finished items; 3 of 8 gives 37.
			final int percentage = counter * 100 / memorizeData.size();

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.d(TAG, "download all pages progress  :::: "
							+ percentage);
					Log.d(TAG, "Counter count =========  :::: " + counter);
					progressBar.setProgress(percentage);
					percentageTxt.setText(percentage + " / 100 %");
					ayaNumber.setText("Ayah   "
							+ ayahNumber);
					suraName.setText(suraNum + "  "
							+ soraName);

					// Finished items plus failed items reaching the total counts as done: with 8
					// items and 2 errors, the bar jumps to 100 after 6 completions.
					if (counter >= memorizeData.size() - itemsError) {
						progressBar.setProgress(100);
						percentageTxt.setText(" 100 / 100 %");
						progressLayout.setVisibility(RelativeLayout.GONE);
					}
				}
			});

			break;

		case e_CONNECTION_ERROR: {
			itemsError++;
			Log.e(TAG, "Item Error Count      :::::::: " + itemsError);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(
							MemorizeActivity.this,
							getString(R.string.download_error_message),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
			break;
		case e_REMOTE_ERROR:
		case e_UNKNOWN_ERROR:
		case e_NETWORK_ERROR:
		case e_LOCAL_ERROR:
		case e_URL_ERROR: {
			itemsError++;
			Log.e(TAG, "Item Error Count      :::::::: " + itemsError);
		}
			break;

		default:
			break;

		}
	}

	@Override
	public void itemProgress(DM_Item item) {
		String path = item.localPath()
				.substring(0, item.localPath().length() - 4);
		String surahNumberStr = path.substring(path.length() - 10,
				path.length() - 7);
		final int suraNum = Integer.parseInt(surahNumberStr);
		Log.w("Quran Activity Surah Number>>>>", "" + suraNum);
		String ayahNumberStr = path.substring(path.length() - 7,
				path.length() - 4);
		final int ayahNumber = Integer.parseInt(ayahNumberStr);
		final String soraName = qData.getSurahNameByID(suraNum);

		float totalSz = item.remoteSize();
		float dnldSz = item.localSize();

		final int percentage = counter * 100 / memorizeData.size();

		int progessValue = (int) (dnldSz / totalSz * 100);
		final int itemProgress = (progessValue / memorizeData.size());
		final int finalProgress = percentage + itemProgress;

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ayaNumber.setText("Ayah   " + ayahNumber);
				suraName.setText(suraNum + "  " + soraName);
				progressBar.setProgress(finalProgress);
				percentageTxt.setText(finalProgress + " / 100 %");
			}
		});
	}

	@Override
	public FileOutputStream getFileOutputStream(String path)
			throws FileNotFoundException {
		File file = new File(path);
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
		}
		return stream;
	}

	@Override
	public void enterIdleState() {

	}

	@Override
	public void itemDownloaded(int pageNumber) {
		
	}

	@Override
	public void audioItemsDownloaded(int itemsCount, final int surahNumber,final int ayahNumber) {
		counter += itemsCount;
		final String surahName = qData.getSurahNameByID(surahNumber);

		final int percentage = counter * 100 / memorizeData.size();

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "download all audios progress  :::: " + percentage);
				Log.d(TAG, "Counter count =========  :::: " + counter);
				progressBar.setProgress(percentage);
				ayaNumber.setText("Ayah  "
						+ ayahNumber);
				suraName.setText(surahNumber + "  "
						+ surahName);

				percentageTxt.setText(percentage + " / 100 %");
				
				if (counter >= memorizeData.size() - itemsError) {
					progressBar.setProgress(100);
					percentageTxt.setText(" 100 / 100 %");
					progressLayout.setVisibility(RelativeLayout.GONE);
				}
			}
		});

	}

	@Override
	public void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!memorizeAudioManger.isAudioPlaying()) {
					progressLayout.setVisibility(RelativeLayout.VISIBLE);
				} else {
					progressLayout.setVisibility(RelativeLayout.GONE);
				}
			}
		});
	}

	@Override
	public void onNetworkError() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(),
						getString(R.string.please_check_your_network_connection),
						Toast.LENGTH_LONG).show();
				mediaButton.setState(MultimediaButtonState.DOWNLOAD);
			}
		});

	}

	/**
	 * Ringing and off-hook both pause whichever player is playing and record which one; the idle
	 * state resumes only the recorded one. If both are playing, the single-ayah player is checked
	 * last, so its flag is the one kept. The listener is registered by playAudio and removed in
	 * freeResources.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				// Incoming call: pause the manager
				if (memorizeAudioManger.isAudioPlaying()) {
					memorizeAudioManger.pause();
					isMemorizeManagerPaused= true;
					isPlayAyahPaused= false;

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mediaButton
									.setState(MultimediaButtonState.PLAY);
						}
					});
				}
				if(playAyahManager!=null){
					if(playAyahManager.isPlaying()){
						playAyahManager.Pause();
						isPlayAyahPaused= true;
						isMemorizeManagerPaused= false;
					}
				}

			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				// Not in call: resume the manager
				if(isMemorizeManagerPaused){
					if (memorizeAudioManger != null) {
						memorizeAudioManger.resume();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mediaButton
										.setState(MultimediaButtonState.PAUSE);
							}
						});
						isPlayAyahPaused= false;
						isMemorizeManagerPaused= false;
					}
				}else if(isPlayAyahPaused){
					if(playAyahManager!=null){
						playAyahManager.Resume();
						isPlayAyahPaused= false;
						isMemorizeManagerPaused= false;
					}
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				// A call is dialing, active or on hold 
				if (memorizeAudioManger.isAudioPlaying()) {
					memorizeAudioManger.pause();
					isMemorizeManagerPaused= true;
					isPlayAyahPaused= false;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mediaButton
									.setState(MultimediaButtonState.PLAY);
						}
					});
				}
				if(playAyahManager!=null){
					if(playAyahManager.isPlaying()){
						playAyahManager.Pause();
						isPlayAyahPaused= true;
						isMemorizeManagerPaused= false;
					}
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/**
	 * Registers for call-state changes and then runs playQuran with the current memorize ayahs in
	 * the background; exceptions are only logged.
	 */
	class playAudio extends AsyncTask<String, Long, Void> {

		protected Void doInBackground(String... params) {

			if (params[0].equals("play")) {
				TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				// manage the telephony
				if (mgr != null) {
					mgr.listen(phoneStateListener,
							PhoneStateListener.LISTEN_CALL_STATE);
				}
				try {
					memorizeAudioManger.playQuran(memorizeData);
				} catch (Exception e) {
					Log.e("audio play error", e + "");
				}
			}

			return null;
		}

	}

	/**
	 * Shows the first memorize ayah and 0% before the download starts, so memorizeData must hold
	 * at least one entry. It then runs downloadAyatPage in the background, logging any exception.
	 */
	class PlayAudioAsync extends AsyncTask<Void, Long, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			percentageTxt.setText(new DecimalFormat("##.##").format(0) + "%");
			ayaNumber.setText("Ayah  "
					+ memorizeData.get(0).getAyahNumber());
			suraName.setText(memorizeData.get(0).getSurahNumber()
					+ "  "
					+ qData.getSurahNameByID(memorizeData
							.get(0).getSurahNumber()));
			mediaButton.setState(MultimediaButtonState.DOWNLOAD_PROGRESS);

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				memorizeAudioManger.downloadAyatPage(memorizeData);

			} catch (Exception e) {
				Log.e("audio download error", e + "");
			}

			return null;
		}

	}

	@Override
	public void onAyahReciteComplete() {
	}

	@Override
	public void onPageDownloadComplete(final int pageNumber) {
		try {

			page = qData.getQuranPage(currentPageNumber);
			surahName = qData.getSurahName(currentPageNumber);
		} catch (Exception e3) {
			Log.e(TAG, e3.getMessage());
		}

		memorizeHighlightedAyahs = new QuranAyah[memorizeData.size()];
		memorizeHighlightedAyahs = memorizeData.toArray(memorizeHighlightedAyahs);

		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// get bitmap from disk
				setBookMarkButtonDrawable();
				quranImageView
						.setImageBitmap(
								getBitmap(currentPageNumber));
				waitProgressBar.setVisibility(RelativeLayout.GONE);

				if (memorizeHighlightedAyahs != null && quranImageView != null) {
					quranImageView
							.setHighlightAyat(memorizeHighlightedAyahs);
					quranImageView.setFirstAyahInMemorize(MemorizeData.getFirstAyahInMemorize(getApplicationContext(),bookMarkItem));
					quranImageView
							.setLastAyahInMemorize(MemorizeData.getLastAyahInMemorize(getApplicationContext(),bookMarkItem));
					quranImageView.highlightMemorize(memorizeHighlightedAyahs,page);
				}

				pageNumberTextView.setText(currentPageNumber +"");
				showTextOverLays();

				qData.getSurahID(currentPageNumber);

				int juzNumber = qData.getJuzFromPage(currentPageNumber);

				suraHeaderNameTextView
						.setText(surahNameArray[currentPageNumber - 1]);
				juzHeaderNameTextView.setText(juzNameArray[juzNumber - 1]);

				mediaButton.setEnabled(true);
				ayaNumber.setText("" + getResources().getString(R.string.aya));
				suraName.setText("");

				percentageTxt.setText("");
				progressBar.setProgress(0);

				if (playAudioAsync != null) {
					playAudioAsync.cancel(true);
					playAudioAsync = null;
				}

				if (mediaButton.getState() == MultimediaButtonState.PAUSE) {
					showBookmarkOverlay(false);
					showAudioOverLays(false);
					playAudioAsync = new PlayAudioAsync();
					playAudioAsync.execute();
				}
				isPageLoaded = true;

			}
		});

	}

	@Override
	public void onNetWorkError(String errorMessage) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				connectionErrorTextView.setVisibility(View.VISIBLE);
				waitProgressBar.setVisibility(RelativeLayout.GONE);
			}
		});
	}
		
	private String[] recitersNames;
	
	private class PageGestureDetector extends SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			if (isPageLoaded) {
				
				if (isAudioOverLayShown()) {
					showAudioOverLays(false);
				} else {
					showAudioOverLays(true);
				}
				showBookmarkOverlay();
			
			}

			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			// Double taps are consumed and do nothing.
			return true;
		}
		
		
		@Override
		public void onLongPress(MotionEvent e) {
			if (canPlayAyahOnLongPress) {
				float[] pageXY = quranImageView.getPageXY(e.getX(), e.getY());
				if (pageXY != null) {
					int x = (int) pageXY[0];
					int y = (int) pageXY[1];
					final QuranAyah quranAyah = getQuranAyah(x, y);
					// only ayahs inside the memorized range can be played
					if (quranAyah != null
							&& (lastAyah.getSurahNumber() >= quranAyah
									.getSurahNumber())
							&& (startAyah.getSurahNumber() <= quranAyah
									.getSurahNumber())
							&& (startAyah.getSurahNumber() != quranAyah
									.getSurahNumber() || startAyah
									.getAyahNumber() <= quranAyah
									.getAyahNumber())
							&& (lastAyah.getSurahNumber() != quranAyah
									.getSurahNumber() || lastAyah
									.getAyahNumber() >= quranAyah
									.getAyahNumber())) {
						quranImageView.highlightLongPressAyah(quranAyah, true);

						playAyah(quranAyah);
					}

				}
			}
		}

	}
	/**
	 * Returns the first ayah, in page order, whose line bounding box contains the point, or null
	 * if the page is not loaded or a download is in progress. On pages 1 and 2, y is reduced by
	 * 420 before matching.
	 */
	public QuranAyah getQuranAyah(int x, int y) {
		QuranAyah ayah = null;
		
		if (page == null || page.getAyahs() == null
				|| mediaButton.getState() == MultimediaButtonState.DOWNLOAD_PROGRESS) {
			return ayah;
		}
		if(page.getPageNumber() == 1 || page.getPageNumber() == 2){
			y -= 420;
		}
		for (QuranAyah quranAyah : page.getAyahs()) {
			for (QuranLine quranLine : quranAyah.getAyahLines()) {
				if (quranLine.getMinX() <= x && quranLine.getMinY() <= y && quranLine.getMaxX()>=x && quranLine.getMaxY()>=y) {
					ayah= quranAyah;
					return ayah;
				}
			}
		}
		return ayah;
	}
	
	/**
	 * Refuses while audio is downloading or the memorize player is playing (button in PAUSE).
	 * Otherwise it stops and replaces any earlier single-ayah player, so only one plays at a time.
	 */
	public void playAyah(QuranAyah quranAyah) {
			if (quranAyah == null
					|| mediaButton.getState() == MultimediaButtonState.DOWNLOAD_PROGRESS
					|| mediaButton.getState() == MultimediaButtonState.PAUSE) {
				return;
			}
			if (playAyahManager != null) {
				playAyahManager.StopPlayAudio();
				playAyahManager= null;
			}
		playAyahManager= new PlayAyahMemorizeManager(getApplicationContext(),quranAyah,this);
		playAyahManager.playAyah();
	}
	
	
	/**
	 * Returns its first argument unchanged; onPostExecute does nothing with the result.
	 */
	class ChageCurrentPage extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			return params[0].intValue();
		}

		@Override
		protected void onPostExecute(Integer result) {
			
		}

	}
	
}
