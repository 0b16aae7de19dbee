/*
 * Shows the bundled page help/paixing.html in a focusable PopupWindow centred on the activity,
 * with a cancel button that dismisses it. The initial zoom scales with screen width against an
 * 800-pixel reference.
 */
package com.lanveria.scmj.page;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tencent.tmgp.boyaa.scmj.R;

public class PaiXingPopuWindow extends PopupWindowBase {
	private Activity context;

	public PaiXingPopuWindow(Activity context) {
		this.context = context;
		initView();
	}

	protected void initView() {
		View helpview = LayoutInflater.from(context.getApplicationContext())
				.inflate(R.layout.paixing, null);
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		ImageView paixing_bg = (ImageView) helpview.findViewById(R.id.paixing_bg);
		int width = dm.widthPixels;
		// The window is 24 px wider than the background image's layout width and exactly as tall.
		int w = paixing_bg.getLayoutParams().width + 24;
		int h = paixing_bg.getLayoutParams().height;
		// For example, a 1600-pixel-wide screen gives scale_x 2.0, and so an initial scale of 160
		// below.
		float scale_x = (float) (width / 800.0);

		popupWindow = new PopupWindow(helpview, w, h, true);
		WebView helpWebView = (WebView) helpview.findViewById(R.id.paixing_webview);
		Button bt = (Button) helpview.findViewById(com.example.msdklibrary.R.id.cancel);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});
		helpWebView.getSettings()
				.setJavaScriptEnabled(true); // 设置WebView属性,能够执行Javascript脚本
		helpWebView.setBackgroundColor(0); // 设置背景色
		helpWebView.getSettings().setDefaultTextEncodingName("utf-8");
		helpWebView.loadUrl("file:///android_asset/help/paixing.html");// 加载需要显示的网页
		helpWebView.setInitialScale((int) (80 * scale_x));// 缩放到默认大小
		helpview.setFocusableInTouchMode(true);
		popupWindow.setContentView(helpview);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// A non-null background drawable, together with focusable true, lets a touch outside the
		// window or the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void show(String postData, String mid) {
		// Both arguments are ignored; every show places the same window at the centre.
		popupWindow.showAtLocation(context.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	@Override
	public boolean close() {
		popupWindow.dismiss();
		// Always returns false, unlike HuodongPopuWindow, which reports whether it hid anything.
		return false;
	}
}
