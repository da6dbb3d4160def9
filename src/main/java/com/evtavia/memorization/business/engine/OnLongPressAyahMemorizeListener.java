/*
 * Single callback fired when a long-pressed ayah finishes its recitation.
 */
package com.evtavia.memorization.business.engine;

public interface OnLongPressAyahMemorizeListener {

	public void onAyahReciteComplete();
}
