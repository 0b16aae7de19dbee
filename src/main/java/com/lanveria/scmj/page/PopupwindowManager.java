/*
 * Lazily created singleton that caches one popup per integer id. showPopupWindow builds the popup
 * on the first request for an id, stores it and shows it, and later requests reuse the stored
 * instance. closePopupWindow forwards to the cached popup's close, and release drops the whole
 * cache.
 */
package com.lanveria.scmj.page;

import android.app.Activity;

import java.util.HashMap;

public class PopupwindowManager {
	public static final int POPUPWINDOW_PAIXING = 8;
	public static final int POPUPWINDOW_TUTORIAL = 9;
	public static final int POPUPWINDOW_SHOWEDITTEXT = 10;
	public static final int POPUPWINDOW_HUADONG = 11;
	public static final int POPUPWINDOW_SUB_HUADONG = 12;
	/**
	 * Created on the first getPopupwindowManager call and set back to null by release.
	 */
	private static PopupwindowManager instance;
	private HashMap<Integer, PopupWindowBase> popups = new HashMap<Integer, PopupWindowBase>();

	private PopupwindowManager() {
	}

	public static PopupwindowManager getPopupwindowManager() {
		if (instance == null) {
			instance = new PopupwindowManager();
		}
		return instance;
	}

	/**
	 * After release, the next request builds every popup again against whatever activity is passed
	 * at that time.
	 */
	public static void release() {
		if (instance != null) {
			instance.popups.clear();
		}
		instance = null;
		System.gc();
	}

	public void showPopupWindow(Activity context, int popupId,String addInfo,String mid) {
		// On the reuse path the popup keeps the Activity it was built with; only addInfo and mid
		// reach show.
		PopupWindowBase popup = popups.get(popupId);
		if (popup != null) {
			popup.show(addInfo,mid);
		} else {
			// An id that matches no case leaves popup null, so nothing is cached or shown.
			switch (popupId) {
			case POPUPWINDOW_PAIXING:
				popup = getPaixingPopupwindow(context);
				popups.put(popupId, popup);
				break;
			case POPUPWINDOW_TUTORIAL:
				popup = getTutorialPopupwindow(context);
				popups.put(popupId, popup);
				break;
			case POPUPWINDOW_SHOWEDITTEXT:
				popup = getShowEditTextPopupwindow(context);
				popups.put(popupId, popup);
				break;
			case POPUPWINDOW_HUADONG:
				// The activity popups receive addInfo and mid in their constructor and again in
				// show.
				popup = getHuodongPopuWindow(context,addInfo,mid);
				popups.put(popupId, popup);
				break;
			case POPUPWINDOW_SUB_HUADONG:
				popup = getSubHuodongPopuWindow(context,addInfo,mid);
				popups.put(popupId, popup);
				break;
			}
			if(popup != null){
				popup.show(addInfo,mid);
			}
		}
	}

	public PopupWindowBase getPopupWindow(int popupId) {
		return popups.get(popupId);
	}

	public PopupWindowBase getHuodongPopuWindow(Activity context,
			String postData, String mid) {
		return new HuodongPopuWindow(context, postData, mid);
	}
	
	public PopupWindowBase getSubHuodongPopuWindow(Activity context,
			String postData, String mid) {
		return new SubHuodongPopuWindow(context, postData, mid);
	}

	public PopupWindowBase getPaixingPopupwindow(Activity context) {
		return new PaiXingPopuWindow(context);

	}

	public PopupWindowBase getTutorialPopupwindow(Activity context) {
		return new TutorialPopuWindow(context);

	}

	public PopupWindowBase getShowEditTextPopupwindow(Activity context) {
		return new ShowEditTextPopuWindow(context);
	}
	
	/**
	 * Returns false for an id never shown; otherwise it returns whatever that popup's close
	 * reports.
	 */
	public boolean closePopupWindow(int popid){
		PopupWindowBase pop = popups.get(popid);
		if(pop!= null){
			return pop.close();
		}else{
			return false;
		}
	}
}
