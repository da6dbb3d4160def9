/*
 * Callbacks for a new page index and for a new surah and ayah pair.
 */
package com.evtavia.memorization.business.engine;

public interface OnAudioChangeListener {

	public void onPageChange(int idx);

	public void onAyahChange(int sura, int ayah);

}
