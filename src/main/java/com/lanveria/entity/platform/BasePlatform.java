/*
 * Base class for distribution channel integrations. A static map links channel codes from
 * ConstantValue to fully qualified subclass names. The constructor stores the code and its
 * looked-up name, and getInstance builds that subclass by reflection through its int constructor,
 * passing the same code. Most lifecycle, login and store hooks are empty defaults for subclasses
 * to override. pay asks makePayment for a BasePay and delegates to it, so nothing is charged
 * unless a subclass returns a payment object. Foreground state is kept both as a live
 * ActivityManager query and as a flag set by callers.
 */
package com.lanveria.entity.platform;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.lanveria.entity.payment.BasePay;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.constant.ConstantValue;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有渠道通用接口
 * 
 */
public class BasePlatform {
    /**
     * 渠道初始化是否成功标志位
     */
    protected boolean isinitSuccess = false;

    /**
     * Changed only through setIsAppForeGround and independent of the live check in
     * isAppOnForeground.
     */
    protected boolean isAppForeground;

    /**
     * Replaced on every pay call with whatever makePayment returns, possibly null.
     */
    private BasePay payment;
    
    /**
     * Filled once when the class loads. Because it is public and mutable, entries can be added or
     * replaced at runtime before a platform is constructed.
     */
    public static Map<Integer, String> platformsMap = new HashMap<Integer, String>( );
    static
    {
	platformsMap.put( ConstantValue.PLATFORM_QIHOO, "com.lanveria.entity.platform.QihuPlatform" );// 360

	platformsMap.put( ConstantValue.PLATFORM_YIDONGMM, "com.lanveria.entity.platform.YidongMMPlatform" );// 二代MM
	platformsMap.put( ConstantValue.PLATFORM_ASSISTANT91, "com.lanveria.entity.platform.Assistant91Platform" );// 91助手
	
	platformsMap.put( ConstantValue.PLATFORM_SOUGOU, "com.lanveria.entity.platform.SougouPlatform" );// 搜狗
	platformsMap.put( ConstantValue.PLATFORM_MOBILE, "com.lanveria.entity.platform.MobilePlatform" );// 短代
	platformsMap.put( ConstantValue.PLATFORM_HUAWEI, "com.lanveria.entity.platform.HuaWeiPlatform" );// 华为
	platformsMap.put( ConstantValue.PLATFORM_EGAME, "com.lanveria.entity.platform.EGamePlatform" );// 电信
	platformsMap.put( ConstantValue.PLATFORM_OPPO, "com.lanveria.entity.platform.OppoPlatform" );// oppo
	platformsMap.put( ConstantValue.PLATFORM_TRUNK, "com.lanveria.entity.platform.TrunkPlatform" );
	platformsMap.put( ConstantValue.PLATFORM_WOSHOP, "com.lanveria.entity.platform.UnicomPlatform" );// 联通
	
	platformsMap.put( ConstantValue.PLATFORM_BAIDUDK, "com.lanveria.entity.platform.BaiduDKPlatform" );// 百度单机渠道
	platformsMap.put( ConstantValue.PLATFORM_LENOVO, "com.lanveria.entity.platform.LenovoPlatform" );// 联想渠道
	platformsMap.put( ConstantValue.PLATFORM_CONTEST, "com.lanveria.entity.platform.ContestPlatform" );// 竞技入口渠道
	
	platformsMap.put( ConstantValue.PLATFORM_ANZHI, "com.lanveria.entity.platform.AnZhiPlatform" );// 安智渠道
	platformsMap.put( ConstantValue.PLATFORM_DIANXIN, "com.lanveria.entity.platform.TelePlatform" );// 电信渠道

	platformsMap.put( ConstantValue.PLATFORM_GUANGDIANTONG, "com.lanveria.entity.platform.GuangDianTongPlatform" );// 广电通渠道
	platformsMap.put( ConstantValue.PLATFORM_YINGYONGBAO, "com.lanveria.entity.platform.YingYongBaoPlatform" );// 应用宝
    }
    
    private int currentPlatformtype;
    private String currentPlatformtypeName;
    
    /**
     * Calls the private init(int), not the public no-arg init(), so subclass overrides of init()
     * are not run by construction.
     */
    public BasePlatform( int ptype )
    {
	super( );
	init( ptype );
    }
    
    public boolean isIsinitSuccess( )
    {
	return isinitSuccess;
    }
    
    /**
     * 方法描述：通过反射创建当前渠道类型对应的渠道对象，失败时返回null
     */
    public BasePlatform getInstance( )
    {
	// The target class needs a public constructor taking an int, since getConstructor finds only
	// public ones. That constructor chains back to this one with the same code, so the new object
	// gets the same code and class name. Every reflective failure is printed and turns into a null
	// return.
	Class<?>[] argstypes = { int.class };

	try
	{
	    Class<?> platclazz = Class.forName( currentPlatformtypeName );
	    Constructor<?> constructor = platclazz.getConstructor( argstypes );
	    return (BasePlatform)constructor.newInstance( currentPlatformtype );
	}
	catch( ClassNotFoundException e )
	{
	    e.printStackTrace( );
	}
	catch( NoSuchMethodException e )
	{
	    e.printStackTrace( );
	}
	catch( SecurityException e )
	{
	    e.printStackTrace( );
	}
	catch( InstantiationException e )
	{
	    e.printStackTrace( );
	}
	catch( IllegalAccessException e )
	{
	    e.printStackTrace( );
	}
	catch( IllegalArgumentException e )
	{
	    e.printStackTrace( );
	}
	catch( InvocationTargetException e )
	{
	    e.printStackTrace( );
	}

	return null;
    }
    
    public boolean unicomIsExtended( )
    {
	return true;

    }
    
    public void showSprite( )
    {

    }
    
    public void hideSprite( )
    {

    }
    
    /**
     * 方法描述：等同于<code>onCreate()</code>,完成 广告或SDK初始化
     */
    public void init( )
    {
	
    }

    /**
     * 方法描述：登陆
     */
    public void login( )
    {
	
    }
    
    public void regist( )
    {
	
    }
    
    /**
     * 方法描述：切换登陆(针对有自己平台登陆需求的渠道，如360)
     */
    public void switchLogin( )
    {
	
    }

    /**
     * 方法描述：登陆前校验
     */
    public void checkLogin( )
    {
	
    }

    /**
     * 方法描述：是否加快渠道的第一次启动
     * 
     * @return
     */
    public boolean isNeedFirstStart( )
    {
	return false;
    }
    
    /**
     * 方法描述：处理新Intent事件
     */
    public void onNewIntent( Intent intent )
    {
	
    }
    
    /**
     * 方法描述：处理返回Activity事件
     */
    public void callback( int requestCode, int resultCode, Intent data )
    {
	
    }
    
    /**
     * Method Description is that this channel support game music if you want to
     * know whether this channel support game music
     * 
     * @return
     */
    public boolean isSupportMusic( )
    {
	return false;
    }

    /**
     * 方法描述：更多游戏
     */
    public void moreGame( )
    {
	
    }
    
    /**
     * 方法描述：调用支付
     * 
     * @param paymsg
     *            支付参数
     */
    public void pay( String paymsg )
    {
	
	// The base makePayment returns null, so this does nothing until a subclass supplies a BasePay
	// such as YingYongBaoPay.
	payment = makePayment( paymsg );
	if( payment != null )
	{
	    payment.pay( paymsg );
	}
    }
    
    /**
     * 方法描述：快速调用支付
     * 
     * @param paymsg
     *            支付参数
     */
    public void quickPay( String paymsg )
    {
	
    }
    
    /**
     * 方法描述：sdk销毁
     */
    public void destroy( )
    {
	
    }

    /**
     * 方法描述：登出
     */
    public void logout( )
    {
	
    }
    
    /**
     * 方法描述：退出(一般在游戏菜单里弹出退出框)
     */
    public void exit( )
    {
	
    }
    
    /**
     * 方法描述：等同于<code>onPause()</code>
     */
    public void pause( )
    {
	
    }
    
    /**
     * 方法描述：等同于<code>onStop()</code>
     */
    public void stop( )
    {
	
    }
    
    /**
     * 方法描述：等同于<code>onStart()</code>
     */
    public void start( )
    {
	
    }

    /**
     * 方法描述：初始化渠道类型信息
     * 
     * @param ptype
     *            渠道标识
     */
    private void init( int ptype )
    {
	currentPlatformtype = ptype;
	// A code with no entry in platformsMap leaves the class name null.
	currentPlatformtypeName = platformsMap.get( ptype );
    }
    
    /**
     * 方法描述：制作支付对象
     * 
     * @param paymsg
     *            支付参数
     * @return payment，支付对象
     */
    public BasePay makePayment( String paymsg )
    {
	// Default hook. Subclasses override it to return a channel payment object built for the given
	// message.
	return null;
    }
    
    /**
     * Reports foreground only when a running process has the same name as the package and
     * IMPORTANCE_FOREGROUND. A null process list counts as background.
     */
    public boolean isAppOnForeground( )
    {
	// Returns a list of application processes that are running on the
	// device
	ActivityManager activityManager = (ActivityManager)AppActivity.mActivity.getApplicationContext( ).getSystemService( Context.ACTIVITY_SERVICE );

	String packageName = AppActivity.mActivity.getApplicationContext( ).getPackageName( );
	
	List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses( );
	if( appProcesses == null )
	    return false;
	
	for( ActivityManager.RunningAppProcessInfo appProcess : appProcesses )
	{
	    // The name of the process that this object is associated with.
	    if( appProcess.processName.equals( packageName ) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND )
	    {
		return true;
	    }
	}
	return false;

    }
    
    public boolean getIsAppForeGround( )
    {
	return isAppForeground;
    }
    
    public void setIsAppForeGround( boolean b )
    {
	isAppForeground = b;
    }
    
    public boolean isSupportShortCut( )
    {
	return true;
    }
    
    /**
     * Same fallback order as the guest login: device ID, then Wi-Fi MAC address, then an empty
     * string, so callers never get null.
     */
    protected String getMachineId( )
    {
	String imei = null;
	TelephonyManager tm = (TelephonyManager)Game.mActivity.getApplication( ).getSystemService( Context.TELEPHONY_SERVICE );
	if( tm != null )
	{
	    imei = tm.getDeviceId( );
	}
	if( imei == null )
	{
	    WifiManager wm = (WifiManager)Game.mActivity.getApplication( ).getSystemService( Context.WIFI_SERVICE );
	    if( wm != null )
	    {
		WifiInfo wi = wm.getConnectionInfo( );
		if( wi != null )
		{
		    imei = wi.getMacAddress( );
		}
	    }
	}
	if( imei == null )
	{
	    imei = "";
	}
	return imei;
    }
    
}
