/*
 * Single callback that passes one int when a download completes.
 */
package com.evtavia.memorization.business.engine;

public interface OnAyaDownloadListener {
	public void onCompleteDownload(int complete);
}
