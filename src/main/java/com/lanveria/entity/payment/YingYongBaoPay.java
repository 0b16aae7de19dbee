/*
 * Payment channel that parses a JSON payment message and passes its fields to UnipayPlugAPI to buy
 * game coins. The account key name and pay channel depend on whether
 * ConstantValue.yingyongBaoStatus equals the QQ or the WeChat platform value. The exchange flag
 * and product id are also stored in ConstantValue.
 */
package com.lanveria.entity.payment;

import com.lanveria.scmj.Game;
import com.lanveria.scmj.constant.ConstantValue;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import org.json.JSONObject;

public class YingYongBaoPay extends BasePay {
    
    /**
     * getInstance keeps the first UnipayPlugAPI it receives. Later calls with a different API
     * return the existing instance unchanged.
     */
    private static YingYongBaoPay instance;
    private UnipayPlugAPI payApi;
    
    public static YingYongBaoPay getInstance( UnipayPlugAPI payApi )
    {
	if( instance == null )
	{
	    instance = new YingYongBaoPay( payApi );
	}
	return instance;
    }
    
    public YingYongBaoPay( UnipayPlugAPI payApi )
    {
	this.payApi = payApi;
    }
    
    @Override
    public void pay( String paymsg )
    {

	try
	{
	    final JSONObject json = new JSONObject( paymsg );
	    
	    String payChannel = "";
	    String acctType = "common";
	    String openKeyStr = "";
	    String zoneID = "1";
	    // If the status matches neither platform, openKeyStr and payChannel stay empty.
	    if( ConstantValue.yingyongBaoStatus == EPlatform.ePlatform_QQ.val( ) )
	    {
		openKeyStr = "openid";
		payChannel = "kp_actoken";
		
	    }
	    else if( ConstantValue.yingyongBaoStatus == EPlatform.ePlatform_Weixin.val( ) )//微信
	    {
		openKeyStr = "hy_gameid";
		payChannel = "wc_actoken";
	    }
	    
	    // Each getString throws when its key is missing, so a message without any of these fields,
	    // pamount included, ends in the catch and no purchase is made.
	    String openId = json.getString( "openId" );
	    String openKey = json.getString( "payToken" );
	    String pfStr = json.getString( "pf" );
	    String pfKeyStr = json.getString( "pkey" );
	    json.getString( "pamount" );
	    String callbackUrlStr = json.getString( "url" );
	    String payNum = json.getString( "pcoins" );// 游戏币数量
	    // needExchange must be an integer string, or parseInt throws. Fields assigned before a
	    // failure stay set in ConstantValue.
	    ConstantValue.tx_needExchange = Integer.parseInt( json.getString( "needExchange" ) );// 是否需要兑换
	    ConstantValue.productId = json.getString( "productId" );
	    payApi.setOfferId( Game.YINGYONGBAO_OFFERID/* 应用宝上appOfferId */);
	    payApi.SaveGameCoinsWithNum( openId, openKey, openKeyStr, payChannel, zoneID, pfStr, pfKeyStr, acctType, payNum, false, callbackUrlStr.getBytes( ) );
	}
	catch( Exception e )
	{
	    e.printStackTrace( );
	}
    }
    
}
