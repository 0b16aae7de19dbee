package com.lanveria.entity.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanveria.made.AppActivity;

public class UtilTool {
	/** Drops the background of the view with this id, recycling its bitmap. */
	public static void releaseViewImage(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view != null) {
			recycle(view.getBackground());
			view.setBackgroundDrawable(null);
		}
	}

	/** Drops the picture of the ImageView with this id, recycling its bitmap. */
	public static void releaseImage(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view instanceof ImageView) {
			recycle(((ImageView) view).getDrawable());
			((ImageView) view).setImageDrawable(null);
		}
	}

	private static void recycle(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			((BitmapDrawable) drawable).getBitmap().recycle();
		}
	}

	/** Opens the dialer with the number. */
	public static void callPhone(Activity activity, String phone) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static void showToast(final String text) {
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(AppActivity.mActivity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
