/*
 * Hosts the game's activity: lifecycle callbacks drive the shared platform object in
 * ConstantValue, and onHandleMessage turns numbered messages, most carrying a string under the
 * bundle key "data", into login, payment, popup, download, update, sound, image and analytics
 * actions. Results go back to the script side by posting runnables to the Lua thread that call
 * luaCallEvent or call_lua. SetTimeout and ClearTimeout share a static id map with
 * onHandleMessage, guarded by mSyncMsgIds, and OSTimeoutCallback fires only for ids still
 * registered when their delayed message arrives. ConstantValue.isFocusLogin gates platform init in
 * onCreate and start in onStart, and a foreground flag is handed from onStop to onResume.
 */
package com.lanveria.scmj;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lanveria.entity.common.DownLoadRes;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.images.DownLoadImage;
import com.lanveria.entity.images.SaveImage;
import com.lanveria.entity.images.UploadImage;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.entity.umeng.UmengUtil;
import com.lanveria.made.APNUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.scmj.page.PopupwindowManager;
import com.lanveria.scmj.receiver.UpdateReceiver;
import com.lanveria.scmj.servrice.UserServrice;
import com.igexin.sdk.PushManager;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.tmgp.boyaa.scmj.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Game extends AppActivity {
	//应用宝的log
	public static final String YINGYONGBAO_OFFERID = "YOUR_OFFER_ID";
	public final static String YINGYONGBAO_LOG="应用宝日志记录";
	/** 安装包的版本名 */
	public static String versionName = "";
	/** 安装包的版本号 */
	public static int versionCode = 0;
	/**
	 * Timeout ids must lie in the half-open range from TIMEOUT_MSG_ID_BEGIN up to
	 * TIMEOUT_MSG_ID_END; this range is above every case label in onHandleMessage's switch (the
	 * highest is 811), so a timeout message matches no case there.
	 */
	public static final int TIMEOUT_MSG_ID_BEGIN = 1000;
	public static final int TIMEOUT_MSG_ID_END = 2000;
	/**
	 * Ids of pending timeouts, with key and value the same id. SetTimeout adds an id, and
	 * ClearTimeout or the arrival of its message removes it, so a cleared timeout cannot fire.
	 */
	public static HashMap<Integer, Integer> mTimeoutMsgIds = new HashMap<Integer, Integer>();
	public static Object mSyncMsgIds = new Object();
	/**
	 * Holds the picker from the most recent image request (message 801 or 810); onActivityResult
	 * hands the picked image to it, so a newer request replaces the target of an older one.
	 */
	private SaveImage saveImage = null;

	@Override
	protected void onStart() {
		super.onStart();
		// A value of -1 means the platform has not been started; setting 1 after start() keeps
		// later onStart calls, and the init() check in onCreate, from repeating platform setup.
		if (ConstantValue.isFocusLogin == -1) {
			ConstantValue.basePlatform.start();
			ConstantValue.isFocusLogin = 1;
		}
	}

	private UpdateReceiver updateReceiver = new UpdateReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The receiver listens for the system download-complete broadcast; it is registered before
		// super.onCreate and unregistered in onDestroy.
		final IntentFilter download_table = new IntentFilter(
				"android.intent.action.DOWNLOAD_COMPLETE");
		
		registerReceiver(updateReceiver, download_table);
		PushManager.getInstance().initialize(this.getApplicationContext());
		super.onCreate(savedInstanceState);
		if (ConstantValue.isFocusLogin == -1) {
			ConstantValue.basePlatform.init();

		}
		// Activity-private preferences persist across launches, so this block runs once per
		// install: "isfirstStart" goes from 0 to 1 and isNeedUpdate is forced to 0, but only when
		// the platform reports it needs first-start handling.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (ConstantValue.basePlatform.isNeedFirstStart()
				&& preferences.getInt("isfirstStart", 0) == 0) {
			Log.i("boyaasichuan", "第一次启用!");
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("isfirstStart", 1);
			ConstantValue.isNeedUpdate = 0;
			editor.commit();
		}

		UmengUtil.umengUpdateInit();
	}

	
	protected void onDestroy() {
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
		super.onDestroy();
		ConstantValue.basePlatform.destroy();
	
		if (isFinishing()) {
			Game.terminateProcess();
		}
		if (mStartDialog != null && mStartDialog.isShowing()) {
			mStartDialog.dismiss();
		}
		releaseImage();
		PopupwindowManager.release();
		
	}
	 
	/**
	 *  释放图片
	 */
	private void releaseImage() {
		// Views passed to releaseViewImage and to releaseImage are freed separately; one id comes
		// from the library's resources, the rest from the app's.
		UtilTool.releaseViewImage(this,R.id.releative_huodong);
		UtilTool.releaseViewImage(this,R.id.image_subviewbg);
		UtilTool.releaseViewImage(this,com.example.msdklibrary.R.id.back);
		UtilTool.releaseViewImage(this,R.id.close_js);
		UtilTool.releaseImage(this,R.id.image_activity_popu);
		UtilTool.releaseImage(this,R.id.image_sub_view_bamboo_left);
		UtilTool.releaseImage(this,R.id.image_sub_view_bamboo_right);
		UtilTool.releaseImage(this,R.id.image_subviewlight);
	}

	/**
	 * Schedules a one-shot timeout: an in-range id is registered and an empty message whose what
	 * equals the id is sent after duration milliseconds; out-of-range ids are ignored with no
	 * error. Example: SetTimeout(1500, 3000) makes onHandleMessage, three seconds later, remove
	 * 1500 and call OSTimeoutCallback with OSTimeout.id set to 1500.
	 */
	public static void SetTimeout(int id, long duration) {
		if (id >= TIMEOUT_MSG_ID_BEGIN && id < TIMEOUT_MSG_ID_END) {
			// The id is registered before the message is queued, so onHandleMessage finds it when
			// the message arrives.
			synchronized (mSyncMsgIds) {
				mTimeoutMsgIds.put(id, id);
			}
			getHandler().sendEmptyMessageDelayed(id, duration);
		}
	}
	
	/**
	 * Cancels only a registered id: the map entry and any queued message with that what are
	 * removed together under the lock, so an unknown or already-fired id does nothing.
	 */
	public static void ClearTimeout(int id) {
		synchronized (mSyncMsgIds) {
			if (mTimeoutMsgIds.containsKey(id)) {
				mTimeoutMsgIds.remove(id);
				getHandler().removeMessages(id);
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.i("boyaasichuan", intent.toString());
		super.onNewIntent(intent);
		ConstantValue.basePlatform.onNewIntent(intent);
	}

	/**
	 * Shows an alert whose Ok button has an empty listener, so clicking only closes it, and also
	 * posts a status-bar notification with the same title and message.
	 */
	protected void showDialog(String title, String message) {
		Dialog dialog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
		dialog.show();

		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, new Intent(), 0);

		// Get the notification manager serive
		NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		final Notification notifyData = new Notification(
				android.R.drawable.stat_notify_chat, message,
				System.currentTimeMillis());

		// 用户点击通知后自动清除这一条消息
		notifyData.flags |= Notification.FLAG_AUTO_CANCEL;

		notifyData.setLatestEventInfo(this, title, message, pendingIntent);
		// Notification id 0 is reused, so each call replaces the previous notification instead of
		// adding another.
		notifyManager.cancel(0);
		notifyManager.notify(0, notifyData);
	}

	@Override
	protected void OnBeforeLuaLoad() {
		super.OnBeforeLuaLoad();

		// Version fields and the saved bitmaps under getImagePath() are prepared before the Lua
		// scripts load.
		initVersion(this);
		SDTools.batchSaveBmp(this, getImagePath());

	}

	protected void onHandleMessage(Message msg) {
		// Timeout handling runs first, for every message; the id is removed before the callback is
		// posted, so each SetTimeout fires at most once, and the Lua call runs through
		// runOnLuaThread rather than inside this handler.
		synchronized (mSyncMsgIds) {
			if (mTimeoutMsgIds.containsKey(msg.what)) {
				final int id = msg.what;
				mTimeoutMsgIds.remove(id);
				mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						dict_set_int("OSTimeout", "id", id);
						call_lua("OSTimeoutCallback");
					}
				});
			}
		}

		// Cases that parse JSON print a JSONException; where the platform call sits inside the
		// try, that call is skipped.
		switch (msg.what) {
		case 8: // 登录
			String loginParam = msg.getData().get("data").toString();
			JSONObject loginParamJson;
			try {
				loginParamJson = new JSONObject(loginParam);
				// loginType arrives as a string and is parsed to an int, then stored in
				// currentLogin before login() is called.
				ConstantValue.currentLogin = Integer.parseInt(loginParamJson
						.getString("loginType"));
				ConstantValue.basePlatform.login();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 11: // 切换账号
			ConstantValue.basePlatform.switchLogin();
			break;
		case 9: // 登出
			String logoutParam = msg.getData().getString("data").toString();
			JSONObject logoutParamJson;
			try {
				logoutParamJson = new JSONObject(logoutParam);
				ConstantValue.currentLogin = Integer.parseInt(logoutParamJson
						.getString("loginType"));
				ConstantValue.basePlatform.logout();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 10: // 注册
			ConstantValue.basePlatform.regist();
			break;
		case 13: // 快捷支付
			String quickpayParam = msg.getData().getString("data").toString();
			JSONObject quickpayJson;
			try {
				quickpayJson = new JSONObject(quickpayParam);
				// Only payType is extracted; the whole original JSON string is what quickPay
				// receives.
				ConstantValue.currentPay = quickpayJson.getInt("payType");
				ConstantValue.basePlatform.quickPay(quickpayParam);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 14:
			ConstantValue.basePlatform.showSprite();
			break;
		case 15:
			ConstantValue.basePlatform.hideSprite();
			break;
		case 18: // 活动弹窗
			String activity_data = (String) msg.getData().get("data");
			JSONObject jsonResult;
			String api = "";
			String type = "0";
			String mid = "";
			int refresh = 0;
			try {
				jsonResult = new JSONObject(activity_data);
			 // Reading activityId only checks that it exists: if it is missing, the JSONException
			 // skips the remaining reads, leaving type "0" and api and mid empty, so the main
			 // popup opens with empty arguments.
			 jsonResult.getInt("activityId");

				ConstantValue.huodongUrl = jsonResult
						.getString("url");
				mid = jsonResult.getString("mid");
				type = jsonResult.getString("popuType");
				
				String jsonvalue = jsonResult.getJSONObject("api").toString();
				// refresh is optional: any failure here keeps it at 0 without abandoning the other
				// fields.
				try {
					refresh = jsonResult.getInt("refresh");
				} catch (Exception e) {
					e.printStackTrace();
				}
				ConstantValue.refreshLoginActivityFlag = refresh;
				// The api object becomes a form-style string, e.g. {"a":1} gives api={"a":1}.
				api = "api=" + jsonvalue;

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			// Example: popuType "1" opens POPUPWINDOW_SUB_HUADONG; "0", any other value, or a
			// failed parse opens POPUPWINDOW_HUADONG.
			if("1".equals(type)){//如果popuType = 1，显示12类型弹窗
				PopupwindowManager.getPopupwindowManager().showPopupWindow(this, PopupwindowManager.POPUPWINDOW_SUB_HUADONG,
					 api,mid);
			}else{
				PopupwindowManager.getPopupwindowManager().showPopupWindow(this, PopupwindowManager.POPUPWINDOW_HUADONG,
						 api,mid);
			}
		 
			break;
		case 19: // 客服
			String serviceData = (String) msg.getData().get("data");

			try {
				JSONObject serviceJson = new JSONObject(serviceData);

				ConstantValue.service_url = serviceJson
						.getString("url");
				int flag = serviceJson.getInt("flag");
				String jsonvalue = serviceJson.getJSONObject("api").toString();
				String sdata = "api=" + jsonvalue;

				UserServrice.getInstance().startActivity(this, sdata, flag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 20:
			// 下载资源
			System.out.println("download res");
			String downloadData = (String) msg.getData().get("data");
			resDownload(downloadData);


			break;
		case 21: // 版本更新

			 String update_data = (String) msg.getData().get("data");
			 if(update_data!=null){ 
			 String update_url = null,platform_type=null,update_control=null,update_content=null;
			JSONObject jsonUpdateData;
			try {
				jsonUpdateData = new JSONObject(update_data);
				// If a key is missing, that field and the ones after it stay null, and
				// updateVersion still runs with them.
				update_url=jsonUpdateData.getString("url_update");
				 platform_type=
						jsonUpdateData.getString("platform_type");
				 update_control=
						jsonUpdateData.getString("update_control");
				 update_content=
						jsonUpdateData.getString("update_content");
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
				SystemInfo update = new SystemInfo();
				int returnCode = update.updateVersion(update_url,platform_type,
						update_control,update_content);
				// Three outcomes: NO_SDCARD toasts and sends an "Updating" event to Lua, adding
				// updateCode 2 only when ConstantValue.update_control is 1; STARTED or ISUPDATING
				// does nothing; any other code toasts and reports to Lua only when update_control
				// is 1. These checks read the static ConstantValue.update_control, not the
				// update_control string parsed above.
				if (returnCode==SystemInfo.NO_SDCARD) {
					Toast.makeText(mActivity, "没有SD卡，更新失败", Toast.LENGTH_LONG)
					.show();
					final TreeMap<String, Object> map = new TreeMap<String, Object>();
					   map.put("msg", "没有SD卡，更新失败");
					   if(ConstantValue.update_control==1){
							 map.put("updateCode", 2);
						}
					   final String errorStr = new JsonUtil(map).toString();

					mActivity.runOnLuaThread(new Runnable()
					{
					    public void run()
					    {
					    	HandMachine.getHandMachine().luaCallEvent("Updating",  errorStr); 
					    }
					});
				}else if(returnCode==SystemInfo.STARTED||returnCode==ConstantValue.ISUPDATING){

				}else{
					Toast.makeText(mActivity, "更新异常，请检查SD卡", Toast.LENGTH_LONG)
					.show();
					if(ConstantValue.update_control==1){
						final TreeMap<String, Object> map = new TreeMap<String, Object>();
						   map.put("msg", "没有SD卡，更新失败");
						   map.put("updateCode", 2);
						   final String errorStr = new JsonUtil(map).toString();
						   mActivity.runOnLuaThread(new Runnable()
							{
							    public void run()
							    {
							    	HandMachine.getHandMachine().luaCallEvent("Updating",  errorStr);
							    }
							});
					}
				
				}
			 
			 }
			break;
		case 28:
			String updateMsg = (String) msg.getData().get("data");
			// Message 28 is only logged; no update action is taken.
			System.out.println("hot update");
			System.out.println(updateMsg);
			break;
		case 22: // 批量下载图片
			Bundle allBundle = msg.getData();
			String allinfo = allBundle.get("data").toString();
			new DownLoadImage().batchDownLoadPic(allinfo);
			break;
		case 23:
			String umengEvent = (String) msg.getData().get("data");
			MobclickAgent.onEvent(mActivity, umengEvent);
			break;
		case 24:
			String umengError = (String) msg.getData().get("data");
			MobclickAgent.reportError(mActivity, umengError);
			break;
		case 16:
			ConstantValue.basePlatform.checkLogin();
			break;
		case 17:
			ConstantValue.basePlatform.exit();
			break;
		case 25: // 预加载声音资源
			Bundle soundBundle = msg.getData();
			String allSound = soundBundle.get("data").toString();

			preloadAllSoundRes(allSound);

			break;
		case 29: // 震动
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200);
			break;

		case 26: // 检查更新
			String updataData = (String) msg.getData().get("data");
			JSONObject json;
			try {
				json = new JSONObject(updataData);
				int isActUpdata = json.getInt("isActUpdata");
				int isDeltaUpdate = json.getInt("isDeltaUpdate");
				int isForceUpdate = json.getInt("isForceUpdate");
				int isCheckForProcess = json.getInt("isCheckForProcess");

				// isCheckForProcess becomes a boolean, true only for 1; note that isDeltaUpdate is
				// passed before isActUpdata.
				UmengUtil.update(isDeltaUpdate, isActUpdata, isForceUpdate,
						1 == isCheckForProcess);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case 32: // 刷新微信token
			String wechatToken = (String) msg.getData().get("data");
			try {
				JSONObject jsonToken = new JSONObject(wechatToken);
				int loginType = jsonToken.getInt("loginType");
				// The QQ login type repeats the platform login; any other type refreshes the WX
				// token instead.
				if (loginType == ConstantValue.YINGYONGBAO_QQLOGIN) {
					ConstantValue.basePlatform.login();
				} else {
					WGPlatform.WGRefreshWXToken();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		// <大厅+通用
		case 12:
		// Codes 12 and 30 both pass the raw data string straight to pay().
		case 30:
			System.out.println("HANDLER_CALL_PAY");
			String payData = (String) msg.getData().get("data");
			ConstantValue.basePlatform.pay(payData);
			break;
		case 31:
			System.out.println("HANDLER_CALL_PHONE");
			String phone = (String) msg.getData().get("data");

			UtilTool.callPhone(this, phone);

			break;
		case 801:
			System.out.println("选择反馈图片");
			// Each request builds a new SaveImage tagged for its purpose, replacing the field that
			// onActivityResult uses.
			saveImage = new SaveImage(this, "SelectImage");

			String imgData = (String) msg.getData().get("data");

			saveImage.doPickPhotoFromGalleryNoLimit(imgData);

			break;
		case 810:
			saveImage = new SaveImage(this, "UpLoadImage");
			Bundle bundleSaveImage = msg.getData();
			saveImage.doPickPhotoFromGallery((String) bundleSaveImage.get("data"));
			break;
		case 125:

			System.out.println("进入上传反馈图片");
			String uploadStr = (String) msg.getData().get("data");
			System.out.println(uploadStr);
			uploadFeedImage(uploadStr);

			break;
		case 412:
			// 412 and 811 are forwarded to HandMachine with the message code; 412 gets an empty
			// string and 811 the raw bundle value.
			HandMachine.getHandMachine().handle(msg.what, "");
			break;
		case 811:
			Bundle bundleDLImg = msg.getData();
			HandMachine.getHandMachine().handle(msg.what, bundleDLImg.get("data"));
			break;
		// 大厅+通用>

		}
	}

	/**
	 * Preloads audio on a ThreadTask: bgMusic is loaded from under "audio" (e.g. "bg.mp3" becomes
	 * "audio/bg.mp3" with the platform separator), then each soundRes name is written to
	 * "android_audio_file" and the path read back from "android_audio_full_file" is preloaded as
	 * an effect.
	 */
	private void preloadAllSoundRes(final String allSound) {
		ThreadTask.start(this, "", false, new OnThreadTask() {
			public void onUIBackPressed() {
			}

			public void onThreadRun() {
				JSONObject jsonResult;
				try {
					jsonResult = new JSONObject(allSound);
					String bgMusic = jsonResult.getString("bgMusic");
					String bgmpath = "audio" + File.separator + bgMusic;
					mBackgroundMusicPlayer.preloadBackgroundMusic(bgmpath);
					JSONArray array = jsonResult.getJSONArray("soundRes");
					for (int i = 0; i < array.length(); i++) {
						String sp = array.getString(i);
						sys_set_string("android_audio_file", sp);
						String soundPath = sys_get_string("android_audio_full_file");
 
						mSoundPlayer.preloadEffect(soundPath);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The Lua "LoadSoundRes" event carries status 1 whether or not parsing in onThreadRun
			// succeeded.
			public void onAfterUIRun() {
				Runnable runnable = new Runnable() {
					public void run() {
						final TreeMap<String, Object> map = new TreeMap<String, Object>();
						map.put("status", 1);
						final JsonUtil json = new JsonUtil(map);
						final String status = json.toString();
						HandMachine.getHandMachine().luaCallEvent("LoadSoundRes", status);
					}
				};
				mActivity.runOnLuaThread(runnable);
			}

		});
	}

	/**
	 * Rebuilds the download tables from the JSON, then makes at most one downloadRes call.
	 * downloadResult maps each open resource type to 0 or 2 and downloadUrl maps it to its url;
	 * entries whose isopen is not 1 are left out.
	 */
	private void resDownload(String downloadData) {
		// Starts at 1, so if "wifi" is missing or the data cannot be parsed, the WIFI-only rule
		// applies.
		int wifi=1;
		ConstantValue.downloadResult.clear();
		ConstantValue.downloadUrl.clear();
		System.out.println("resDownload");
		JSONObject jsonResult;
		try {
			jsonResult = new JSONObject(downloadData);
			 wifi = jsonResult.getInt("wifi");//1：仅在wifi网络下下载
			int is_repeat = jsonResult.getInt("is_repeat");//是否重复获取，0代表不重复 ，1重复
			ConstantValue.tips = jsonResult.getInt("tips");//红点通知 0：无提示 1：有提示
			
			JSONArray array = jsonResult.getJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				JSONObject js = array.getJSONObject(i);
				int open = js.getInt("isopen");
				int type = js.getInt("type");
				String url = js.getString("url");
				System.out.println("open => "+open);
				if (open == 1) {
					// With is_repeat 0, an already downloaded type shows a toast: sound types get
					// the sound message, other types the expression message, except on
					// PLATFORM_GUANGDIANTONG where no toast appears.
					if(is_repeat == 0&&ConstantValue.downloadResIsSuccess(type)) {
						if (type == ConstantValue.LOADSOUND) {
							Toast.makeText(mActivity, "声音已经下载", Toast.LENGTH_SHORT).show();
						}else if(ConstantValue.PLATFORM_GUANGDIANTONG != ConstantValue.platform){//平台21不提示表情已经下载
							Toast.makeText(mActivity, "表情已经下载", Toast.LENGTH_SHORT).show();
						}
					}
					// Example: is_repeat 1 stores 0 whatever was downloaded; is_repeat 0 stores 2
					// for a type already downloaded and 0 otherwise.
					ConstantValue.downloadResult.put(type,is_repeat==1?0:ConstantValue.downloadResIsSuccess(type)?2:0);
					ConstantValue.downloadUrl.put(type, url);
				}
			}
			System.out.println("download res");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Without writable external storage nothing is downloaded; with wifi 1 the download starts
		// only on a WIFI connection, otherwise on any connection, and a type of 0 from
		// getDownloadResType means no call.
		if(!SDTools.isExternalStorageWriteable()){
			Toast.makeText(this, "您的手机没有sd卡,无法下载资源!", Toast.LENGTH_LONG).show();
		}else if (wifi == 1 ){
			if(APNUtil.getMProxyType(this) == APNUtil.NET_WIFI){
				int type = ConstantValue.getDownloadResType();
				if(type!=0){
					DownLoadRes.downloadRes(type);					
				}
			}
		}else {
			int type = ConstantValue.getDownloadResType();
			if(type!=0){
				DownLoadRes.downloadRes(type);					
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 
		// Only a successful REQUEST_PICK reaches the picker, and only if message 801 or 810
		// created one; every result, whatever its codes, then goes to the platform callback before
		// super.
		if (resultCode == RESULT_OK
				&& requestCode == SaveImage.REQUEST_PICK) {
			if (saveImage != null) {
				System.out.println("onSaveBitmap");
				saveImage.onSaveBitmap(data);
			}

		}
		
		ConstantValue.basePlatform.callback(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back closes the sub popup and then the main popup when open; the result is the close() value
	 * of the last one closed, false when neither is open, and other keys return false without
	 * calling super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (PopupwindowManager.getPopupwindowManager().getPopupWindow(PopupwindowManager.POPUPWINDOW_SUB_HUADONG) != null) {
				onKeyDown = PopupwindowManager.getPopupwindowManager().getPopupWindow(PopupwindowManager.POPUPWINDOW_SUB_HUADONG)
						.close();
			}
			if (PopupwindowManager.getPopupwindowManager().getPopupWindow(PopupwindowManager.POPUPWINDOW_HUADONG) != null) {
				onKeyDown = PopupwindowManager.getPopupwindowManager().getPopupWindow(PopupwindowManager.POPUPWINDOW_HUADONG)
						.close();
			}
		}
		return onKeyDown;
	}

	/* 初始化版本信息 */

	public void initVersion(Context context) {
		// The package is looked up by mActivity's name through the given context's manager; on
		// failure the error is logged and versionName and versionCode keep their earlier values,
		// "" and 0 at first.
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(mActivity
					.getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("", e.toString());
		}

	}

	public void uploadFeedImage(String uploadStr) {
		try {
			// Keys are the capitalized "Url" and "Api"; the Api object is sent as its JSON text
			// along with the screenshot decoded from the image path, under the tag "UpLoadFeed".
			JSONObject jsonResult = new JSONObject(uploadStr);
			String Url = jsonResult.getString("Url");
			JSONObject api = jsonResult.getJSONObject("Api");
			String Api = api.toString();
			String path = this.getImagePath();
			System.out.println(path + "/myScreenshot.png");
			Bitmap photo = BitmapFactory.decodeFile(path + "myScreenshot.png");

			UploadImage.uploadPhoto(this, photo,
					ConstantValue.feedImagePath, Api, Url,
					"UpLoadFeed");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}



	@Override
	protected void onStop() {
		super.onStop();
		// The flag is set when isAppOnForeground() reports false, while stop() runs on every stop.
		if (!ConstantValue.basePlatform.isAppOnForeground()) {
			ConstantValue.basePlatform.setIsAppForeGround(true);
			 
		}
		ConstantValue.basePlatform.stop();
	}

	@Override
	protected void onResume() {
		// The shortcut is created on each resume when the platform supports it.
		if (ConstantValue.basePlatform.isSupportShortCut()) {
			ConstantValue.createShortCut(this, R.drawable.icon,
					R.string.app_name);
		}
		// Consumes the flag set in onStop: pause() runs and the flag clears, unless isInService is
		// set, in which case the flag stays for a later resume.
		if (ConstantValue.basePlatform.getIsAppForeGround()
				&& !ConstantValue.isInService) {
			ConstantValue.basePlatform.pause();
			ConstantValue.basePlatform.setIsAppForeGround(false);

		}
		super.onResume();
	}
}
