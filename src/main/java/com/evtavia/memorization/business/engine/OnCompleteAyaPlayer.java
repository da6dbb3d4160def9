/*
 * Callbacks that take an ayah number: one for reading, one for memorizing with a start page.
 */
package com.evtavia.memorization.business.engine;

public interface OnCompleteAyaPlayer {

	public void ReadingAya(int ayah);

	public void MemorizeAya(int ayah, int statPage);

}
