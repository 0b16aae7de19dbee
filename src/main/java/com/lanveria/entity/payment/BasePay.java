/*
 * Abstract base for payment channels. It defines an integer code for each pay type and one
 * abstract pay method, which subclasses implement to handle a channel-specific message string.
 */
package com.lanveria.entity.payment;

/**
 * 充值
 * 
 */
public abstract class BasePay {

	/**
	 * 选中中国移动
	 */
	public static final int PAY_TYPE_MOBILEMM = 4;
	/**
	 * 选中中国联通
	 */
	public static final int PAY_TYPE_UNICOM = 5;
	/**
	 * 选中中国银联
	 */
	public static final int PAY_TYPE_UNION = 6;
	/**
	 * 选中中国电信
	 */
	public static final int PAY_TYPE_TELECOM = 7;
	/**
	 * 选中微信
	 */
	public static final int PAY_TYPE_WECHAT = 8;
	public static final int PAY_TYPE_HUAFUBAO = 9;
	public static final int PAY_TYPE_TELE_BARE = 10;//电信话费计费
	public static final int PAY_TYPE_YINGYONGBAO = 17;//应用宝支付
	
	/**
	 * The only negative code; every other pay type code is positive.
	 */
	public static final int PAY_TYPE_SMS = -1;

	public static final int PAY_TYPE_MOBILE_BARE = 3;
	/**
	 * 选中支付宝
	 */
	public static final int PAY_TYPE_ALIPAY = 2;
	
	public abstract void pay(String paymsg);
}
