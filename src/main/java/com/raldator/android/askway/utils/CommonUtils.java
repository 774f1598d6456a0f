/*
 * Static helpers shared across the app: conversion between dp, sp and pixels using the system
 * display density, shortcuts to the resources of the context returned by
 * MyApplication.getContext(), formatting of counts and durations, session handling in the
 * "ZBZKUserData" preferences, image thumbnail query suffixes, and a character filter. The methods
 * hold no state of their own. The resource helpers need that application context to be available
 * before they are called. loginExit clears keys from the same preference file and "token" key that
 * isLogin reads.
 */
package com.raldator.android.askway.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.raldator.android.askway.MyApplication;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 描述：常用的工具类
 */

public class CommonUtils
{

    public static int dp2px(float dpValue)
    {
        // Density comes from Resources.getSystem(), so no Context is needed. Adding 0.5 before the
        // int cast rounds positive results to the nearest pixel, e.g. 10 dp at density 2.75 gives
        // 27.5 + 0.5, truncated to 28.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static float px2dp(float pxValue)
    {
        // Unlike px2dip, the quotient is returned unrounded, e.g. 3 px at density 2.0 gives 1.5.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (pxValue / scale);
    }

    public static int px2dip(float pxValue)
    {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Uses the same rounding as dp2px, in the other direction: 27 px at density 2.75 is about
        // 9.82, and adding 0.5 truncates to 10.
        return (int) (pxValue / scale + 0.5f);
    }


    public static int px2sp(float pxValue)
    {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(float spValue)
    {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (spValue * scale + 0.5f);
    }

    public static Resources getResources()
    {
        // Every resource lookup below goes through this call, so it resolves against the
        // application context's configuration rather than any Activity's theme.
        return MyApplication.getContext().getResources();
    }

    public static Drawable getDrawable(int id)
    {
        return getResources().getDrawable(id);
    }

    public static String getString(int id)
    {
        return getResources().getString(id);
    }

    public static int getColor(int id)
    {
        return getResources().getColor(id);
    }

    public static float getDimens(int id)
    {
        return getResources().getDimension(id);
    }

    public static String[] getStringArray(int id)
    {
        return getResources().getStringArray(id);
    }

    /**
     * 格式化点赞次数。
     * 小于10000时返回实际次数，当大于等于10000时返回 xx.xx万
     *
     * @param payCount 原始的点赞次数
     * @return 返回格式化后的 点赞次数
     */
    public static String formatPayCount(int payCount)
    {
        // Counts from 10000 up are shown in units of ten thousand with at most two decimals. For
        // example, 12345 becomes 1.2345 and is formatted as "1.23" plus the suffix. Exactly 10000
        // becomes "1", because "#" drops trailing zeros.
        if (payCount >= 10000)
        {
            DecimalFormat df = new DecimalFormat("0.##");
            return df.format(payCount / 10000.0) + "万";
        } else
        {
            // Smaller values, including zero and negatives, are printed unchanged.
            return String.valueOf(payCount);
        }
    }


    /**
     * 判断是否登录
     */
    public static boolean isLogin(Context context)
    {
        SharedPreferences   sharedPreferences= context.getApplicationContext().getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        String token=sharedPreferences.getString("token",null);
        return token==null;
    }
    /**
     * 退出登录
     */
    public static void loginExit(Context context)
    {
        // Only these five keys are removed, so other entries in the file survive. apply() updates
        // the in-memory preferences at once and writes to disk asynchronously.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("mobile");
        editor.remove("uid");
        editor.remove("avatar");
        editor.remove("userName");
        editor.remove("token");
        editor.apply();
    }

    public static String qiniuResize(int imgWidth, int imgHeight)
    {
        // A zero dimension leaves that side free. With width 0 the thumbnail is bounded only by
        // height ("x" followed by the height); with height 0 it is bounded only by width (the
        // width followed by "x").
        if (imgWidth == 0)
        {
            return "?imageMogr2/auto-orient/thumbnail/x" + imgHeight + "/format/jpg/blur/1x0/quality/100";
        } else if (imgHeight == 0)
        {
            return "?imageMogr2/auto-orient/thumbnail/" + imgWidth + "x/format/jpg/blur/1x0/quality/100";
        } else
        {
            // When both dimensions are non-zero, a different processing path with both w and h is
            // used instead of a one-sided thumbnail.
            return "?imageView2/1/w/" + imgWidth + "/h/" + imgHeight + "/format/jpg/q/100|imageslim";
        }
    }
    /**
     * 过滤特殊符号
     */
    public static String stringFilter(String str) throws PatternSyntaxException
    {
    	//清除掉所有特殊字符
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        // The pattern is compiled on every call, and a null str fails at matcher() with a
        // NullPointerException. Anything outside ASCII letters, digits and the CJK range 4E00–9FA5
        // is deleted, including spaces: "a b-1中!" becomes "ab1中".
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * 根据秒数生成哪种类型的时间字符串 如果小于3600 那么就返回 mm:ss 如果不小于3600 就返回 HH:mm:ss
     */
    @SuppressLint("SimpleDateFormat")
	public static String timeMinute(int time) {
		SimpleDateFormat sdr;
		// Durations of an hour or more get an hour field: 3725 s gives "01:02:05", while 125 s
		// gives "02:05". HH shows only the time of day, so values past 24 hours wrap around.
		if (time >= 60 * 60) {
			sdr = new SimpleDateFormat("HH:mm:ss");
		} else {
			sdr = new SimpleDateFormat("mm:ss");
		}
		// 时长按 UTC 格式化，避免本地时区偏移
		sdr.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The multiplier 1000L widens the product to long, so large second counts don't overflow
		// int.
		return sdr.format(new Date(time * 1000L));

	}

	/**
	 * Unlike timeMinute, this method takes its argument as milliseconds and never shows hours.
	 * 65000 gives "01:05", and 3665000 (one hour, one minute, five seconds) also gives "01:05".
	 */
	@SuppressLint("SimpleDateFormat")
	public static String timeFormat(int time) {
		SimpleDateFormat sdr = new SimpleDateFormat("mm:ss");
		sdr.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdr.format(new Date(time));
	}

}
