package com.lanveria.scmj.page;

import android.widget.PopupWindow;

/** A popup that PopupwindowManager shows and closes by id. */
public abstract class PopupWindowBase {
	protected PopupWindow popupWindow;

	protected abstract void initView();

	public abstract void show(String postData, String mid);

	/** True when this closed a visible panel that the caller should treat as handled. */
	public abstract boolean close();
}
