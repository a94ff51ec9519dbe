/*
 * Filters logging through two public static switches. state gates LogDebug, which always uses the
 * tag xy, while logLevel gates the tagged methods by comparing it against Android's Log priority
 * constants.
 */
package com.ralbezo.util;

import android.util.Log;

/**
 * 
 * 日志处理控制<br>
 * 〈日志处理控制〉
 * 
 */
public class LogUtil {
    public static boolean state = false; // 开关
    /**
     * With the default Log.ERROR, only e writes; for example, i tests ERROR <= INFO, which is
     * false. Setting the level to Log.VERBOSE enables all five tagged methods.
     */
    public static int logLevel = Log.ERROR;

    public static void LogDebug(String content) {
        if (state) {
            Log.d("xy", content);
        }
    }

    public static void i(String tag, String msg)
    {
        if (logLevel <= Log.INFO)
        {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg)
    {
        if (logLevel <= Log.ERROR)
        {
            Log.e(tag, msg);
        }
    }
    
    public static void d(String tag, String msg)
    {
        if (logLevel <= Log.DEBUG)
        {
            Log.d(tag, msg);
        }
    }
    
    public static void v(String tag, String msg)
    {
        if (logLevel <= Log.VERBOSE)
        {
            Log.v(tag, msg);
        }
    }
    
    public static void w(String tag, String msg)
    {
        if (logLevel <= Log.WARN)
        {
            Log.w(tag, msg);
        }
    }

}
