package kr.co.lanleno.dmpcontrol.action;

import android.view.View;

/**
 * An action an ad frame runs; a subclass hands up the one value it acts with.
 */
public abstract class action {
	protected final Object mValue;

	public action(Object value) {
		mValue = value;
	}

	public abstract void doAction(View frame);
}
