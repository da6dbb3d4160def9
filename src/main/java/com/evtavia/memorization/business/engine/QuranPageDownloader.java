/*
 * Makes sure a Quran page image is stored locally, downloading it when it is absent. getQuranPage
 * checks the page number and reports a page that is already stored at once. When the device is
 * offline it reports a network error; otherwise it attaches this object to the shared download
 * manager and queues the image into a ".tmp" file. itemChanged renames the finished file, reads
 * the page number back from its name and reports it, or reports a download error, through
 * OnDownloadPageListener. cancelDownload stops the manager and drops both the downloader and the
 * listener.
 */
package com.evtavia.memorization.business.engine;

import android.content.Context;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.dm.DM_DownloadManager;
import com.evtavia.memorization.business.dm.DM_DownloadManager.DM_Item;
import com.evtavia.memorization.business.dm.DM_IDownloadListener;
import com.evtavia.memorization.presentation.QuranApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Locale;

public class QuranPageDownloader implements DM_IDownloadListener
{

    private DM_DownloadManager   downloader;
    private OnDownloadPageListener onDownloadPageListener;
    private Connection          conn;
    private Context             _context;
    private int pageNumber;

    public QuranPageDownloader(Context context,
                                 OnDownloadPageListener onDownloadPageListener)
    {
        _context = context;
        this.onDownloadPageListener = onDownloadPageListener;
        conn = new Connection();
    }

    /**
     * A number outside 1..PAGES_COUNT returns with no callback at all. Example: page 7 gives
     * "/PagesAndroid/page007.png", which serves as the download key, the remote suffix and the
     * local file name.
     */
    public void getQuranPage(int number)
    {
        if (number > QuranApplication.PAGES_COUNT || number < 1)
        {
            return;
        }
        // Only the latest requested number is kept; itemChanged reports each completion with the
        // page number of the downloaded file.
        pageNumber = number;
        
        FileManager fileManager = new FileManager();
        String page = String.format(Locale.US, "%03d", number);
        StringBuilder path = new StringBuilder(
                "/PagesAndroid/page" + page + ".png");
  
        fileManager.setlocalPath(path.toString());
        String remotePath =
                "http://downloads.example/quran/QuranMemorization" + path;
        if (!fileManager.isFileExists(path.toString()))
        {
            // The pages folder is created before the network check, so it exists even when the
            // device is offline.
            fileManager.createPagesDirectory();
            
            if (!conn.isNetworkConnected(_context))
            {
                onDownloadPageListener.onNetWorkError(
                        _context.getString(R.string.please_check_your_network_connection));
            } else
            {
                // The downloader is only obtained on this download path, so requests for pages
                // that are already stored never start the service.
                downloader = DM_DownloadManager.instance(this);
                if (!downloader.status())
                {
                    downloader.startService();
                }
                downloader.setListener(this);
               

                DM_Item item =
                        downloader.queryItem(path.toString());
                // The page is only queued when queryItem finds nothing for this key, so repeated
                // requests do not queue it twice.
                if (item == null)
                {
                    downloader.createDownload(
                            path.toString(), remotePath,
                            fileManager.getLocalPath()
                                    + ".tmp");
                }
            }
        } else
        {
            onDownloadPageListener.onPageDownloadComplete(number);
        }
    }

    /**
     * If any step throws InterruptedException, the steps after it are skipped, including clearing
     * the downloader and the listener fields.
     */
    public void cancelDownload()
    {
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
                onDownloadPageListener = null;
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void itemChanged(DM_Item item)
    {
        switch (item.status())
        {
        case e_COMPLETED:

            // strip the ".tmp" suffix to get the final file name
            String path = item.localPath().substring(0,
                    item.localPath().length() - 4);
            // Example: ".../page007.png.tmp" becomes ".../page007.png", and the characters from
            // length-7 to length-4 give "007", which is parsed as 7. The rename result is not
            // checked.
            File quranPageFrom = new File(item.localPath());
            File quranPageTo = new File(path);
            quranPageFrom.renameTo(quranPageTo);
            // "...pageNNN.png" gives NNN
            onDownloadPageListener.onPageDownloadComplete(Integer.parseInt(path.substring(path.length() - 7, path.length() - 4)));
            break;
        case e_CONNECTION_ERROR:
        case e_NETWORK_ERROR:
        case e_LOCAL_ERROR:
        case e_UNKNOWN_ERROR:
        case e_REMOTE_ERROR:
        case e_URL_ERROR:
            // All six error statuses produce one generic message; any other status is ignored.
            onDownloadPageListener.onNetWorkError(_context.getString(R.string.download_error_message));
            break;
        }
    }

    @Override
    public void itemProgress(DM_Item item)
    {

    }

    @Override
    public void enterIdleState()
    {

    }

    @Override
    public void itemDownloaded(int pageNumber)
    {

    }

    @Override
    public void onNetworkError()
    {
        
    }

    /**
     * Opening the stream creates or truncates the file. A FileNotFoundException is caught here and
     * null is returned instead.
     */
    @Override
    public FileOutputStream getFileOutputStream(String path)
            throws FileNotFoundException
    {
        File file = new File(path);
        FileOutputStream stream = null;
        
        try
        {
            stream = new FileOutputStream(file);
           
        } catch (FileNotFoundException e)
        {
            
        }
        
        return stream;
    }

    @Override
    public void showProgressBar()
    {

    }

    @Override
    public void audioItemsDownloaded(int itemsCount, int surahNumber,
            int ayahNumber)
    {

    }
}
