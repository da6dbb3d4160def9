/*
 * Shows page images in ImageViews without blocking the UI thread. A hit in the static LRU cache,
 * which every loader shares, is set at once on the calling thread. A miss is decoded on this
 * loader's single worker, put in the cache and posted to the main thread through the Handler to
 * reach the view. The first decode pass reads only the bounds, to pick a sample size that shrinks
 * large images toward the screen size.
 */
package com.evtavia.memorization.business.cahsing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import com.evtavia.memorization.business.Constants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes page images off the UI thread, sampled down to the screen size, keeps the last few in
 * memory and shows them in their ImageView.
 */
public class ImageLoader {

    // the page on screen and one neighbour on each side
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(3);
    /**
     * A single thread, so decodes run one at a time in the order DisplayImage submitted them.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final Handler handler;

    public ImageLoader(Context context) {
        // Bound to the main looper, so setImageBitmap always runs on the UI thread even though
        // decoding does not.
        handler = new Handler(context.getMainLooper());
    }

    public void DisplayImage(final String path, final ImageView imageView) {
        // The cache key is the file path itself, so the same file under two path spellings is
        // decoded and cached twice.
        Bitmap bitmap = memoryCache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = decodeFile(path);
                // A file that can't be decoded caches nothing and leaves the ImageView showing
                // whatever it had before.
                if (decoded == null)
                    return;
                memoryCache.put(path, decoded);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(decoded);
                    }
                });
            }
        });
    }

    private Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Only images larger than the screen on some side are shrunk. For example, a 1920 x 3106
        // file on a 720 x 1280 screen gives heightRatio round(2.43) = 2 and widthRatio round(2.67)
        // = 3; the smaller value, 2, is used so that neither side ends up shorter than the screen.
        if (options.outHeight > Constants.SCREEN_HEIGHT || options.outWidth > Constants.SCREEN_WIDTH) {
            int heightRatio = Math.round((float) options.outHeight / (float) Constants.SCREEN_HEIGHT);
            int widthRatio = Math.round((float) options.outWidth / (float) Constants.SCREEN_WIDTH);
            options.inSampleSize = Math.min(heightRatio, widthRatio);
        }
        // The second pass reuses the same options, now with the sample size set, to decode the
        // pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Interrupts a running decode and drops queued ones, whose images are then never shown. The
     * static cache is kept, and the loader takes no new work afterwards.
     */
    public void shutdownLoader() {
        executorService.shutdownNow();
    }
}
