package com.garlaren.pintuan.utils;

import android.util.Log;

public class MyPrint {
	/**
	 * 打印日志= ;
	 * TAG :类名
	 * name : 方法名称
	 * content :内容
	 * 
	 * 
	 * */
	public static void print(String TAG,String name,String content){
		// Logs at info level as "name=content" under the given tag.
		Log.i(TAG, name+"="+content);
	}
}
