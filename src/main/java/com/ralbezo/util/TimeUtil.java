/*
 * Turns a past moment into a short relative label. It splits the gap to now into days, hours,
 * minutes and seconds and reports the largest nonzero unit. One overload parses a yyyy-MM-dd
 * HH:mm:ss string, and the other takes seconds since the epoch.
 */
package com.ralbezo.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	/*
	 * 返回距今的相对时间描述
	 */
	public static String getTimeDiffer(String dateString) throws Exception {
	    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	    // The string is parsed in the device's default time zone, and text not in this pattern
	    // makes parse throw ParseException to the caller.
	    Date d1 = df.parse(dateString);
	    Date d2 = new Date(System.currentTimeMillis());
	    long diff = d2.getTime() - d1.getTime();

	    // For example, a diff of 90061000 ms gives days 1, hours 1, minutes 1 and seconds 1, so
	    // the result is 1天前. A diff of 3700000 ms gives days 0 and hours 1, so the result is 1小时前.
	    long days = diff / (1000 * 60 * 60 * 24);
	    long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
	    long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
	    long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / (1000);
	    String diffenValue = "";
	    if (days > 0) {
	    	diffenValue = days + "天前";
	    } else if (hours > 0) {
	    	diffenValue = hours + "小时前";
	    } else if (minutes > 0) {
	    	diffenValue = minutes + "分钟前";
	    }else if(seconds >= 0){
	    	diffenValue = "刚刚";
	    }
	    return diffenValue;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTimeDiffer(int timestampSeconds) throws Exception {   
	    // Appending 000 to the decimal text multiplies the value by 1000, so 1500000000 seconds
	    // becomes 1500000000000 milliseconds.
	    Long timestamp = Long.parseLong(String.valueOf(timestampSeconds) + "000");   
	    String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(timestamp));   
	    Date d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
	    Date d2 = new Date(System.currentTimeMillis());
	    long diff = d2.getTime() - d1.getTime();   
	    long days = diff / (1000 * 60 * 60 * 24);   
	    long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);   
	    long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);   
	    long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60))
	            / (1000);   
	    
	    String diffenValue = "";
	    if (days > 0) {
	    	diffenValue = days + "天前";
	    } else if (hours > 0) {
	    	diffenValue = hours + "小时前";
	    } else if (minutes > 0) {
	    	diffenValue = minutes + "分钟前";
	    }else if(seconds >= 0){
	    	diffenValue = "刚刚";
	    }
	    
	    return diffenValue;   
	}
}
