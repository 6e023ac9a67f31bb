/*
 * Stores and reads string and boolean values in the app's shared preferences file named config.
 * Every method fetches that file again and overwrites the static field, so no setup call is
 * needed. Writes use commit, which saves before returning. Missing keys read as an empty string or
 * false.
 */
package com.garlaren.pintuan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录用户数据存储保存使用该类；
 */
public class SharedPreferencesUtils {

	static SharedPreferences sharedPreferences;

	public static void setSharedPreferences(Context context,String key,String data){
		sharedPreferences = context.getSharedPreferences("config",
				Context.MODE_APPEND | Context.MODE_MULTI_PROCESS);
		sharedPreferences.edit().putString(key, data).commit();
	}

	public static String getSharedPreferences(Context context,String key){
		sharedPreferences = context.getSharedPreferences("config",
				Context.MODE_APPEND | Context.MODE_MULTI_PROCESS);
		return sharedPreferences.getString(key, "");
	}


	public static void setbooleanSharedPreferences(Context context,String key,boolean flag){
		sharedPreferences = context.getSharedPreferences("config",
				Context.MODE_APPEND | Context.MODE_MULTI_PROCESS);
		sharedPreferences.edit().putBoolean(key, flag).commit();
	}

	public static boolean getbooleanSharedPreferences(Context context,String key){
		sharedPreferences = context.getSharedPreferences("config",
				Context.MODE_APPEND | Context.MODE_MULTI_PROCESS);
		return sharedPreferences.getBoolean(key, false);
	}

}
