package com.lanveria.entity.common;

/** Work for ThreadTask: onThreadRun off the main thread, then onAfterUIRun on it. */
public interface OnThreadTask {
	void onUIBackPressed();

	void onThreadRun();

	void onAfterUIRun();
}
