/*
 * An ImageButton that tracks its own media state and handles its own clicks. Each constructor
 * starts it in PLAY and registers itself as click listener; setState stores the state and picks
 * the background, b5 for PAUSE and b2 for every other state. onClick swaps PLAY and PAUSE,
 * re-applies DOWNLOAD or DOWNLOAD_PROGRESS unchanged and leaves NEW as it is.
 */
package com.evtavia.memorization.presentation.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.amr.holyquran.R;

public class MultimediaButton extends ImageButton implements
		View.OnClickListener {

	public static enum MultimediaButtonState {
		PAUSE, PLAY, DOWNLOAD, DOWNLOAD_PROGRESS, NEW
	}

	private MultimediaButtonState state;

	public MultimediaButton(Context context) {
		super(context);
		this.setState(MultimediaButtonState.PLAY);
		this.isInEditMode();
		this.setOnClickListener(this);
	}

	public MultimediaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setState(MultimediaButtonState.PLAY);
		this.setOnClickListener(this);
	}

	public MultimediaButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setState(MultimediaButtonState.PLAY);
		this.setOnClickListener(this);
	}

	/**
	 * The state is stored before any branch runs, so a null state is kept while the background
	 * stays as it was, since no branch matches it.
	 */
	public void setState(MultimediaButtonState state) {
		this.state = state;
		if (state == MultimediaButtonState.PLAY)
			this.setBackgroundResource(R.drawable.b2);
		else if (state == MultimediaButtonState.PAUSE)
			this.setBackgroundResource(R.drawable.b5);
		else if (state == MultimediaButtonState.DOWNLOAD)
			this.setBackgroundResource(R.drawable.b2);
		else if (state == MultimediaButtonState.DOWNLOAD_PROGRESS)
			this.setBackgroundResource(R.drawable.b2);
		else if (state == MultimediaButtonState.NEW)
			this.setBackgroundResource(R.drawable.b2);
	}

	public MultimediaButtonState getState() {
		return this.state;
	}

	/**
	 * A view holds one OnClickListener, so assigning another listener to this button replaces this
	 * one and the PLAY/PAUSE toggling stops.
	 */
	@Override
	public void onClick(View v) {
		if (this.state == MultimediaButtonState.PAUSE)
			this.setState(MultimediaButtonState.PLAY);
		else if (this.state == MultimediaButtonState.PLAY)
			this.setState(MultimediaButtonState.PAUSE);
		else if (this.state == MultimediaButtonState.DOWNLOAD)
			this.setState(MultimediaButtonState.DOWNLOAD);
		else if (this.state == MultimediaButtonState.DOWNLOAD_PROGRESS)
			this.setState(MultimediaButtonState.DOWNLOAD_PROGRESS);

	}
}
