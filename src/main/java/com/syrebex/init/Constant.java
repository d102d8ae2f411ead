/*
 * Holds fixed Chinese message texts shared by name: input validation, network and data errors,
 * login expiry, and registration and order results.
 */
package com.syrebex.init;

/**
 * 提示信息
 */
public class Constant {
	public static final String MobileNumberError = "请输入正确的手机号码";
	public static final String DataError = "数据解析错误";
	public static final String NetError = "网络连接失败，请稍后再试";
	public static final String RegisterSuccess = "注册成功";
	public static final String CodeError = "请输入验证码";
	public static final String PwdError = "请输入密码";
	public static final String PwdDataError = "密码错误";
	public static final String OrderSuccess = "预约成功";
	public static final String PriceError = "预约金额低于起购金额";
	public static final String TokenError = "登录已过期，请重新登录";
}
