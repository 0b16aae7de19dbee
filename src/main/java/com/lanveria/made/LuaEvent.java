/*
 * Static entry points that take no arguments and return nothing, with their inputs and outputs
 * passed through shared stores. Most either call HandMachine.handle with an action code and an
 * empty string, or call sendMessage. sendMessage fetches a parameter string from HandMachine by
 * key and posts it with a message code to AppActivity's handler. A few instead read or write
 * AppActivity's dictionary, flip flags in ConstantValue, or act directly on SharedPreferences and
 * DownloadManager.
 */
package com.lanveria.made;

import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.constant.ConstantValue;

public class LuaEvent {
	public static void UUID() {
		String uuid =java.util.UUID.randomUUID().toString();
		// The result goes back through the dictionary entry "UUID"/"ret" rather than a return
		// value, so the caller reads it from there.
		AppActivity.dict_set_string("UUID", "ret", uuid); 
	}

	public static void CloseStartScreen() {
		Message msg = new Message();
		msg.what = 1;
		AppActivity.getHandler().sendMessage(msg);
	}

	public static void SetOSTimeout() {
		// Missing values fall back to id 1000 and 1 ms; ClearOSTimeout uses the same id default,
		// so callers that never set an id clear the timer they started.
		int id = AppActivity.dict_get_int("OSTimeout", "id", 1000);
		int ms = AppActivity.dict_get_int("OSTimeout", "ms", 1);
		Game.SetTimeout(id, ms);
	}

	public static void ClearOSTimeout() {
		int id = AppActivity.dict_get_int("OSTimeout", "id", 1000);
		Game.ClearTimeout(id);
	}

	public static void subString() {
		// Runs the handler synchronously on the calling thread; the sendMessage-based methods
		// instead post and return at once.
		HandMachine.getHandMachine().handle(612, "");
	}

	public static void screenShock() {
		// Posts code 29 with the parameter stored under "screenShock"; the other sendMessage-based
		// methods differ only in key and code.
		sendMessage("screenShock",29);
	}

	public static void CleanData() {
		HandMachine.getHandMachine().handle(617, "");
	}

	public static void urlEncode() {
		HandMachine.getHandMachine().handle(615, "");
	}

	public static void loginPlatform() {
		sendMessage("loginPlatform", 8);
	}

	public static void registPlatform() {
		sendMessage("registPlatform", 10);
	}

	public static void switchPlatform() {
		sendMessage("switchPlatform", 11);
	}

	public static void logoutPlatform() {
		sendMessage("logoutPlatform", 9);
	}

	public static void payPlatform() {
		sendMessage("payPlatform", 12);
	}

	public static void quickPayPlatform() {
		sendMessage("quickPayPlatform", 13);
	}

	public static void initStartMusicPlatform() {
		HandMachine.getHandMachine().handle(1002, "");
	}

	public static void showSpritePlatform() {
		sendMessage("showSpritePlatform", 14);
	}

	public static void hideSpritePlatform() {
		sendMessage("hideSpritePlatform", 15);
	}

	public static void exitPlatform() {
		sendMessage("exitPlatform", 17);
	}

	public static void checkLoginPlatform() {
		sendMessage("checkLoginPlatform", 16);
	}

	public static void getInitValue() {
		HandMachine.getHandMachine().handle(614, "");
	}

	public static void Exit() {
		// If an update is in progress, its recorded download is removed before code 412 is posted.
		if(ConstantValue.isUpdating){
			RemoveUpdate();
		}
		Message msg = new Message();
		msg.what = 412;
		AppActivity.getHandler().sendMessage(msg);
	}

	public static void Version_sync() {
		
		HandMachine.getHandMachine().handle(510,"");
		
	}

	public static void setBgMusic() {
		HandMachine.getHandMachine().handle(610,"");		
	}

	public static void setBgSound() {
		HandMachine.getHandMachine().handle(611,"");
	}
	
	public static void ReportFaultInfo() {
		HandMachine.getHandMachine().handle(613, "");
	}
	public static void UmengStatistics() {
		sendMessage("UmengStatistics",23);
	}
	public static void UmengError() {
		sendMessage("UmengError",24);
	}
	public static void UpLoadImage() {
		sendMessage("UpLoadImage",810);
	}
	public static void SelectImage() {
		sendMessage("SelectImage",801);

	}
	public static void UpLoadFeed() {
		sendMessage("UpLoadFeed",125);
	}
	public static void DownLoadImage() {
		Log.d("DownLoadImage","  @@@@@@@@@@@@@@@ DownLoadImage  ");

		sendMessage("DownLoadImage",811);
	}
	
	public static void DownLoadImages(){
		sendMessage("DownLoadImages",22);
	}
	public static void DownloadRes(){
		sendMessage("DownloadRes",20);
	}
	public static void StartActivty(){
		sendMessage("StartActivty",18);		
	}
	public static void UserServrice(){
		sendMessage("UserServrice",19);
	}

	public static void HttpPost() {
		// A new AppHttpPost is made for each call, so this class keeps no request state between
		// calls.
		AppHttpPost httpPost = new AppHttpPost();
		httpPost.Execute();
	}
	public static void GetNetType() {
		HandMachine.getHandMachine().handle(812, "");		
	}

	public static void GetPhoneNetIp() {
		HandMachine.getHandMachine().handle(813, "");
	}

	public static void GetPhoneMachineId() {
		HandMachine.getHandMachine().handle(814, "");
	}
	
	public static void LoadSoundRes() {
		sendMessage("LoadSoundRes", 25);
	}
	
	public static void ImageIsExsit() {
		HandMachine.getHandMachine().handle(900, "");
	}
	
	public static void ExchangeTime() {
		HandMachine.getHandMachine().handle(901, "");
	}
	
	public static void umengUpdate(){
		sendMessage("umengUpdate", 26);
	}
	
	public static void cutStringByByte(){
		HandMachine.getHandMachine().handle(616, "");
	}

	public static void RemoveUpdate(){
		// The download id is kept under a key with the same name as the preferences file; 0 is the
		// default when nothing was recorded, and then no removal happens.
		SharedPreferences mSharedPreferences = AppActivity.mActivity.getSharedPreferences("downloadInfo", AppActivity.mActivity.MODE_PRIVATE);
		long mDownloadId = mSharedPreferences.getLong("downloadInfo", 0);
		System.out.println("下载编号:");
		System.out.println(mDownloadId);
		if(mDownloadId!=0){
			DownloadManager downloadManager = (DownloadManager) AppActivity.mActivity.getSystemService(AppActivity.mActivity.DOWNLOAD_SERVICE);
			downloadManager.remove(mDownloadId);
		}
		
	}
	
	public static void GameStart() {
		System.out.println("现在游戏即将开始了，设置游戏为进行状态");
		// Only this method and GameOver change ConstantValue.isInGame, setting and clearing it
		// respectively.
		ConstantValue.isInGame = true;
	}

	public static void GameOver() {
		System.out.println("现在游戏结束了，设置游戏为结束状态");
		ConstantValue.isInGame = false;
	}
	public static void Update(){
		// Uses the URI already held in ConstantValue.uriString; no parameter is read from
		// HandMachine.
		ConstantValue.updateReplaceVersion(AppActivity.mActivity,ConstantValue.uriString);

	}
	public static void updateForSilent(){
		// The lookup key is "UpdateForSilent", capitalised unlike the method name, so the
		// parameter must be stored under exactly that key.
		sendMessage("UpdateForSilent",27);
	}
	public static void updateVersion(){
		sendMessage("updateVersion",21);
	}
	public static void hotUpdate(){
		sendMessage("hotUpdate", 28);
	}	
	public static void pay(){
		sendMessage("pay",30);
	}	
	public static void callPhone(){
		sendMessage("callPhone",31);
	}	
	public static void qqOrWechatForTokenRefresh(){
		sendMessage("qqOrWechatForTokenRefresh",32);		
	}	
	
	/**
	 * The string from getParm(key) is stored in a Bundle under "data", the message code goes in
	 * what, and the message is posted. Because posting returns at once, callers get no result back
	 * from the handler. A null parameter is stored as null.
	 */
	public static void sendMessage(String key, int msg) {
		String data = HandMachine.getHandMachine().getParm(key);
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		message.what = msg;
		message.setData(bundle);
		AppActivity.getHandler().sendMessage(message);

	}
}
