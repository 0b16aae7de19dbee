/*
 * Shows an activity page in a WebView that sits in a layout the host activity already contains.
 * The page is ConstantValue.huodongUrl joined by "&" to the caller's query string, with a progress
 * dialog shown while pages load. Links starting with "lanveria-client-api:" close the popup, and
 * their jump and jump_param values are sent to Lua as "ActivityGoFunction"; other links load in
 * the same WebView. show() reloads on every call and clears cache and history when the mId
 * changes. close() hides the layout and sends "activityClose" to Lua.
 */
package com.lanveria.scmj.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;
import com.tencent.tmgp.boyaa.scmj.R;

import java.util.TreeMap;

public class SubHuodongPopuWindow extends PopupWindowBase {

	/**
	 * Kept as an Activity because the views are looked up in its current content view rather than
	 * inflated here.
	 */
	private Activity context = null;
	private RelativeLayout huodongLayout = null;
	private WebView huodongWebView = null;
	/**
	 * Query string appended after "&" to the base URL; show() replaces it before every load.
	 */
	private String huodongInfo;
	/**
	 * Id from the last show(); a different id makes show() clear the cache and history.
	 */
	private String mid;
	private boolean needToClearHistory = false;
	private LanveriaProgressDialog proDialog = null;

	public SubHuodongPopuWindow(Activity context, String api, String mId) {
		this.context = context;
		this.huodongInfo = api;
		this.mid = mId;
		initView();
		// Created after initView(), which is why every WebViewClient callback null-checks
		// proDialog.
		this.proDialog =  new LanveriaProgressDialog(context);
	}
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void initView() {
		// This id must already be in the activity's view tree, or the lookup returns null and the
		// next line fails.
		huodongLayout = (RelativeLayout) this.context.findViewById(R.id.huodong_popu_layout);
		huodongWebView = (WebView) huodongLayout.findViewById(R.id.fanxing_webview);
		// 如果需要h5使用本地存储进行数据缓存，务必添加下列配置项
		huodongWebView.getSettings().setDomStorageEnabled(true);
		huodongWebView.getSettings().setDatabaseEnabled(true);
		// 8 MB limit: 1024 * 1024 * 8 = 8,388,608 bytes.
		huodongWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = AppActivity.mActivity
				.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		huodongWebView.getSettings().setAppCachePath(appCachePath);
		huodongWebView.getSettings().setAllowFileAccess(true);
		huodongWebView.getSettings().setAppCacheEnabled(true);
		//android 缓存机制
		huodongWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		//build h5 datebase
		String databasePath = AppActivity.mActivity
				.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		huodongWebView.getSettings().setDatabasePath(databasePath);
		
		
		
		WebSettings webSet = huodongWebView.getSettings();
		webSet.setLoadWithOverviewMode(true);
		webSet.setUseWideViewPort(true);
		webSet.setBuiltInZoomControls(false);
		webSet.setSupportZoom(false);
		//設置縮放為遠
		webSet.setDefaultZoom(WebSettings.ZoomDensity.FAR); 
		webSet.setJavaScriptEnabled(true);
		// A transparent background lets the layout behind the WebView show through.
		huodongWebView.setBackgroundColor(0);
		
		webSet.setDefaultTextEncodingName("utf-8");// 设置编码格式
		
		Button back=(Button)huodongLayout.findViewById(R.id.close_js);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		// Skips taking focus when the popup is meant to load hidden (flag 1, see show()).
		if (ConstantValue.refreshLoginActivityFlag != 1) {
			huodongWebView.requestFocus();
		}
		//设置下载监听器
		huodongWebView.setDownloadListener(new WebViewDownLoadListener());
		//设置监听器
		huodongWebView.setWebViewClient(new WebViewClient(){
			//重写加载网页数据，使其在自己的webview中打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("huodong",url);
				// The custom scheme is never loaded; it is turned into a Lua call instead.
				if (url.startsWith("lanveria-client-api:")) {
					close();
					startGame(url);
				}else {
					if (null != proDialog) {
						proDialog.show();
					}
					// Loading manually and returning true keeps every navigation inside this
					// WebView and shows the progress dialog for it.
					view.loadUrl(url);
				}
				return true;
			}
			//隐藏进度圈
			public void onPageFinished(WebView view, String url) {
				if (null != proDialog) {
					proDialog.dismiss();
				}
				// When set, history is cleared only once the new page has finished, so back
				// navigation cannot reach older pages.
				if (needToClearHistory) {
					needToClearHistory = false;
					huodongWebView.clearHistory();
				}
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// If the view lands on a blank page, the activity URL is loaded again in its
				// place.
				if(url.equals("about:blank")){
					huodongWebView.loadUrl(ConstantValue.huodongUrl+"&"+huodongInfo);
				}
				super.onPageStarted(view, url, favicon);
			}
		
		});
		huodongLayout.setFocusableInTouchMode(true);
	}
	//下载类
	private class WebViewDownLoadListener implements DownloadListener {  
        @Override  
        public void onDownloadStart(String url, String userAgent,  
                String contentDisposition, String mimetype, long contentLength) {  
            // Downloads are passed to whatever app handles ACTION_VIEW for the URL.
            Uri uri = Uri.parse(url);  
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
            context.startActivity(intent);  
  
        }  
  
    }
	
	/**
	 * Starts cookie syncing and removes session cookies, leaving persistent cookies in place.
	 */
	public static void synCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
	}

	/**
	 * Example: "...?jump=shop&jump_param=a=1&b=2" gives jump "shop" (from after the 5 characters
	 * of "jump=" up to the next "&") and param "a=1&b=2" (from after the 11 characters of
	 * "jump_param=" to the end, so it may contain "&"). A missing key leaves its value "".
	 */
	private void startGame(String url) {
		int jumpIndex = url.indexOf("jump=");
		int paramIndex = url.indexOf("jump_param=");
		String jump = "";
		String param = "";
		if (jumpIndex > 0) {
			jump = url.substring(jumpIndex + 5 , url.indexOf("&", jumpIndex) > 0 ? url.indexOf("&", jumpIndex) : url.length());
		}
		if (paramIndex > 0) {
			param = url.substring(paramIndex + 11 , url.length());
		}
		// This jump is only forwarded when ConstantValue.simType is 1; otherwise only a toast is
		// shown.
		if (jump.equals("buyCoinsForActivityMM") && ConstantValue.simType != 1 ) {
			UtilTool.showToast("该活动仅支持移动用户");
		}else {
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("jump", jump);
			map.put("jump_param", param);
			final JsonUtil statusJson = new JsonUtil(map);
			final String functionParams = statusJson.toString();
			// Lua events go through runOnLuaThread, not the WebView's callback thread.
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent("ActivityGoFunction", functionParams);
				}
			});
		}
	}
	@Override
	public void show(String api, String mId) {
		huodongInfo = api;
		// Passing null here throws, because show() calls mid.equals(mId) and mid comes from the
		// constructor.
		if (!mid.equals(mId)) {
			huodongWebView.clearCache(true);
			huodongWebView.getSettings().setDomStorageEnabled(true);
			huodongWebView.getSettings().setDatabaseEnabled(true);
			huodongWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
			String appCachePath = AppActivity.mActivity
					.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
			huodongWebView.getSettings().setAppCachePath(appCachePath);
			huodongWebView.getSettings().setAllowFileAccess(true);
			huodongWebView.getSettings().setAppCacheEnabled(true);
			huodongWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			huodongWebView.clearHistory();
			mid = mId;
		}
		// A flag of 1 loads the page with the layout hidden and resets the flag, so the next
		// show() is visible.
		if (ConstantValue.refreshLoginActivityFlag == 1) {
			huodongLayout.setVisibility(View.GONE);
			ConstantValue.refreshLoginActivityFlag = 0;
		}else {
			huodongLayout.setVisibility(View.VISIBLE);
			proDialog.show();
		}
		huodongWebView.loadUrl(ConstantValue.huodongUrl+"&"+huodongInfo);
	}
	@Override
	public boolean close() {
		// Returns false without notifying Lua when already hidden, so "activityClose" is sent once
		// per visible session.
		if (huodongLayout.getVisibility() == View.GONE) {
			return false;
		}
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("activityClose", "");
			}
		});
		if (null != proDialog) {
			proDialog.dismiss(); 
		}
		huodongLayout.setVisibility(View.GONE);
		return true;
	}
}
