package com.evtavia.memorization.presentation.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.dm.DM_DownloadManager;
import com.evtavia.memorization.business.dm.DM_IDownloadListener;
import com.evtavia.memorization.business.engine.AllPagesDownloadManager;
import com.evtavia.memorization.business.engine.FileManager;
import com.evtavia.memorization.presentation.QuranApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Dialog that downloads every page through AllPagesDownloadManager and shows progress. Listener
 * callbacks may arrive off the UI thread, so view updates are posted with runOnUiThread, which
 * requires _context to be an Activity.
 */
public class ProgressAllPagesDownloadDialog extends Dialog implements DM_IDownloadListener {
	// Counted on the download threads under this dialog's lock, read on the UI thread.
	private volatile int counter = 0;
	private volatile int itemsError = 0;
	// The failures of the last pass; a checking pass runs again only while they go down.
	private int lastItemsError = Integer.MAX_VALUE;
	
	private Context _context;
	
	private boolean isMounted = false;
	
	private ProgressBar progressBar;
	private TextView dialogTitleTextView;
	private TextView percentageTextView;
	private Button cancelButton; 
	private AllPagesDownloadManager allPagesDownloader;
	
	private DownloadAllImagesTask downloadTask;
	
	protected static final String TAG = "ProgressAllPagesDownloadDialog";
	
	public ProgressAllPagesDownloadDialog(Context context) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.all_pages_download_dialog);
		
		_context = context;
		
		allPagesDownloader = new AllPagesDownloadManager(_context, this);
		
		
		dialogTitleTextView = (TextView)findViewById(R.id.dialogTitleTextView);
		progressBar = (ProgressBar)findViewById(R.id.dowmloadAllpagesProgress);
		percentageTextView = (TextView)findViewById(R.id.progressTeview);
		cancelButton = (Button)findViewById(R.id.cancelButton);
		
		// Not cancelable, so the dialog closes only through the cancel button or a dismiss() in
		// code, and each of these runs the cleanup listener below.
		setCancelable(false);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Every dismissal stops the task and the manager and deletes temp files. downloadTask is
		// nulled, so running this again after an error path has already cleaned up skips the
		// cancel.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				try {
					if(downloadTask != null){
						downloadTask.cancel(true);
						downloadTask = null;
					}
					
					if(allPagesDownloader != null){
						allPagesDownloader.cancelDownload();
					}
					
					FileManager.deleteTempFiles();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		});
		
		// Storage is checked once, at construction. show() starts downloading only if it was
		// mounted, and the base directories are created first so files have a destination.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			FileManager fileManager = new FileManager();
			if(!fileManager.isFileExists(FileManager.baseLocalPath))
			{
				FileManager.createBaseDirectories();
			}
			isMounted = true;
		}
	}
	
	@Override
	public void show() {
		super.show();
		
		if( isMounted)
		{
			downloadTask = new DownloadAllImagesTask();
			downloadTask.execute();
		}
		else{
			// Without storage, the dialog is shown and then dismissed at once. The cleanup
			// listener still runs, with downloadTask still null.
			Toast.makeText(_context, "check your SD Card please", Toast.LENGTH_LONG).show();
			dismiss();
		}
	}
	
	@Override
	public synchronized void itemChanged(DM_DownloadManager.DM_Item item) {
		
		switch (item.status()) {
		case e_COMPLETED: {
			
			// drop the 4-character temp extension from the downloaded file
			String newName = item.localPath().substring(0, item.localPath().length()-4);
			// The rename drops the last 4 characters, so a 24-character temp path becomes its
			// first 20 characters.
			File from = new File(item.localPath());
			File to = new File(newName);
			from.renameTo(to);
			
			int percentage = ((counter +itemsError) * 100) / QuranApplication.PAGES_COUNT;
			
			// mupdate progress Dialog in UI thread
			((Activity)_context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
				
					Log.d(TAG, "download all pages progress  :::: "+ percentage);
					
					Log.d(TAG, "Counter count =========  :::: "+counter);
					
				
					// Progress counts successes plus item errors out of 604 pages. For example,
					// 300 done and 2 errors give (302*100)/604 = 50.
					progressBar.setProgress(percentage);
					percentageTextView.setText(percentage + " / 100 %");
					
					Log.d(TAG, "Running items ----------------------"+ allPagesDownloader.getRunningItems());
					
					// The run is finished once successes and errors together reach 604. If any
					// item failed, and fewer than in the pass before, the counters reset and a
					// fresh getPages(1) pass runs to pick up the failures; if as many failed again,
					// the run ends with the download error. Otherwise the dialog closes and a
					// success alert is shown.
					if(counter >= QuranApplication.PAGES_COUNT - itemsError){
						progressBar.setProgress(100);
						percentageTextView.setText(" 100 / 100 %");
						
						if(itemsError > 0 && itemsError < lastItemsError){
							lastItemsError = itemsError;
							
							//reset variables to start
							itemsError = 0;
							counter = 0;
							
							dialogTitleTextView.setText("Checking Items.....");
							downloadTask = new DownloadAllImagesTask();
							downloadTask.execute();
						}
						else if(itemsError > 0){
							Toast.makeText(_context, _context.getString(R.string.download_error_message), Toast.LENGTH_SHORT).show();
							dismiss();
						}
						else{
							dismiss();
							
							// The alert is built on _context, not on this dialog, so it stays on
							// screen after the dismiss above.
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(_context);
							alertDialog.setMessage(_context.getString(R.string.download_complete_success))
							.setPositiveButton("Ok", new OnClickListener(){
								
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
							}
									).show();
						}
						
					}

				}
			});
			
			
			// This increment happens after posting. The runnable reads the counter field when it
			// runs, not the value it had at posting time.
			counter++;
			
			break;
		}
		// Connection-level failures abort the whole run: a toast and dismiss are posted to the UI
		// thread, and downloads stop here as well.
		case e_CONNECTION_ERROR:
		case e_NETWORK_ERROR:
		case e_REMOTE_ERROR: {
			
			Log.e(TAG, "Item Error Count      :::::::: "+itemsError );
			// mupdate progress Dialog in UI thread
			((Activity)_context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					Toast.makeText(_context, _context.getString(R.string.download_error_message), Toast.LENGTH_SHORT).show();
					
					dismiss();

				}
			});
			
			try {
				if(downloadTask != null){
					downloadTask.cancel(true);
					downloadTask = null;
				}
				
				if(allPagesDownloader != null){
					allPagesDownloader.cancelDownload();
				}
				
				FileManager.deleteTempFiles();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			break;
		}
		case e_LOCAL_ERROR:
		case e_UNKNOWN_ERROR:
		case e_URL_ERROR:{
			
			// Per-item failures only count toward itemsError, so the run continues and a retry
			// pass starts once the total reaches 604, while the failures go down from pass to pass.
			itemsError ++;
			// The failure may be the run's last item: it gets the progress and completion check
			// that a page on disk gets, without counting as one.
			counter --;
			itemDownloaded(0);
			Log.e(TAG, "Item Error Count      :::::::: "+itemsError );
			break;
		}
		}
	}
	
	@Override
	public void itemProgress(DM_DownloadManager.DM_Item item) {
		
	}

	/**
	 * Rounds to the given number of decimal places. For example, Round(3.14159f, 2): 314.159
	 * rounds to 314, and 314/100 gives 3.14, within float precision.
	 */
	public float Round(float value, int places) {
		float p = (float) Math.pow(10, places);
		value = value * p;
		float tmp = Math.round(value);
		return tmp / p;
	}
	
	/**
	 * Runs getPages(1) on a background thread so the UI thread is not blocked.
	 */
	class DownloadAllImagesTask extends AsyncTask< Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			allPagesDownloader.getPages(1);
			return null;
		}
		
	}

	@Override
	public FileOutputStream getFileOutputStream(String localPathName) {
		
		File localFile = new File(localPathName);
		
		FileOutputStream fOutStream = null;
		
		try {
			fOutStream = new FileOutputStream(localFile);
		} catch (FileNotFoundException e) {
		}
		
		return fOutStream;
	}

	@Override
	public void audioItemsDownloaded(int itemsCount, int surahNumber, int ayahNumber) {
	}

	/**
	 * Stops all downloading and deletes temp files, then shows a toast and dismisses on the UI
	 * thread.
	 */
	@Override
	public void onNetworkError() {
		
		if(downloadTask != null){
			downloadTask.cancel(true);
			downloadTask = null;
		}
		
		if(allPagesDownloader != null){
			allPagesDownloader.cancelDownload();
		}
		
		FileManager.deleteTempFiles();
		
		((Activity)_context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(_context, _context.getString(R.string.please_check_your_network_connection), Toast.LENGTH_SHORT).show();
				
				dismiss();

			}
		});
		
	}

	@Override
	public synchronized void itemDownloaded(int pageNumber) {
		
		
				// Here the counter is incremented before the percentage, so the first page gives
				// (1*100)/604 = 0.
				counter++;
				int percentage = ((counter +itemsError) * 100) / QuranApplication.PAGES_COUNT;
				// mupdate progress Dialog in UI thread
				((Activity)_context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
					
						Log.d(TAG, "download all pages progress  :::: "+ percentage);
						
						Log.d(TAG, "Counter count =========  :::: "+counter);
						
					
						progressBar.setProgress(percentage);
						percentageTextView.setText(percentage + " / 100 %");
						
						Log.d(TAG, "Running items ----------------------"+ allPagesDownloader.getRunningItems());
						
						if(counter >= QuranApplication.PAGES_COUNT - itemsError){
							progressBar.setProgress(100);
							percentageTextView.setText(" 100 / 100 %");
							
							if(itemsError > 0 && itemsError < lastItemsError){
								lastItemsError = itemsError;
								
								//reset variables to start
								itemsError = 0;
								counter = 0;
								
								dialogTitleTextView.setText("Checking Items.....");
								downloadTask = new DownloadAllImagesTask();
								downloadTask.execute();
							}
							else if(itemsError > 0){
								Toast.makeText(_context, _context.getString(R.string.download_error_message), Toast.LENGTH_SHORT).show();
								dismiss();
							}
							else{
								dismiss();
								
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(_context);
								alertDialog.setMessage(_context.getString(R.string.download_complete_success))
								.setPositiveButton("Ok", new OnClickListener(){
									
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
								}
										).show();
							}
							
						}

					}
				});
	}

	@Override
	public void showProgressBar() {
		
	}

	@Override
	public void enterIdleState() {
		
	}
}
