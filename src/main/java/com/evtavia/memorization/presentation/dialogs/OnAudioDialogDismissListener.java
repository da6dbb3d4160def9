/*
 * Callback that passes a state, reciter and repetition value when dismissed.
 */
package com.evtavia.memorization.presentation.dialogs;

public interface OnAudioDialogDismissListener {
	public void onAudioDialogDismiss(int state,String reciter,int repetetion);
}
