/*
 * Lets the player pick a gallery picture and saves it as a PNG. pick stores the request's data and
 * the scaling choice, then starts the picker. onSaveBitmap, called with the picker's result
 * intent, reads those stored fields, so it must come after pick on the same instance. The saved
 * path is also kept in ConstantValue.feedImagePath. Any IO or JSON error is logged, and Lua then
 * hears nothing from this class.
 */
package com.lanveria.entity.images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

/**
 * Picks a picture from the gallery (request 1001) and saves it as the image folder's
 * myScreenshot.png. For "UpLoadImage" it is then uploaded to the Url and Api of Lua's data; for
 * any other key Lua hears {"status": 1, "path": the saved file}.
 */
public class SaveImage {
	/**
	 * The request code the picker is started with, so its result can be told apart.
	 */
	public static final int REQUEST_PICK = 1001;
	private final Activity activity;
	private final String luaKey;
	private String data;
	/**
	 * data and limited persist from pick to onSaveBitmap; a later pick on the same instance
	 * overwrites them.
	 */
	private boolean limited;

	public SaveImage(Activity activity, String luaKey) {
		this.activity = activity;
		this.luaKey = luaKey;
	}

	public void doPickPhotoFromGalleryNoLimit(String data) {
		pick(data, false);
	}

	/** The picture is scaled down to fit the "width" and "height" of data. */
	public void doPickPhotoFromGallery(String data) {
		pick(data, true);
	}

	private void pick(String data, boolean limited) {
		this.data = data;
		this.limited = limited;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK);
	}

	public void onSaveBitmap(Intent result) {
		try {
			// Null or empty data is read as an empty object. A limited pick then fails with a
			// JSONException, since it needs "width" and "height".
			JSONObject json = new JSONObject(data == null || data.isEmpty() ? "{}" : data);
			InputStream in = activity.getContentResolver().openInputStream(result.getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream returns null for content it cannot decode, and that case is reported as
			// an IOException.
			if (bitmap == null) {
				throw new IOException("not a picture: " + result.getData());
			}
			if (limited) {
				// The min with 1 means a picture is only ever shrunk. Example: 2000x1000 into
				// width 500, height 500 gives min(0.25, 0.5) = 0.25, which makes it 500x250.
				float scale = Math.min(1f, Math.min(json.getInt("width") / (float) bitmap.getWidth(),
						json.getInt("height") / (float) bitmap.getHeight()));
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
						Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			}
			// The file name is appended directly to getImagePath's string, with no separator
			// added.
			String path = AppActivity.mActivity.getImagePath() + "myScreenshot.png";
			FileOutputStream out = new FileOutputStream(path);
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			ConstantValue.feedImagePath = path;
			if ("UpLoadImage".equals(luaKey)) {
				// The upload sends the in-memory bitmap, already scaled if limited, and
				// UploadImage answers Lua. A missing "Api" or "Url" throws only after the file has
				// been saved.
				UploadImage.uploadPhoto(activity, bitmap, path,
						json.getJSONObject("Api").toString(), json.getString("Url"), luaKey);
				return;
			}
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("status", 1);
			map.put("path", path);
			final String answer = new JsonUtil(map).toString();
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				public void run() {
					HandMachine.getHandMachine().luaCallEvent(luaKey, answer);
				}
			});
		} catch (IOException e) {
			Log.e("SaveImage", luaKey, e);
		} catch (JSONException e) {
			Log.e("SaveImage", luaKey, e);
		}
	}
}
