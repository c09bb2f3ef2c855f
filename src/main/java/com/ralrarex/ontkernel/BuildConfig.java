package com.ralrarex.ontkernel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ralrarex.ontkernel";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    // Fields from build type: release
    public static final String ACCESS_KEY = "<ACCESS_KEY>";
    public static final String PRODUCTION_API_URL = "http://api.fleet-backend.example/Api5";
    public static final String STAGING_API_URL = "http://stagingapi.fleet-backend.example/Api5";
}
