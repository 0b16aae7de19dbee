/*
 * Builds a guest login payload from the device model and a machine identifier, turns it into a
 * JSON string, and hands it back through the Lua thread. login derives a display name, calls
 * getMachineId for the identifier, and posts a Runnable that raises a Lua event under the caller's
 * key with that string. The share, pay, friends and logout entries return 0 and do nothing else.
 */
package com.lanveria.entity.guest;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanveria.entity.common.IThirdPartySdk;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.scmj.Game;

import java.util.TreeMap;

public class Guest implements IThirdPartySdk {
    
    public Guest( )
    {
	
    }
    
    @Override
    public int login( final String key )
    {

	// With three or more space-separated words, only the last two are kept, so model "A B C D"
	// becomes "C D". With fewer words the whole model is used. A null model keeps the "Guest_"
	// default.
	String name = "Guest_";
	String model = Build.MODEL;
	if( model != null )
	{
	    String[] strArr = model.split( " " );
	    if( strArr.length >= 3 )
	    {
		name = strArr[strArr.length - 2] + " " + strArr[strArr.length - 1];
	    }
	    else
	    {
		name = model;
	    }
	}
	// A TreeMap iterates its keys in sorted order: imei, loginType, name.
	TreeMap<String, Object> params = new TreeMap<String, Object>( );
	params.put( "imei", getMachineId( ) );
	params.put( "name", name );
	params.put( "loginType", 1 );
	final JsonUtil json = new JsonUtil( params );
	final String gueststr = json.toString( );
	// The JSON string is built here on the calling thread, and only the Lua callback is deferred.
	// login returns 0 before that callback runs.
	AppActivity.mActivity.runOnLuaThread( new Runnable( ) {
	    public void run( )
	    {
		Log.i( "LanveriaSiChuan", "回调游客信息:" + key );
		HandMachine.getHandMachine( ).luaCallEvent( key, gueststr );
	    }
	} );
	return 0;
    }
    
    public void GuestLoginZh( )
    {
	
    }
    
    public String getMachineId( )
    {

	// Falls back from the telephony device ID to the Wi-Fi MAC address, then to an empty string,
	// so the result is never null.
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
    
    @Override
    public int Share( String key, String data )
    {

	return 0;
    }
    
    @Override
    public int pay( String key, String data )
    {

	return 0;
    }
    
    @Override
    public int friends( String key, String data )
    {

	return 0;
    }
    
    @Override
    public int logout( String key, String data )
    {

	return 0;
    }
    
}
