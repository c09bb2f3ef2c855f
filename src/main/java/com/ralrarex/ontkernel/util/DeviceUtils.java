package com.ralrarex.ontkernel.util;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * Large and extra-large screens count as tablets, the same test BaseActivity uses to lock
     * landscape.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
