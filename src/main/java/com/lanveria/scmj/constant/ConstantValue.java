/*
 * Holds the game's process-wide state as static fields, including platform, login and pay codes,
 * device and version details, and expected resource counts, plus helpers for downloaded face-image
 * and sound resources on external storage. initData fills most of this state from the package
 * manager, SimplePreferences, the device model and file checks on the resource folders, and it
 * reads AppActivity.mActivity, so that reference must be non-null when it runs. A resource type
 * counts as ready when downloads for it are switched off, or when a marker file exists and its
 * folder holds exactly the expected number of entries. downloadResult tracks download status per
 * resource type, with 0 marking one not yet fetched. Shortcut creation and the post-download
 * install notification also live here.
 */
package com.lanveria.scmj.constant;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import com.lanveria.entity.common.SimplePreferences;
import com.lanveria.entity.core.KeyDispose;
import com.lanveria.entity.platform.BasePlatform;
import com.lanveria.entity.smsPay.SmsPay;
import com.lanveria.made.APNUtil;
import com.lanveria.made.AppActivity;
import com.tencent.tmgp.boyaa.scmj.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

public class ConstantValue {
	// updateValue
	public static final int ISUPDATING = 4;

	// platform value
	/** 电信-游戏自渠道SDK */
	public final static int PLATFORM_DIANXIN						= 2;
	/** 移动-游戏自渠道SDK */
	public final static int PLATFORM_MOBILE							= 7;
	/** 联通-话费支付 */
	public final static int PLATFORM_TRUNK							= 1;
	/** 2324-游戏自渠道SDK */
	public final static int PLATFORM_2324GAME						= 11;
	/** 91助手-游戏自渠道SDK */
	public final static int PLATFORM_ASSISTANT91					= 14;
	/** 金立-支付宝支付 */
	public final static int PLATFORM_PRETRNK						= 15;
	/** 搜狗浏览器-游戏自渠道SDK */
	public final static int PLATFORM_SOUGOU							= 16;
	/**百度多酷**/
	public final static int PLATFORM_BAIDUDK						= 17;
	/**联想-乐pad支付-Lpay支付**/
	public final static int PLATFORM_LENOVO							= 18;
	/**安智-游戏自渠道SDK**/
	public final static int PLATFORM_ANZHI							= 19;
	/**卓易通-游戏自渠道SDK**/
	public final static int PLATFORM_CONTEST						= 20;
	/**广点通-游戏自渠道SDK**/
	public final static int PLATFORM_GUANGDIANTONG					= 21;
	/**应用宝-游戏自渠道SDK**/
	public final static int PLATFORM_YINGYONGBAO					= 27;
	
	// YINGYONGBAO Status
	/**YINGYONGBAO QQ Loginstatus**/
	public static final int YINGYONGBAO_QQLOGIN						= 27;
	/**YINGYONGBAO wechat login status**/
	public static final int YINGYONGBAO_WECHATLOGIN					= 28;
	/**
	 * Starts at -1, which matches neither YINGYONGBAO_QQLOGIN (27) nor YINGYONGBAO_WECHATLOGIN
	 * (28), so it can tell "not set yet" apart from either login.
	 */
	public static int yingyongBaoStatus 							= - 1;
	/**
	 * Platform codes are declared out of order, but across this block each value from 1 to 21 and
	 * 27 is used exactly once, so a new platform needs a value not yet taken.
	 */
	public static final int PLATFORM_QIHOO							= 3;
	public static final int PLATFORM_TOM							= 4;
	/**OPPO**/
	public final static int PLATFORM_OPPO							= 5;
	/**play plus**/
	public final static int PLATFORM_PLAYPLUS						= 6;
	/**移动mm**/
	public final static int PLATFORM_YIDONGMM						= 13;
	/**华为**/
	public static final int PLATFORM_HUAWEI							= 12;
	/**TCL**/
	public final static int PLATFORM_TCL							= 10;
	
	public final static int PLATFORM_EGAME							= 8;
	/**我市场**/
	public final static int PLATFORM_WOSHOP							= 9;
		
	
	// login status
	public final static int GUESTLOGIN   				= 1;

	/**
	 * Login codes are not contiguous (1, 2, 3, 8, 9, 11 to 13, 16 to 20, 24), so they cannot be
	 * treated as a dense index range.
	 */
	public final static int SINALOGIN    				= 2;

	public final static int QQLOGIN      				= 3;

	public final static int QIHOOLOGIN   				= 8;	
	
	public final static int ASSISTANT91LOGIN			= 16;  // 91助手
	
	public final static int OPPOLOGIN					= 9;
		
	public final static int MOBILELOGIN					= 11;  // 移动通信
	
	public final static int BOYAALOGIN					= 12;
		
	public final static int HUAWEILOGIN					= 13;  // 华为
	
	public final static int BAIDULOGIN					= 18;  // 百度
	
	public final static int SOUGOULOGIN					= 17;  // 搜狗
	
	public final static int LENOVOLOGIN					= 19;  // 联想 
	
	public final static int ANZHILOGIN					= 20;  // 安智

	public final static int WECHATLOGIN					= 24;  // 微信
	
	// pay status
	public final static int UNION_WEB_PAY 				= 1;
	
	/**
	 * Pay codes are also declared out of order; each value from 1 to 23 is used exactly once.
	 */
	public static final int QIHU_PAY					= 11;
	
	public static final int WEB_QUICK_PAY				= 2;  // 币联快捷支付
	
	public static final int OPPO_PAY					= 12;  // OPPO支付
		
	public static final int MOBILE_PAY					= 16;  // 中移MM支付

	public static final int TELE_PAY					= 17;  // 电信支付
	
	public static final int SOGOU_PAY					= 20;  // 搜狗支付
	
	public static final int ASSISTANT91_PAY				= 18;  // 91支付
	
	public static final int EGAME_PAY					= 14;  // 电信EGAME支付
	
	public static final int HUAWEI_PAY					= 13;  // 华为支付
		
	public static final int YIDONGMM_PAY				= 15;  // 移动MM
	
	public static final int LENOVO_PAY					= 21;  // 联想
	
	public static final int UNICOM_PAY					= 19;  // 联通Unipay支付
	
	public static final int WEB_CAIFUTONG_PAY 			= 6;  // 财付通
	
	public static final int ANZHI_PAY					= 22;  // 安智
	
	public static final int GDT_PAY						= 23;  // 广点通

	public static final int WEB_ZHIFUBAO_PAY			= 3;  // 支付宝
	
	public static final int WEB_YINLIAN_PAY				= 5;  // 银联支付
	
	public static final int WEB_MO9_PAY					= 4;  // MO9支付
	
	public static final int WEB_XINYONGCARD_PAY			= 7;
	
	public static final int WEB_CHONGZHICARD_PAY		= 9;
	
	public static final int WEB_LIANDONGYOUSHI_PAY		= 8;

	public static final int WEB_QUICK_PAY_NO_RETURN		= 10;
	public static int tx_needExchange       			= 0;
	/**
	 * Starts at -1, outside the pay codes above, which are all positive.
	 */
	public static int tx_payType						= - 1;

	// current login status
	public static int currentLogin       = 0;
	
	// current pay status
	public static int currentPay				 = 0;

	// current platform status
	public static int platform           = PLATFORM_YINGYONGBAO;
	// current Login method status
	public static int loginMethod           = YINGYONGBAO_QQLOGIN;
	public static int isPayTest					= 0;

	// start activity index
	public final static int LOADFACE     = 1;
	
	public final static int LOADSOUND    = 2;
		
	/**
	 * The SD card status values reuse 1 and 2 from LOADFACE and LOADSOUND, so a bare number does
	 * not show which of the two families it came from.
	 */
	public final static int SDCARD_SUCCESS= 2;
	
	public final static int NO_SDCARD	 = 1;
	
	public final static int NO_URL	 	 = 0;
	
	public static int isFocusLogin = -1;
	// sdcard status
	 public static int isSdCard = 0;

	// local resources version
	 public static String resVer = "1.3.0";

	// if the platform login success
	 public static boolean tomInit = false;
	
	
	 public static boolean memory_log = false;
	
	//launcher
	 public static boolean gameIsFirstLogin = false;
	
	 public static String textValue = "";
	
	 // Tom.com login params
	 public static String appid = "";
	 public static String appkey = "";
	 public static String api = "";
	
	 /**
	  * Stays "Guest_" only when Build.MODEL is null; otherwise initData replaces it with the model
	  * name.
	  */
	 public static String model_name = "Guest_";
	 public static String imei = "";

	 // packagename
	 public static String package_name = "";

	// sound/face begin download
	 public static int isdlsound = 0;
	 public static int isdlface = 0;

	// current version code 
	 public static int versionCode = 0;
	 public static String versionName = "";
	 
	// Resource count
	 public static int commomSoundLen = 20;
	 /**
	  * effectSoundLen and imageFaceLen are the exact entry counts that soundResExist and
	  * imageResExist require. initData overrides them for some older resVer values, but with
	  * resVer "1.3.0" none of its branches match, so 96 and 50 apply.
	  */
	 public static int effectSoundLen = 96;
	 public static int musicSoundLen = 1;
	 public static int imageFaceLen = 50;
	
	// popupwindow ID
	 public static int popupwindowId = 1;
	
	// is resource can use
	 public static boolean downloadsound = true;
	 /**
	  * When false, downloadResIsSuccess reports success for faces and initData marks faces usable
	  * whatever is on disk; downloadsound works the same way for sound.
	  */
	 public static boolean downloadface = true;
	
	//FriendsIcon is load
	 public static boolean friendsIconLoad = false;
	
	 /**
	  * Becomes 1 once createShortCut has sent its broadcast. It is persisted under
	  * "isCreateShortcut" and reloaded by initData, so the shortcut is requested only once across
	  * launches.
	  */
	 public static int isCreateShortcut = 0;
	 public static int isFaceCanUse = 0;
	 public static int isSoundCanUse = 0;
	 public static int resDownload = 0;
	 /**
	  * Set by initData to 1, 2 or 3 from the first matching SmsPay carrier check; if no check
	  * matches, the previous value is kept.
	  */
	 public static int simType = 0;
	 public static int tips = 0;
	 public static int downloadType = 0;
	 public static String feedImagePath = "";
	 public static String huodongUrl = "";
	 
	// toms uid
	 public static String tom_uid = "";
	 public static String temp_coin = "";
	 public static String temp_content = "";
	 public static String temp_money = "";
	 public static String service_url = "";

	
	 //取得异步下载的资源类型
	public static final int APK_FILE = 3;
	public static final String FACE_RES = "face.zip";
	public static final String SOUND_RES = "sound.zip";
	//=====================下载结果===========================================
	public static final HashMap<Integer, Integer> downloadResult = new HashMap<Integer, Integer>();
	/**
	 * downloadResult above maps a resource type to its download status, and getDownloadResType
	 * treats a value of 0 as not yet downloaded.
	 */
	public static final HashMap<Integer, String> downloadUrl = new HashMap<Integer, String>();
	
	// userinfo
	public static String user_id = "";
	public static String user_name = "";
	
	// join
	public static String game_id = "";
	public static String game_md5 = "";
	public static String NOTIFY_URL = "http://pay.example/pay_order_alipay.php";
	public static String ALIXCREATEORDER = "http://pay.example/create_order.php";
	
	public static String mac = "";

	// Unique request code for the pass activity.
	public static int      LANVERIA_PASS_REQUEST_CODE   =       100;
	
	// 更多游戏下载
	public static DownloadManager moreGameDownloadManager = null;
	
	public static NotificationManager moreGameNotifyManager = null;

	/**
	 * Built once during class initialisation. Field initialisers run in order, so platform already
	 * holds PLATFORM_YINGYONGBAO here, and later changes to platform do not rebuild this instance.
	 */
	public static BasePlatform basePlatform = new BasePlatform(ConstantValue.platform).getInstance();

	// resource path
	public static String getSDPathByResType(int resType) {
		// Any type other than LOADFACE or LOADSOUND returns the empty string.
		String sourcePath = "";
		switch (resType) {
		case ConstantValue.LOADFACE:
			Log.i("downloadres", "AppActivity.mActivity.mImagePath : "+AppActivity.mActivity.getImagePath());
			sourcePath = AppActivity.mActivity.getImagePath();
			break;
		case ConstantValue.LOADSOUND:
			Log.i("downloadres", "LOADSOUND : ");
			sourcePath = AppActivity.mActivity.getAudioPath();
			break;
		default:
			break;
		}
		return sourcePath;
	}
		// resource name
		public static String getResNameByResType(int resType) {
			// Unknown types get a generated name; for example APK_FILE (3) gives "res3".
			String resName = "";
			switch (resType) {
			case ConstantValue.LOADFACE:
				resName = ConstantValue.FACE_RES;
				break;
			case ConstantValue.LOADSOUND:
				resName = ConstantValue.SOUND_RES;
				break;
			default:
				resName = "res" + resType;
				break;
			}
			return resName;
		}
	
	/**
	 * 获得要被下载文件的key值
	 * @return
	 */
	public static int getDownloadResType() {
		// Returns the first key whose status is 0, in HashMap iteration order rather than
		// insertion order, so with several pending types the choice is not tied to the order they
		// were added. It returns 0 when nothing is pending.
		Iterator<Integer> i = downloadResult.keySet().iterator();

		int key = 0;
		while (i.hasNext()) {
			key = i.next();
			int value = downloadResult.get(key);
			if (value == 0) {
				return key;
			}
		}
		return 0;
	}

	
	public static String getPath(int resType){
		if(resType == LOADSOUND){
			// The sound folder is built from a fixed /mnt/sdcard prefix plus a hidden folder named
			// after package_name. If package_name is still empty this gives /mnt/sdcard/./audio,
			// so package_name should be set first.
			return File.separator + "mnt" + File.separator + "sdcard"+File.separator+"."+ConstantValue.package_name+File.separator+"audio";
		}else if(resType == LOADFACE){
			return AppActivity.mActivity.getImagePath();
		}
		
		// Types other than LOADSOUND and LOADFACE get an empty path.
		return "";
	}
	
	/**
	 * Returns true when downloading is switched off for the type or its files are already
	 * complete. Any other type returns false.
	 */
	public static boolean downloadResIsSuccess(int resType) {
		boolean success = false;
		if (resType == LOADFACE) {
			if (!downloadface || imageResExist()) {
				success = true;
			}
		} else if (resType == LOADSOUND && (!downloadsound || soundResExist())) {
			success = true;
		}
		return success;
	}
	
	
	
	
	//face resource is exist
		public static boolean imageResExist() {
			// Builds the face path directly from /mnt/sdcard and package_name instead of using
			// getPath(LOADFACE).
			String imagePath = File.separator + "mnt" + File.separator + "sdcard"
					+ File.separator+"."+ConstantValue.package_name+File.separator+"images"
					+ File.separator + "face_anim"
					+ File.separator + "expressionMagic9.png";
			Log.i("downloadres", "imagePath : " + imagePath );
			String impath = File.separator + "mnt" + File.separator + "sdcard"
					+ File.separator+"."+ConstantValue.package_name+File.separator+"images"
					+ File.separator + "face_anim";

			File face_anim = new File(imagePath);
			File fafile = new File(impath);
			
			int facelen = 0 ;
			if(fafile.list() != null)
			   {
				   facelen = fafile.list().length;
			   }
			// Both the marker file and the exact count must hold: with imageFaceLen 50, a folder
			// with 49 or 51 entries fails. A missing folder makes list() return null, which counts
			// as 0 entries.
			return face_anim.exists() && facelen == imageFaceLen;
		}
		
		//sound resource is exist
		public static boolean soundResExist() {
			String soundEPath = getPath(LOADSOUND)
					+ File.separator + "effect"
					+ File.separator + "sc_woman_chat0.ogg";
			File effect = new File(soundEPath);
			String effPath = getPath(LOADSOUND)
					+ File.separator + "effect";

			File efffile = new File(effPath);
			
			int efflen = 0 ;
			if(efffile.list() != null)
			   {
				   efflen = efffile.list().length;
			   }

			// The same exact-count rule applies to sound: with effectSoundLen 96, the effect
			// folder must hold 96 entries and contain sc_woman_chat0.ogg.
			return effect.exists()
					&& efflen == effectSoundLen;
		}

		/**
		 * 递归删除某个文件夹下的所有子文件夹
		 * 
		 * @param file
		 *            文件或目录
		 */
		public static void deleteFile(File file) {   
			    
			
			// Works depth-first, removing children before their folder, because File.delete only
			// removes a directory once it is empty.
			if (file.exists()) { // 判断文件是否存在
				if (file.isFile()) { // 判断是否是文件
					file.delete(); // 删除文件
				} else if (file.isDirectory()) { // 否则如果它是一个目录
					File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
					for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
						deleteFile(files[i]); // 把每个文件用这个方法进行迭代
					}
				}
				// 如果文件夹下以无子文件，删除文件夹
				file.delete();
			} else {
				// A missing path is only reported on standard output; nothing is thrown.
				System.out.println("所删除的文件不存在！" + '\n');
			}
		}

		public static void deleteFileByPrefix(String prefix) {
			String filename = getPath(LOADFACE);
			File file = new File(filename);

			File[] files = file.listFiles();
			// listFiles returns null when the directory does not exist
			if (files == null) {
				return;
			}

			for (File f : files) {
				// Matches the prefix anywhere in the name, not only at its start: "bg" would
				// remove "login_bg.png". Only plain files directly in the face folder are removed,
				// and subfolders are left alone.
				if (f.isFile() && f.getName().indexOf(prefix) != -1) {
					f.delete();
				}
			}
		}

		/**
		 * Other resource types are ignored.
		 */
		public static void deleteFileByType(int resType) {
			if (resType == LOADFACE) {
				deleteFaceFile();
			} else if (resType == LOADSOUND) {
				deleteSoundFile();
			}
		}
		/**
		 * 删除音频文件
		 */
		public static void deleteSoundFile() {
			// Removes the common, effect and music subfolders; the audio folder itself is kept.
			String comPath = getPath(LOADSOUND)+ File.separator
					+"common";
			String effPath = getPath(LOADSOUND)+ File.separator
					+"effect";
			String musPath = getPath(LOADSOUND)+ File.separator
					+"music";
			File comfile = new File(comPath);
			File efffile = new File(effPath);
			File musfile = new File(musPath);

			deleteFile(comfile);
			deleteFile(efffile);
			deleteFile(musfile);

		}
		
		public static void deleteFaceFile() {
			// Only the face_anim subfolder is removed, which is the folder imageResExist counts.
			String impath = getPath(LOADFACE) + File.separator
					+"face_anim";
			File fafile = new File(impath);

			deleteFile(fafile);
			
		}
		
		/**
		 * 初始化数据
		 * @param context
		 */
		public static void initData(Context context){
			// Runs in this order: version info, expected counts by resVer, MAC, stored flags, file
			// checks, carrier, IMEI, app credentials, the first-login cleanup, then the model
			// name. The face and sound flags read from preferences are overwritten just below by
			// the file checks, so the state on disk wins.
			Log.i("initData", " start  initData ");
			
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo;
			try {
				// Looks up the package through AppActivity.mActivity rather than the context. If
				// the lookup fails, versionName and versionCode keep their earlier values ("" and
				// 0 at start).
				packageInfo = packageManager.getPackageInfo(AppActivity.mActivity.getPackageName(), 0);
				versionName = packageInfo.versionName;
				versionCode = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				Log.i("", e.toString());
			}
			// Older resource versions expect different counts; for example "1.2.0" expects 16
			// effect files and "1.0.1" expects 100.
			if(resVer.equals("1.0.1")){
				imageFaceLen = 38;
				commomSoundLen = 0;
				effectSoundLen = 100;
				musicSoundLen = 1;
			}else if(resVer.equals("1.1.0")){
				imageFaceLen = 43;
				commomSoundLen = 0;
				effectSoundLen = 100;
				musicSoundLen = 1;
			}else if(resVer.equals("1.2.1")){
				imageFaceLen = 43;
				commomSoundLen = 0;
				effectSoundLen = 100;
				musicSoundLen = 1;
			}else if(resVer.equals("1.2.0")){
				imageFaceLen = 43;
				commomSoundLen = 0;
				effectSoundLen = 16;
				musicSoundLen = 1;
			}
			mac = APNUtil.getMac() == null ? "" : APNUtil.getMac();
			isFaceCanUse = SimplePreferences.getInt(context, "face",0);
			isSoundCanUse = SimplePreferences.getInt(context, "sound",0);
			isCreateShortcut = SimplePreferences.getInt(context, "isCreateShortcut",0);
			// Sound is usable (1) when its files pass soundResExist or sound downloading is off;
			// otherwise it is 0.
			if(!soundResExist() && downloadsound){
				isSoundCanUse = 0;
			}else{
				isSoundCanUse = 1;
			}
			
			if(!imageResExist() && downloadface){
				Log.i("initData", " face can not use ");
				isFaceCanUse = 0;
			}else{
				Log.i("initData", " face can use ");
				isFaceCanUse = 1;
			}
		
			
			if(SmsPay.isChinaMobile()){
				simType = 1;
			}else if(SmsPay.isChinaUnicom()){
				simType = 2;
			}else if(SmsPay.isChinaTelecom()){
				simType = 3;
			}
			
			imei = APNUtil.getTelephone(AppActivity.mActivity);
			
			// A null IMEI becomes a single space, so later code can treat imei as non-null.
			if(imei == null){
				imei=" ";
			}

			String id = SimplePreferences.getString(context, "appid",
					"");
			String key = SimplePreferences.getString(context, "appkey",
					"");
			// If either stored value is empty, the current static appid and appkey are written to
			// storage; otherwise the stored pair replaces the statics. On first run both are
			// stored as "" unless the statics were set before this call.
			if ("".equals(id) || "".equals(key)) {
				SimplePreferences.putString(context, "appid", appid);
				SimplePreferences.putString(context, "appkey", appkey);
			} else {
				appid = id;
				appkey = key;
			}
			// resDownload mirrors the face flag just computed: 1 when faces are usable, 0
			// otherwise.
			if(isFaceCanUse == 1){
				resDownload = 1;
			}else{
				resDownload = 0;
			}
			// The flag is keyed by versionName and defaults to true, so a version name with no
			// stored entry clears the three cached background images below once, and the flag is
			// then stored false. If the package lookup failed, the key is "".
			gameIsFirstLogin = SimplePreferences.getBoolean(context,
					versionName, true);

			if (gameIsFirstLogin) {
				SimplePreferences.putBoolean(context, versionName, false);
			
				String login_gb = ConstantValue.getPath(LOADFACE)+File.separator+ "login_bg.png";
				String room_gb = ConstantValue.getPath(LOADFACE)+File.separator+ "sc_room_bg.png";
				String start_gb = ConstantValue.getPath(LOADFACE)+File.separator+ "start_screen.png";
				
				File login_gb_png = new File(login_gb);
				File room_gb_png = new File(room_gb);
				File start_gb_png = new File(start_gb);
				if (login_gb_png.exists()) {
					login_gb_png.delete();
				}
				
				if (room_gb_png.exists()) {
					room_gb_png.delete();
				}
				if (start_gb_png.exists()) {
					start_gb_png.delete();
				}
				
			}
			// Keeps the last two words of a model name with three or more words, so "A B C"
			// becomes "B C"; names of one or two words are kept whole.
			String model = Build.MODEL;
			
			String[] names;
			if (model != null) {
				names = model.split(" ");
				int length = names.length;
				if (length >= 3) {
					model_name = names[length - 2] + " " + names[length - 1];
				}else {
					model_name = model;
				}
				
			}
		}
		
		
		/**
		 * The guard relies on isCreateShortcut, which initData loads from storage, so initData
		 * must run first for the once-only rule to hold across launches. The flag is stored before
		 * the broadcast is sent.
		 */
		public static void createShortCut(Activity act, int logoId, int stringId) {
			if(isCreateShortcut != 1){
				isCreateShortcut = 1;
				SimplePreferences.putInt(act,
						"isCreateShortcut", 1);
				// 创建快捷方式Intent
				Intent intent = new Intent();
				// 指定当前的Activity为快捷方式启动的对象
				intent.setClass(act, act.getClass());
				// 设置快捷方式的标识
				intent.setAction("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.LAUNCHER");
				Intent intentShortCut = new Intent(
						"com.android.launcher.action.INSTALL_SHORTCUT");
				// 快捷方式的图标
				Parcelable icon = Intent.ShortcutIconResource.fromContext(act,
						logoId);
				// 快捷方式的标题
				intentShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
						act.getString(stringId));
				// 快捷方式的动作
				intentShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
				// 防止重复创建
				intentShortCut.putExtra("duplicate", false);
				// 快捷方式的图标
				intentShortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,icon);
				// The extra "duplicate" set to false asks the launcher not to add a second copy of
				// a shortcut that already exists.
				act.sendBroadcast(intentShortCut);
			}
			
		}
		
		
		public static DownloadManager downloadManager; 

		/**
		 * Used by updateReplaceVersion; while it is null, no notification is posted, but the
		 * installer is still started.
		 */
		public static NotificationManager notifyManager;
		
		public static String productId;  // goods productId
		// update Control
		public static int update_control = 0;

		public static boolean isInGame = false;

		public static boolean isInActivity = false;
		
		public static boolean isInService = false;
		
		public static String uriString = ""; // update url
		
		public static boolean isUpdating = false;
		
		public static int isNeedUpdate = 1;   // 0-Don't need update . 1-need
		
		public static int refreshLoginActivityFlag = 0;
		
		/**
		 * Posts a "download complete" notification that opens the APK at uriString, then starts
		 * the installer directly. When update_control is 1, it then asks KeyDispose to exit.
		 */
		public static void updateReplaceVersion(Context context, String uriString) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(uriString),
					"application/vnd.android.package-archive");
			// 实例化通知
			int icon = R.drawable.icon;
			CharSequence title = "下载完成";
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, title, when);
			// 声明通知的属性，显示在哪个Activity, 由哪个Service进行管理，点击的意图及通知标题和内容
			notification.flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;

			// Takes the text after the last '/' and URL-decodes it, so ".../game%20v2.apk" shows
			// as "game v2.apk". With no '/', lastIndexOf gives -1 and the whole string is used.
			String fileName = uriString
					.substring(uriString.lastIndexOf("/") + 1);
			fileName = URLDecoder.decode(fileName);

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			notification.setLatestEventInfo(context, "下载完成", fileName,
					pendingIntent);
			// The notification id is always 2, so each new download notice replaces the previous
			// one.
			if (notifyManager != null) {
				// 发布通知，若每次发布都是同一个 id，则旧通知会被新通知覆盖
				notifyManager.notify(2, notification);
			}

			context.startActivity(intent);
			
			// Exit happens only after the install activity has been started, so the installer
			// launches before the game closes.
			if(ConstantValue.update_control == 1){
				KeyDispose keyDispose = new KeyDispose();
				keyDispose.exit("Exit","");
			}
			
		}
}
