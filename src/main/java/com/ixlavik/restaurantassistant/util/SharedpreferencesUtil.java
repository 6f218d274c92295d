/*
 * Reads and writes int and string values in a named preferences file that is private to the app,
 * with one key per value. Each method opens the file by name on every call. A null context makes
 * the getters return null and the setters return false, instead of throwing.
 */
package com.ixlavik.restaurantassistant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存整形和字符串的配置文件
 *
 */
public class SharedpreferencesUtil {

	/**
	 * 版本号
	 */
	public static final String VERSION_CODE_NAME = "Hybrid_wsy_version_code";


	/**【通用方法】<br> 
	 * 获取SharedPreferences保存的值 <br> 
	 */
	public static Integer getIntPreferences(Context context, String preferenceName, String name) {
		if (context == null) {
			return null;
		}
		SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if(null != preferences){
			// A missing key reads as 0, so a stored 0 and no value at all look the same.
			return preferences.getInt(name, 0);
		}
		return null;
	}
	   
	/**【通用方法】<br> 
	 * 保存Int类型数据 <br> 
	 */
	public static boolean putIntPreferences(Context context, String preferenceName, String name, int value) {
		if (context == null) {
			return false;
		}
		SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if(null != preferences){
	        SharedPreferences.Editor editor = preferences.edit();
	        editor.putInt(name, value);
	        // commit writes synchronously, but its result is not checked, so true only means the
	        // write was attempted.
	        editor.commit();
	        return true;
		}
        return false;
	}
	
	/**【通用方法】<br> 
	 * 获取SharedPreferences保存的值 <br> 
	 */
	public static String getStringPreferences(Context context, String preferenceName, String name) {
		if (context == null) {
			return null;
		}
		SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if(null != preferences){
			// A missing key reads as "", not null.
			return preferences.getString(name, "");
		}
		return null;
	}
	   
	/**【通用方法】<br> 
	 * 保存String类型数据 <br> 
	 */
	public static boolean putStringPreferences(Context context, String preferenceName, String name, String value) {
		if (context == null) {
			return false;
		}
		SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if(null != preferences){
	        SharedPreferences.Editor editor = preferences.edit();
	        editor.putString(name, value);
	        editor.commit();
	        return true;
		}
        return false;
	}
	
}
