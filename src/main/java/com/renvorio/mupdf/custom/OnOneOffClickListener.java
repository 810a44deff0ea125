/*
 * Guards a click handler with one boolean flag. onClick is final, so subclasses cannot skip the
 * guard, and the flag is cleared before onOneClick runs, so a click raised inside it is ignored.
 */
package com.renvorio.mupdf.custom;

import android.view.View;

/**
 * Runs onOneClick for the first click only; later clicks are ignored until reset() is called,
 * for example when the animation the click started has ended.
 */
public abstract class OnOneOffClickListener implements View.OnClickListener {
	private boolean armed = true;

	public abstract void onOneClick(View v);

	@Override
	public final void onClick(View v) {
		if (armed) {
			armed = false;
			onOneClick(v);
		}
	}

	public void reset() {
		armed = true;
	}
}
