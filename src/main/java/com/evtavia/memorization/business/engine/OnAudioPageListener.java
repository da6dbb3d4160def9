/*
 * Callbacks for page audio finishing with a reload flag, download outcome and surah change.
 */
package com.evtavia.memorization.business.engine;

public interface OnAudioPageListener {

	public void onAudioPagePlayCompelete(boolean reloadPage);

	public void onAudioPageDownloadError(String errorMessage);

	public void onAudioPageDownloadCompelete();

	public void onAudioSurahChange(int pageNumber);
}
