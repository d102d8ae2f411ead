/*
 * Keeps the user's settings in one private SharedPreferences file: a selected province index, the
 * login token pair and the mobile number. It also adds small date, price and mobile-number
 * helpers. Each save uses commit, which writes synchronously before returning.
 */
package com.syrebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	private static final String SP_NAME = "syrebex_pref";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 所选省份在 provArray 中的下标，默认 0（全国）
	 */
	public static int getAbs4Sp(Context context) {
		return getSp(context).getInt("abs", 0);
	}

	public static void saveAbs2Sp(Context context, int abs) {
		getSp(context).edit().putInt("abs", abs).commit();
	}

	public static void saveToken2Sp(Context context, String accessToken, String tokenSecret) {
		// Both values go into one commit, so they are written together.
		getSp(context).edit().putString("accessToken", accessToken)
				.putString("tokenSecret", tokenSecret).commit();
	}

	/**
	 * 由保存的 token 生成 Authorization 头，未登录时为 null
	 */
	public static String getToken4Sp(Context context) {
		SharedPreferences sp = getSp(context);
		// Missing values reach Authenticate.simAuth as null. LoginTest expects null when nothing
		// is stored, and after login a value starting with "51DY " followed by the access token
		// and a colon.
		return Authenticate.simAuth(sp.getString("accessToken", null),
				sp.getString("tokenSecret", null));
	}

	public static void saveMobile2Sp(Context context, String mobile) {
		getSp(context).edit().putString("mobile", mobile).commit();
	}

	public static String getMobile4Sp(Context context) {
		return getSp(context).getString("mobile", null);
	}

	/**
	 * @param seconds 1970 年起的秒数
	 */
	public static String transferLongToDate(String format, Long seconds) {
		// Seconds are multiplied into milliseconds, and a null Long throws on unboxing. The
		// pattern uses the default locale and time zone.
		return new SimpleDateFormat(format).format(new Date(seconds * 1000));
	}

	/**
	 * 去掉小数部分末尾的 0："5.0" -> "5"，"2.50" -> "2.5"
	 */
	public static String dealPriceString(String price) {
		// Without a dot the string is returned as is, so "100" keeps its zeros.
		if (price.indexOf('.') < 0) {
			return price;
		}
		// The first pass stops at the dot, so "10.0" becomes "10." and then "10", not "1".
		return price.replaceAll("0+$", "").replaceAll("\\.$", "");
	}

	/**
	 * 1 开头的 11 位手机号
	 */
	public static boolean isMobileNumber(String mobile) {
		// matches needs the whole string to be "1" plus exactly ten digits, so a ten-digit number
		// starting with 2 fails. Here \d matches only ASCII digits.
		return mobile != null && mobile.matches("1\\d{10}");
	}
}
