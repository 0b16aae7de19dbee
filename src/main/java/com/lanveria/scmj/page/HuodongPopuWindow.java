/*
 * Shows an activity web page inside a layout that already exists in the host activity, by toggling
 * that layout's visibility rather than opening a real PopupWindow. The constructor finds the
 * layout and its WebView and sets the WebView up with no caching and JavaScript on. show loads
 * ConstantValue.huodongUrl with the posted data appended and sets
 * AppActivity.mActivity.stopRender. Links using the lanveria-client-api: scheme close the page and
 * pass their jump values to Lua as ActivityGoFunction, and other links load in place behind the
 * progress dialog. close hides the layout, clears stopRender and tells Lua activityClose.
 */
package com.lanveria.scmj.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lanveria.entity.common.LanveriaProgressDialog;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;
import com.tencent.tmgp.boyaa.scmj.R;

import java.util.TreeMap;

public class HuodongPopuWindow extends PopupWindowBase {
	/**
	 * Query-string fragment appended after "&" to ConstantValue.huodongUrl, replaced on every
	 * show.
	 */
	private String huodongInfo;
	private Activity context;
	private RelativeLayout huodongLayout = null;
	private WebView huodongWebView = null;
	private LanveriaProgressDialog proDialog = null;
	/**
	 * Last mid received; show compares it with equals, so it must not be null, and a different
	 * value clears the WebView cache and history before loading.
	 */
	private String mid;
	/**
	 * Set by show and consumed by the next onPageFinished, so history is cleared only once the new
	 * page has loaded and Back cannot return to pages from an earlier show.
	 */
	private boolean needToClearHistory = false;

	public HuodongPopuWindow(Activity context, String huodongInfo, String mid) {
		this.context = context;
		this.huodongInfo = huodongInfo;
		this.mid = mid;
		initView();
		proDialog = new LanveriaProgressDialog(context);
	}

	protected void initView() {
		// The host activity's content view must already contain huodong_layout; otherwise
		// findViewById returns null and the next line throws.
		huodongLayout = (RelativeLayout) context.findViewById(R.id.huodong_layout);
		huodongWebView = (WebView) huodongLayout.findViewById(R.id.huodong_webview);
		huodongWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		huodongWebView.clearCache(true);
		huodongWebView.clearView();
		huodongWebView.clearHistory();
		// 清空WebView 缓存 保证 能够显示最新的内容
		WebSettings settings = huodongWebView.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true); // 设置WebView属性,能够执行Javascript脚本
		huodongWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		huodongWebView.setBackgroundColor(0); // 设置背景色
		huodongWebView.setBackgroundResource(R.drawable.blank);
		// Marks an activity page as open; the Back path and close both set it back to false.
		ConstantValue.isInActivity = true;
		settings.setDefaultTextEncodingName("utf-8");
		Button back = (Button) huodongLayout.findViewById(com.example.msdklibrary.R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back first walks the WebView history. Only when no history remains does it
				// dismiss the dialog, send updateactivityNum to Lua and close.
				if (huodongWebView.canGoBack()) {
					huodongWebView.goBack();
				} else {
					if (proDialog != null) {
						proDialog.dismiss();
					}
					AppActivity.mActivity.runOnLuaThread(new Runnable() {
						public void run() {
							HandMachine.getHandMachine().luaCallEvent("updateactivityNum", "");
						}
					});
					ConstantValue.basePlatform.showSprite();
					ConstantValue.isInActivity = false;
					close();
				}
			}
		});
		huodongWebView.requestFocus();
		huodongWebView.setDownloadListener(new WebViewDownLoadListener());
		huodongWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("huodong", url);
				// Returning true for every URL keeps all navigation inside this WebView instead of
				// passing it to another app.
				if (url.startsWith("lanveria-client-api:")) {
					close();
					startGame(url);
				} else {
					if (proDialog != null) {
						proDialog.show();
					}
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (proDialog != null) {
					proDialog.dismiss();
				}
				// The flag set by show takes effect here, after the new page has finished, so
				// clearHistory drops the entries that came before it.
				if (needToClearHistory) {
					needToClearHistory = false;
					huodongWebView.clearHistory();
				}
				super.onPageFinished(view, url);
			}

		});
		huodongLayout.setFocusableInTouchMode(true);
	}

	/**
	 * Starts the legacy cookie sync manager and then removes session cookies, so the next load
	 * starts without them.
	 */
	public static void synCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
	}

	private void startGame(String url) {
		String jump = "";
		String param = "";
		// jump runs from "jump=" to the first '&' after it, or to the end. jump_param takes
		// everything after it. For "x:go?from=hall&jump=shop&jump_param=a=1&b=2" that gives
		// jump "shop" and param "a=1&b=2". A missing key stays an empty string.
		int jumpIndex = url.indexOf("jump=");
		int paramIndex = url.indexOf("jump_param=");
		// The > 0 test treats a key at position 0 as missing; in a lanveria-client-api: URL, which
		// is the only URL passed here, the key comes after the scheme.
		if (jumpIndex > 0) {
			jump = url.substring(jumpIndex + "jump=".length(),
					(url.indexOf("&", jumpIndex) > 0) ? url.indexOf("&", jumpIndex) : url.length());
		}
		if (paramIndex > 0) {
			param = url.substring(paramIndex + "jump_param=".length(),
					url.length());
		}
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("jump", jump);
		map.put("jump_param", param);

		JsonUtil statusJson = new JsonUtil(map);
		final String functionParams = statusJson.toString();
		// Lua events are posted through runOnLuaThread, so the Lua handler runs on the Lua thread
		// and not on the UI thread that called this.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("ActivityGoFunction",
						functionParams);
			}
		});
	}

	private class WebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			 // Downloads are not handled in the WebView; the URL is handed to whichever app
			 // accepts ACTION_VIEW.
			 Uri uri = Uri.parse(url);
		      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		      context.startActivity(intent);
		}
	}

	@Override
	public void show(String postData, String mid) {
		if (context.getWindow().getDecorView() != null) {
			proDialog.show();
			huodongInfo = postData;
			// With the same mid the cache is kept, and only the history is cleared later through
			// needToClearHistory.
			if (!this.mid.equals(mid)) {
				huodongWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				huodongWebView.clearCache(true);
				huodongWebView.clearHistory();
				this.mid = mid;
			}
			huodongLayout.setVisibility(View.VISIBLE);
			huodongWebView.clearView();
			needToClearHistory = true;
			// For example, if huodongUrl is "u?a=1" and postData is "b=2", the loaded URL is
			// "u?a=1&b=2".
			huodongWebView.loadUrl(ConstantValue.huodongUrl + "&" + huodongInfo);
			AppActivity.mActivity.stopRender = true;
		}
	}

	@Override
	public boolean close() {
		boolean isBack = false;
		// The visibility check means a second close sends nothing and returns false; the return
		// value is true only when the page was actually hidden.
		if (huodongLayout.getVisibility() != View.GONE) {
			// Clears renderFinish and stopRender, then spins until renderFinish is true again, so
			// the activityClose event is only posted after that point.
			AppActivity.mActivity.renderFinish = false;
			AppActivity.mActivity.stopRender = false;
			while (!AppActivity.mActivity.renderFinish) {
			}
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				public void run() {
					HandMachine.getHandMachine().luaCallEvent("activityClose",
							"");
				}
			});
			huodongLayout.setVisibility(View.GONE);
			ConstantValue.basePlatform.showSprite();
			ConstantValue.isInActivity = false;
			if (proDialog != null) {
				proDialog.dismiss();
			}
			isBack = true;
		}
		return isBack;
	}
}
