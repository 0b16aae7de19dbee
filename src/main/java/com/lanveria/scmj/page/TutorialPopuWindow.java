/*
 * Displays a full-screen, focusable popup with a Gallery of tutorial images from ImageAdapter.
 * Tapping an item tagged "over" closes it through PopupwindowManager; tapping any other item sends
 * a right D-pad key, which advances the gallery one item. show() centres it on the activity's
 * decor view and close() dismisses it.
 */
package com.lanveria.scmj.page;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.PopupWindow;

import com.lanveria.made.AppActivity;
import com.tencent.tmgp.boyaa.scmj.R;

public class TutorialPopuWindow extends PopupWindowBase{
	
	private Activity context ;
	
	public TutorialPopuWindow(Activity context) {
		this.context = context;
		initView();
	}

	@Override
	protected void initView() {
		View helpview = LayoutInflater.from(context.getApplicationContext()).inflate(
				R.layout.tutorialpage, null);
		final Gallery gallery = (Gallery) helpview.findViewById(R.id.gallery);
		gallery.setAdapter(new ImageAdapter(context));
		//点击事件
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View v, int position, long id) {
						// A view with no tag throws here, so every item view needs a tag.
						if ("over".equals(v.getTag().toString())) {
							PopupwindowManager.getPopupwindowManager().closePopupWindow(PopupwindowManager.POPUPWINDOW_TUTORIAL);
						}else {
							// A simulated right D-pad key press, passed with a null event, scrolls
							// the gallery to the next item.
							gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
						}
					}
				});
		//获取屏幕的大小
		DisplayMetrics dm = new DisplayMetrics();
		// The popup is sized to the screen in pixels so it covers the whole display.
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(helpview, width, height,true);
	}

	@Override
	public void show(String api, String mid) {
		popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	@Override
	public boolean close() {
		popupWindow.dismiss();
		if (AppActivity.mActivity.proDialog != null && AppActivity.mActivity.proDialog.isShowing()) {
			// After dismissing, the activity's progress dialog is made visible again if it is
			// still marked as showing.
			AppActivity.mActivity.proDialog.setVisible(true);
		}
		// Returns false even though the popup was dismissed.
		return false;
	}

}
