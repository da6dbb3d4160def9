/*
 * Callback that passes the surah and ayah whose download has completed.
 */
package com.evtavia.memorization.business.engine;

public interface OnAyahDownloadCompleteListener {

	public void onDownloadComplete(int sura, int aya);
}
