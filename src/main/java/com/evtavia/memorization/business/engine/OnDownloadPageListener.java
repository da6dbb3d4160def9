/*
 * Callbacks for a downloaded page number or a network error message.
 */
package com.evtavia.memorization.business.engine;

public interface OnDownloadPageListener {

	public void onPageDownloadComplete(int page);

	public void onNetWorkError(String errorMessage);

}
