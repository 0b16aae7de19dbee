package com.lanveria.scmj.servrice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.scmj.constant.ConstantValue;

/**
 * The customer-service page: ConstantValue.service_url with the api data, in an activity of its
 * own. ConstantValue.isInService holds while it is up.
 */
public class UserServrice {
	private static final UserServrice instance = new UserServrice();

	public static UserServrice getInstance() {
		return instance;
	}

	/** flag is added to the intent's flags. */
	public void startActivity(Activity activity, String data, int flag) {
		Intent intent = new Intent(activity, ServiceActivity.class);
		intent.putExtra("url", ConstantValue.service_url + "&" + data);
		intent.addFlags(flag);
		ConstantValue.isInService = true;
		activity.startActivity(intent);
	}

	public static class ServiceActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			WebView webView = new WebView(this);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(getIntent().getStringExtra("url"));
			setContentView(webView);
		}

		@Override
		protected void onDestroy() {
			ConstantValue.isInService = false;
			super.onDestroy();
		}
	}
}
