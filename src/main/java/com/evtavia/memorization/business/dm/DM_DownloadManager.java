/*
 * Queues HTTP downloads by string key and runs each one on its own thread as a small state
 * machine. Callers add items with createDownload and change them with startItem or stopItem. These
 * calls write a requested status (e_WANT_*) under the lock of the shared _items map and notify it.
 * One service thread, started by startService, waits on that map, picks items that are waiting or
 * were stopped before running, and starts their downloader threads. Each downloader connects,
 * copies the response body into a listener-supplied stream, reports every status change to the
 * item and manager listeners, and finally removes its item from the map.
 */
package com.evtavia.memorization.business.dm;

import android.util.Log;

import com.evtavia.memorization.business.engine.OnAyaDownloadListener;
import com.evtavia.memorization.business.engine.OnAyahDownloadCompleteListener;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The constructor is protected, so instances come from instance() or subclasses. The monitor of
 * _items guards the item map and every status change.
 */
public class DM_DownloadManager {

	/**
	 * 1024*64 = 65536 bytes per read, used unless setReadBufferSize is called first.
	 */
	public static final int DM_DEFAULT_READ_BUFFER_SIZE = 1024*64;
	/**
	 * createDownload refuses new items once the map holds this many. Entries leave the map only
	 * when their thread reaches e_COMPLETED or e_STOPPED, or through clearItems.
	 */
	public static final int DM_MAX_ITEMS = 100;
	/**
	 * e_WANT_* values are requests written by the manager. e_STARTED through e_COMPLETED are
	 * states the downloader moves through. The *_ERROR values are failures, and the downloader
	 * turns each one it handles into e_WANT_STOP.
	 */
	public static enum DM_Status {
		e_SUCCESS, e_NOTFOUND, e_INVALID_OPERATION, e_UNKNOWN_ERROR,
		e_WANT_STOP, e_WANT_START, e_WANT_PAUSE, e_WANT_RESUME,
		e_STOPPED, e_STARTED, e_PAUSED,e_WAITING, e_IN_PROGRESS, e_TRANSFERED, e_COMPLETED,
		e_URL_ERROR, e_CONNECTION_ERROR, e_REMOTE_ERROR, e_LOCAL_ERROR, e_NETWORK_ERROR,
		e_NOT_IMPLEMENTED, e_IDLE
	}
	/**
	 * Holds one download's key, paths and byte counts. Its status lives in the downloader thread,
	 * so status() and setStatus go through _dnldr.
	 */
	public class DM_Item {
		/**
		 * One thread per item. Java threads cannot be restarted, so an item runs at most once.
		 */
		private class DM_ItemDownloader extends Thread{
			private URL _url;
			private InputStream _is;
			private FileOutputStream _os;
			private HttpURLConnection _cnn;
			private byte[] _readBuffer;
			/**
			 * Volatile because manager threads write it (under the _items lock) while this thread
			 * reads it in run() without that lock.
			 */
			private volatile DM_Status _status;
			private DM_IDownloadListener _lstnr;
			private static final String TAG = "DM_ItemDownloader";
			

			// To make the Downloader multithreading is simple: just create more than one downloader object and call start()
			private DM_ItemDownloader(DM_Status status, DM_IDownloadListener lstnr){
				_is = null;
				_os = null;
				_cnn = null;
				// The size is read from the static field here, so setReadBufferSize only affects
				// items created after the call.
				_readBuffer = new byte[_readBufferSize];
				_status = status;
				_lstnr = lstnr;
			}

			//TODO: handle error results?, currently its void
			@Override
			public void run(){
				// Each pass handles one status and moves to the next. The normal path is
				// e_WANT_START, e_STARTED, e_IN_PROGRESS (looping one buffer at a time),
				// e_TRANSFERED, e_COMPLETED. The loop exits only through the e_COMPLETED/e_STOPPED
				// case.
				while(true){
					switch(_status){
					case e_WANT_RESUME:
						_timeStarted = new Date().getTime();
						if(true == openConnection())
							changeStatus(DM_Status.e_STARTED);
						changeStatus(DM_Status.e_STARTED);
						break;
					case e_TRANSFERED:
						resetConnection();
						// e_COMPLETED comes first: its listeners rename the ".tmp" file before the
						// completion callbacks below may start playing it.
						changeStatus(DM_Status.e_COMPLETED);
						if (onItemCompleteListener != null) 
							onItemCompleteListener.onCompleteDownload(0);
						if (onAyahDownloadCompleteListener != null){
							// Drops the last four characters, then reads three-digit sura and ayah
							// numbers before the remaining four-character suffix. For example,
							// "/x/001002.mp3.tmp" becomes "/x/001002.mp3", which gives sura "001"
							// = 1 and ayah "002" = 2.
							String path = localPath().substring(0, localPath().length() - 4);
							String surahNumberStr = path.substring(path.length() - 10, path.length() - 7);
							int suraNum = Integer.parseInt(surahNumberStr);
							int ayahNumber = Integer.parseInt(path.substring(path.length() - 7, path.length() - 4));
							onAyahDownloadCompleteListener.onDownloadComplete(suraNum, ayahNumber);
						}
						break;
					case e_STARTED:
						changeStatus(DM_Status.e_IN_PROGRESS);
						break;
					case e_WANT_START:
						_timeStarted = new Date().getTime();
						if(true == openConnection()){
							// A manager call can replace the status while openConnection blocks.
							// In that case the new status is kept and only re-announced to the
							// listeners. If openConnection returns false, it has already set an
							// error status, which the next pass turns into e_WANT_STOP.
							if(_status == DM_Status.e_WANT_START)
								changeStatus(DM_Status.e_STARTED);
						//TODO: check status if changed before to overwrite it	
							else
								changeStatus(this._status);
						}
						break;
					case e_WANT_PAUSE:
						// pause is not supported, so the download is cancelled instead
						changeStatus(DM_Status.e_WANT_STOP);
						Log.e("DM_ItemDownloader","Pause signal treated as stop, because of not supported");
						break;
					case e_WANT_STOP:
						resetConnection();
						changeStatus(DM_Status.e_STOPPED);
						break;
					case e_COMPLETED:
					case e_STOPPED:
						Log.i(TAG,"Death of an item," + DM_Item.this.toString());
						// Removal and notify happen under the same lock the service waits on. This
						// wakes the service so it can rescan, and call enterIdleState once the map
						// is empty.
						synchronized(_items){
							_items.remove(_key);
							_items.notify();
							return;
						}
					case e_IN_PROGRESS:
						getOneBuffer();
						break;
					
						
					case e_LOCAL_ERROR:
					case e_UNKNOWN_ERROR:
					case e_NETWORK_ERROR:
					case e_REMOTE_ERROR:
					case e_CONNECTION_ERROR:
						changeStatus(DM_Status.e_WANT_STOP);
						break;
						
					case e_WAITING:
					default:
						Log.e(TAG, "item is in invalid stat:" + DM_Item.this.toString() + ", Stopping..");
						changeStatus(DM_Status.e_WANT_STOP);
					}
				}
			}
			/**
			 * Returns true only on HTTP 200 with the input stream open. Every failure sets a
			 * matching error status instead of throwing.
			 */
			private boolean openConnection(){
				boolean retVal = false;
				try {	
					Log.i(TAG, "Connecting....." + DM_Item.this.toString() );
					_url = new URL(_remoteUrl.toString());
					_cnn = (HttpURLConnection)_url.openConnection();
					_cnn.setRequestMethod("GET");
					_cnn.setDoOutput(false);
					_cnn.setReadTimeout(60*1000);
					_cnn.setConnectTimeout(60*1000);
					_cnn.connect();
					
					if(_cnn.getResponseCode() == HttpURLConnection.HTTP_OK){
						// HttpURLConnection reports -1 here when the server sends no
						// Content-Length.
						_remoteSize = _cnn.getContentLength();
						// The item's own listener is asked for the output stream first. The
						// manager listener is asked only if that yields null.
						if(_lstnr!=null)
							_os = _lstnr.getFileOutputStream(_localPath);
						if(_os == null)
							if(_dnldListner!=null)
								_os = _dnldListner.getFileOutputStream(_localPath);
						_is = _cnn.getInputStream();
						retVal = true;
						
					}
					else{
						Log.e(TAG,"Response code:" + _cnn.getResponseCode());
						changeStatus(DM_Status.e_REMOTE_ERROR);
					}
				}catch (MalformedURLException e){
					Log.e(TAG, e.getMessage());
					changeStatus(DM_Status.e_URL_ERROR);
					
				}catch (FileNotFoundException e) {
					Log.e(TAG, e.getMessage());
					changeStatus(DM_Status.e_LOCAL_ERROR);
					
				}catch (ProtocolException e) {
					Log.e(TAG, e.getMessage());
					changeStatus(DM_Status.e_NETWORK_ERROR);
					
				}catch (IOException e) {
					changeStatus(DM_Status.e_NETWORK_ERROR);
					
				}catch(Exception e){
					Log.e(TAG, e.getMessage());
					changeStatus(DM_Status.e_UNKNOWN_ERROR);
					
				}
				return retVal;
			}

			/**
			 * Closes the output stream, then the input stream, then the connection. The finally
			 * block nulls all three whatever happens, so a second call only logs warnings.
			 */
			private void resetConnection(){
				try {
					if(_os!=null){
						_os.close();
					}
					else Log.w(TAG,"Output stream is already closed.");
					
					if(_is!=null){
						_is.close();
					}
					else Log.w(TAG,"Input stream is already closed.");
					
					if(_cnn!=null){
						_cnn.disconnect();
					}
					else Log.w(TAG,"Already dissconnected.");
					
					Log.w(TAG,"Connection terminated");
					
				} catch (IOException e) {
					Log.e(TAG,"ResetConnection Error" + e.getMessage());
				} finally{
					_os=null;
					_is=null;
					_cnn=null;
				}
			}
			/**
			 * Performs one read per call. A read of -1 means end of stream: the file is flushed
			 * and the status becomes e_TRANSFERED. Otherwise the bytes are appended, _localSize
			 * grows, and progress is reported.
			 */
			private int getOneBuffer(){
				int bytesRead = 0;
				try {
					if( (bytesRead = _is.read(_readBuffer)) == -1 ){
						_os.flush();
						changeStatus(DM_Status.e_TRANSFERED);
					}
					else{
						_os.write(_readBuffer, 0, bytesRead);
						_localSize += bytesRead;
						if(_dnldListner!=null)
							_dnldListner.itemProgress(DM_Item.this);
					}

				} catch (IOException e) {
					Log.e(TAG, "Error reading from network:" +e.getMessage());
					changeStatus(DM_Status.e_REMOTE_ERROR);

				}catch(Exception e){
					Log.e(TAG, "Error:" +e.getMessage());
					changeStatus(DM_Status.e_UNKNOWN_ERROR);
				}
				return bytesRead;
			}
			/**
			 * Listeners run while the _items lock is held, so they are called with the map locked.
			 */
			private void changeStatus(DM_Status newStatus ){
				synchronized(_items){
					_status = newStatus;
					if(_lstnr!=null)
						_lstnr.itemChanged(DM_Item.this);
					if(_dnldListner !=null)
						_dnldListner.itemChanged(DM_Item.this);
				}
			}

		}//~DM_ITemDownloder

		private static final String TAG = "DM_Item";
		/**
		 * createDownload enforces uniqueness by refusing keys already in the map. The downloader
		 * removes its entry by this key.
		 */
		private String _key; // Should be Unique key
		private String _remoteUrl; // remote uri
		private String _localPath; // absolue local path
		private long _remoteSize; // number of bytes
		private long _localSize; // number of bytes

		private long _speed; // number of bytes per milisec
		/**
		 * Reset each time the downloader handles e_WANT_START or e_WANT_RESUME.
		 */
		private long _timeStarted; // timestamp in milisec

		private DM_ItemDownloader _dnldr; // Actual downloader object

		private DM_Item(String key, String remote, String local, DM_IDownloadListener lstnr){
			_remoteUrl = remote;
			_localPath = local;
			_key = key;
			_dnldr = new DM_ItemDownloader(DM_Status.e_WAITING, lstnr);
		}

		/**
		 * Writes the status without notifying listeners. The shown callers hold the _items lock
		 * and call notify themselves.
		 */
		private void setStatus(DM_Status newStatus){
			_dnldr._status = newStatus;
		}

		public String key(){
			return _key;
		}

		public String remoteUrl(){
			return _remoteUrl;
		}

		public String localPath(){
			return _localPath;
		}	

		public long remoteSize(){
			return _remoteSize;
		}	

		public long localSize(){
			return _localSize;
		}	

		public long timeStarted(){
			return _timeStarted;
		}

		//TODO: speed is not calculated yet
		public long speed(){
			return _speed;
		}	

		public DM_Status status(){
			return _dnldr._status;
		}	

		// to be called only by manager functions, not by state machines, 
		// all transitions are created, but some is currently not used
		private boolean isValidTransition(DM_Status toStatus){
			// Used by changeItem and stopAllRunningItems. Statuses not listed here are rejected
			// without a log message. Listed statuses with a disallowed current state log
			// "Transation rejected".
			switch(toStatus){
			case e_WANT_START:
				if(_dnldr._status == DM_Status.e_STOPPED || _dnldr._status == DM_Status.e_PAUSED)
					return true;
				break;
			case e_WANT_STOP:
				if(_dnldr._status == DM_Status.e_IN_PROGRESS || 
				_dnldr._status == DM_Status.e_WAITING || 
				_dnldr._status == DM_Status.e_PAUSED ||
				_dnldr._status == DM_Status.e_WANT_START ||
				_dnldr._status == DM_Status.e_STARTED
				)
					return true;
				break;
			case e_WANT_PAUSE:
				if(_dnldr._status == DM_Status.e_IN_PROGRESS)
					return true;
				break;
			case e_WANT_RESUME:
				if(_dnldr._status == DM_Status.e_PAUSED)
					return true;
				break;
			default:
				return false;
			}
			Log.e(TAG,"Transation rejected");
			return false;
		}

		private DM_Status start(){
			DM_Status retVal = DM_Status.e_SUCCESS;
			// The service calls this only for items that getNextReadyItem returned.
			switch(_dnldr._status){
			// A Thread can be started only once, so a second start of the same item throws
			// IllegalThreadStateException. An item stopped before its thread ran is started too,
			// so that its thread removes it.
			case e_WANT_START:
			case e_WANT_STOP:
				Log.i(TAG,"Starting:" + this.toString());
				_dnldr.start(); // this method is for thread
				break;
			case e_WANT_RESUME:
				Log.e(TAG,"Not Implemented");
				retVal = DM_Status.e_NOT_IMPLEMENTED;
				_dnldr._status = DM_Status.e_WANT_START;
				break;
			default:
				retVal = DM_Status.e_INVALID_OPERATION;
			}
			return retVal;
		}

		// colon separated summary: key, status and local size
		@Override
		public String toString(){
			return 	_key + ":" + 
					_dnldr._status + ":" + 
					localSize() ;
		}	

	}//~DM_Item

	/**
	 * Loops forever, taking ready items and starting them. The only exit is the
	 * InterruptedException raised when stopService interrupts it.
	 */
	private class DM_Service extends Thread{
		/**
		 * Set by requestStop before the interrupt, and read in the catch block after it.
		 */
		private boolean _bWait; //wait for running downloads to complete before terminating
		
		@Override
		public void run(){
			try{
				
				for(;;){
					DM_Item item = getNextReadyItem();
					item.start();
				}
				
			}catch (InterruptedException e){
				Log.e(TAG,"Dnld Service interrupted, wait:" + (_bWait? "Yes":"No"));
				if(_bWait){
					Log.w(TAG,"Waiting for running downloads:");
					logStatus();
					waitForRunningDnlds();
				}
				Log.i(TAG,"Dnld Service has stopped normally");
			}
		}

		private void requestStop(boolean wait){
			_bWait = wait;
		}
		/**
		 * Only logs. The service then ends without waiting for item threads.
		 */
		private void waitForRunningDnlds(){
			Log.e(TAG,"Not Implemented");
		}
		private void logStatus(){
			String stats = "DM LogStats: \n";
			synchronized(_items){
				for(DM_Item item : _items.values())
					stats += "     " + item.toString() + "\n";
			}
			Log.i(TAG,stats);
		}
	}

	// Downloader fields
	private DM_Service _dnldSrvc;
	/**
	 * Shared by every item thread and the service. Its monitor serves as both the lock and the
	 * wait/notify channel.
	 */
	private Map<String,DM_Item> _items;
	/**
	 * Static, so the size is shared by every manager in the process.
	 */
	private static int _readBufferSize = DM_DEFAULT_READ_BUFFER_SIZE;
	private DM_IDownloadListener _dnldListner;
	private static final String TAG = "DM_DownloadManager";

	protected DM_DownloadManager(DM_IDownloadListener listener){
		_items = new HashMap<String,DM_Item>();
		_dnldListner = listener;
	}
	
	public void setListener(DM_IDownloadListener lstnr){
		_dnldListner = lstnr;
		Log.i(TAG,"Listener changed");
	}
	
	private OnAyaDownloadListener onItemCompleteListener = null;  
	private OnAyahDownloadCompleteListener onAyahDownloadCompleteListener;
	
	
	public void setOnItemCompleteListener(OnAyaDownloadListener listener){
		onItemCompleteListener = listener;
	}

	
	public void setOnAyahDownloadCompleteListener(
			OnAyahDownloadCompleteListener onAyahDownloadCompleteListener) {
		this.onAyahDownloadCompleteListener = onAyahDownloadCompleteListener;
	}
	public void setReadBufferSize(int sz){
		_readBufferSize = sz;
	}

	public DM_Item createDownload(String key, String remote, String local){
		return createDownload(key, remote, local, null);
	}
	/**
	 * Returns null if the map is full or the key is already present. A new item starts as
	 * e_WAITING and is started by the service only if startService has been called.
	 */
	public DM_Item createDownload(String key, String remote, String local,  DM_IDownloadListener itemLstnr){
		DM_Item item = null;
		synchronized(_items){
			if(_items.size()<DM_MAX_ITEMS){
				if( _items.get(key) !=null ){
					Log.e(TAG,"Item already queued.");
				}
				else{
					Log.i(TAG,"Creating download ..." + key);
					item = new DM_Item(key, remote, local,itemLstnr);
					_items.put(key, item);
					Log.i(TAG,"Download created," + item.toString());
					_items.notify();
				}
			}
			else{
				Log.e(TAG,"Too many downloads are running");
			}
		}
		return item;
	}

	//TODO:return copy, not reference
	public DM_Item queryItem(String key){
		Log.i(TAG,"queryItem():"+ key);
		synchronized(_items){
			DM_Item item = _items.get(key);	
			return item;
		}
	}
	/**
	 * Empties the map without changing item statuses, so threads already running keep going.
	 */
	public void clearItems(){
		synchronized(_items){
			_items.clear();
		}
	}
	public boolean stopItem(String key){
		return changeItem(key, DM_Status.e_WANT_STOP);
	}
	public boolean pauseItem(String key){
		Log.e(TAG,"Not impelemented");
		return false;
	}
	public boolean startItem(String key){
		return changeItem(key, DM_Status.e_WANT_START);
	}
	/**
	 * Counts every entry in the map, including items still waiting to start.
	 */
	public int runningItems(){
		synchronized(_items){
			return _items.size();
		}
	}
	/**
	 * Returns false if the key is unknown or the transition is invalid. On success, the waiting
	 * service is woken.
	 */
	private boolean changeItem(String key, DM_Status newStatus){
		Log.i(TAG,"Changing item:" + key + ", to:" + newStatus);
		boolean retVal = false;
		synchronized(_items){	
			DM_Item item = _items.get(key);
			if(item != null){
				retVal = item.isValidTransition(newStatus);
				if(true == retVal){
					item.setStatus(newStatus);
					Log.i(TAG,"Item: " + item.toString() + ", state has changed");
					_items.notify();
				}
			}
			else
				Log.e(TAG,"No such item.");
			return retVal;
		}
	}
	/**
	 * Applies e_WANT_STOP to each item whose current status allows it and skips the rest.
	 */
	public void stopAllRunningItems(){
		DM_Status newStatus = DM_Status.e_WANT_STOP;
		synchronized(_items){	
			for(DM_Item item : _items.values()){
				if(item!=null){
					boolean retVal = item.isValidTransition(newStatus);
					if(true == retVal){
						item.setStatus(newStatus);
						Log.i(TAG,"Item: " + item.toString() + ", state has changed");
						_items.notify();
					}
				}
			}
		}
	}
	public void startService(){
		Log.w(TAG,"Starting Dnld...");
		if(_dnldSrvc==null){
			Log.i(TAG,"Dnld is running for first time...");
			_dnldSrvc = new DM_Service();
			_dnldSrvc.start();
			Log.w(TAG,"Dnld started");
		}
		else
			Log.w(TAG,"Dnld is already running");
	}
	public void logStatus(){
		_dnldSrvc.logStatus();
	}
	/**
	 * Nulling the reference lets startService create a new service thread and makes status()
	 * return false.
	 */
	public void stopService(boolean wait) throws InterruptedException{
		Log.w(TAG,"Stopping dnld...");
		if(_dnldSrvc != null){
			_dnldSrvc.requestStop(wait);
			_dnldSrvc.interrupt();
			_dnldSrvc = null;
		}
		Log.w(TAG,"Dnld stopped");
	}

	public boolean status(){
		return _dnldSrvc != null;
	}
	/**
	 * Each call builds a new manager with its own map and service.
	 */
	public static DM_DownloadManager instance(DM_IDownloadListener listener){
		return new DM_DownloadManager(listener);
	}
	/**
	 * Blocks until an item can be started. It hands back e_WAITING items after switching them to
	 * e_WANT_START, which is the status start() launches, and e_WANT_RESUME items as they are.
	 * Items are taken in HashMap iteration order.
	 */
	private DM_Item getNextReadyItem() throws InterruptedException{
		DM_Status useStatus;
		synchronized(_items){
			for(;;){
				for(DM_Item item : _items.values()){
					useStatus = item._dnldr._status;
					switch(useStatus){
					case e_WANT_RESUME:
						return item;
					case e_WAITING:
						item.setStatus(DM_Status.e_WANT_START);
						return item;
					case e_WANT_STOP:
						// stopped while still waiting: no thread runs for it yet
						if(item._dnldr.getState() == Thread.State.NEW)
							return item;
						break;
					default:
					}
				}
				Log.i(TAG,"Waiting for items...");
				if(_items.size() == 0 && _dnldListner!=null)
					_dnldListner.enterIdleState();
				// Releases the lock while waiting. createDownload, changeItem, stopAllRunningItems
				// and finishing item threads call notify to wake it.
				_items.wait();
				Log.w(TAG,"Items has changed");
			}
		}
	}

}
