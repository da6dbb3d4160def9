/*
 * Callbacks that pass a page index, an ayah number and a long progress value.
 */
package com.evtavia.memorization.business.engine;

public interface OnPageChangeListener {
	public void onPageChange(int idx);

	public void onAyahChange(int Ayanumber);

	public void onItemProgess(long progress);

}
