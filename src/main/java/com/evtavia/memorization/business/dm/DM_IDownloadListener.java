package com.evtavia.memorization.business.dm;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Callbacks come from downloader threads and from the service thread, often while the manager
 * holds its item lock.
 */
public interface DM_IDownloadListener {

	/**
	 * Called by DM_ItemDownloader to get the file output stream for the current item. Caller must implement this method to
	 * retrieve related output file stream.
	 * @param localPath location for output stream
	 * @return the output stream, null is returned(from implementer of method) if fail to open
	 * @throws FileNotFoundException 
	 */
	public FileOutputStream getFileOutputStream(String localPath) throws FileNotFoundException;
	
	/**
	 * Called by the download manager to signal that no further items are to transfer. Should decide here 
	 * what to do (for example decide whether to stop the service or not, or if the file transfer 
	 * is completed or not). 
	 */
	public void enterIdleState();
	
	// Implement below methods in case you need progress indication
	public void itemProgress(DM_DownloadManager.DM_Item item);
	/**
	 * Called on every status change, on the item's own listener first and then on the manager's
	 * listener.
	 */
	public void itemChanged(DM_DownloadManager.DM_Item item);
	
	public abstract void itemDownloaded(int index);	
	public abstract void audioItemsDownloaded(int SurahNumber, int sequenceNumber, int position);
	public void onNetworkError();

	public void showProgressBar();

}
