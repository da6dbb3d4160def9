/*
 * Callbacks for a long-pressed ayah: recitation done, download done with its QuranAyah, download
 * progress, and network error.
 */
package com.evtavia.memorization.business.engine;

import com.evtavia.memorization.business.models.QuranAyah;

public interface OnLongPressAyahListener {

	public void onAyahReciteComplete();

	public void onAyahDownloadComplete(QuranAyah qAyah);

	public void onAyahDownloadProgress(int progress);

	public void onAyahDownloadNetworkError(String errorMessage);
}
