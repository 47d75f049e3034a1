/*
 * Static helpers for a compact timestamp, an MD5-based digest string, a one-button alert and a
 * check for an installed package.
 */
package com.zh.sdx.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {
	/** 
	 * 用于获取当前系统时间的方法 
	 */  
	public static String getyyyyMMddHHmmss() {  
	    // Gives 14 digits from year down to seconds, in the default time zone.
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");  
	    Date curDate = new Date(System.currentTimeMillis());//获取当前时间  
	    String str = formatter.format(curDate);  
	    return str;  
	} 

	/**
	 * MD5摘要转十六进制后再Base64编码
	 */
	public static String encrypt(String str) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();

			// Uses the platform default charset, so non-ASCII input is hashed in that encoding.
			byte[] buffer = str.getBytes();

			md.update(buffer);

			byte[] digest = md.digest();
			StringBuffer hexstr = new StringBuffer();
			String shastr = "";
			for (int i = 0; i < digest.length; i++) {
				// The 0xFF mask keeps bytes above 0x7F positive, and single digits get a leading
				// zero, so the hex text is always 32 lowercase characters.
				shastr = Integer.toHexString(digest[i] & 0xFF);
				if (shastr.length() == 1) {
					hexstr.append("0" + shastr);
				} else {
					hexstr.append(shastr);
				}
			}

			result = hexstr.toString();

			byte[] buf = result.getBytes();
			// Base64 is applied to the hex text, not to the raw digest; with DEFAULT flags the
			// result is 44 characters plus a trailing newline.
			buf = Base64.encode(buf, Base64.DEFAULT);
			result = new String(buf);

		} catch (NoSuchAlgorithmException e) {
		}

		return result;
	}


	public static void AlertDialog(String strTitle, String strMsg, Context cxt) {
		AlertDialog.Builder oBuilder = new AlertDialog.Builder(cxt);
		oBuilder.setMessage(strMsg);
		oBuilder.setPositiveButton(android.R.string.ok, null);
		oBuilder.setTitle(strTitle);
		oBuilder.show();
	}


	/**
	 * 根据包名判断程序是否安装
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// An unknown name throws NameNotFoundException, which is turned into false.
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

}
