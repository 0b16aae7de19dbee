package com.lanveria.entity.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

/** The spinning progress dialog of the panels and the loading view. */
public class LanveriaProgressDialog extends ProgressDialog {
	public LanveriaProgressDialog(Context context) {
		super(context);
		setMessage("Loading...");
		setCancelable(false);
	}

	/** Hides or shows the dialog's window without dismissing it. */
	public void setVisible(boolean visible) {
		getWindow().getDecorView().setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
