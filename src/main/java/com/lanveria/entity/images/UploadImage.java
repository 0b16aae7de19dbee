package com.lanveria.entity.images;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lanveria.entity.common.SDTools;
import com.lanveria.made.AppHttpPost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

/**
 * Posts a picture (the bitmap, else the file at path) as multipart form data: the field "api"
 * and the file "upload". Lua hears luaKey with {"status": 1, "ret": the server's answer} or
 * {"status": 0, "ret": the failure}.
 */
public class UploadImage {
	private static final String BOUNDARY = "----LanveriaUpload";

	public static void uploadPhoto(Activity activity, final Bitmap photo, final String path,
			final String api, final String url, final String luaKey) {
		AppHttpPost.answerLua(luaKey, new Callable<String>() {
			public String call() throws Exception {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"api\"\r\n\r\n"
						+ api + "\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"upload\";"
						+ " filename=\"myScreenshot.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
				if (photo != null) {
					photo.compress(Bitmap.CompressFormat.PNG, 100, body);
				} else {
					SDTools.copy(new FileInputStream(new File(path)), body);
				}
				body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				return AppHttpPost.post(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
			}
		});
	}
}
