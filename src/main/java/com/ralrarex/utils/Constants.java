package com.ralrarex.utils;

import com.ralrarex.ontkernel.BuildConfig;

import java.util.concurrent.TimeUnit;

/**
 * DEBUG and API_URL are switched at runtime by AppSettings (admin mode).
 */
public class Constants {
	public static boolean DEBUG = false;
	public static String API_URL = BuildConfig.PRODUCTION_API_URL;
	public static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
}
