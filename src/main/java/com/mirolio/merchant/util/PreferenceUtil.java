/*
 * Reads and writes typed values in the single private preferences file "merchantapp". Each call
 * fetches that file from the given Context, so no state is held here. Writers save with commit(),
 * which writes to disk before returning. Readers fall back to a default, or to "", false or -1,
 * when the key is absent.
 */
package com.mirolio.merchant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sharedPreference 辅助类
 */
public class PreferenceUtil {
	
	private static final String PREF_NAME = "merchantapp";

	public static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// A key stored under another type makes getInt throw ClassCastException.
		return pref.getInt(key, defaultValue);
	}

	public static long getLong(Context context, String key, long defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getLong(key, defaultValue);
	}

	/**
	 * 获取boolean类型的SharedPreferences
	 */
	public static Boolean getBoolean(Context context, String key, Boolean defaultValue) {
		// The Boolean default is unboxed here, so a null default throws NullPointerException.
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(key, defaultValue);
	}

	public static String getString(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	public static String getString(Context context, String key, String defValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getString(key, defValue);
	}
	
	public static Boolean getBoolean(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(key, false);
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences.Editor pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		pref.putInt(key, value);
		// commit() returns a success flag that these setters discard.
		pref.commit();
	}

	public static void putLong(Context context, String key, long value) {
		SharedPreferences.Editor pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		pref.putLong(key, value);
		pref.commit();
	}

	/**
	 * 将boolean类型的数据存入sharedPreference
	 */
	public static void putBoolean(Context context, String key, Boolean value) {
		SharedPreferences.Editor pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		// A null value throws NullPointerException when unboxed for putBoolean.
		pref.putBoolean(key, value);
		pref.commit();
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		pref.putString(key, value);
		pref.commit();
	}

	public static int getIntOrMinusOne(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// -1 doubles as the answer for an absent key, so a stored -1 cannot be told apart from a
		// missing one.
		return pref.getInt(key, -1);
	}

	public static long getLongOrMinusOne(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getLong(key, -1l);
	}

}
