/*
 * Stores and reads single values in a named private preferences file, picking the typed put or get
 * from the runtime class of the value or the default, so a key must be read back with a default of
 * the same type it was written with.
 */
package com.ralbezo.utils.constant;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

	/**
	 * 保存数据，按value的类型存入名为file的SharedPreferences
	 */
	public static void setParam(Context context, String key, Object value, String file) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Any other type, such as a String or a Double, is stored as its toString text, and a
			// null value is passed on as null.
			editor.putString(key, value == null ? null : value.toString());
		}
		editor.commit();
	}

	/**
	 * 读取数据，按defaultValue的类型从名为file的SharedPreferences取出
	 */
	public static Object getParam(Context context, String key, Object defaultValue, String file) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		}
		// Any other default must be a String or null, since it is cast to String here.
		return sp.getString(key, (String) defaultValue);
	}
}
