package com.yc.pedometer.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.yc.pedometer.log.LogUtils;

public class MarketUtil {

    /** Opens the store page of appPackage, in the market app marketPackage unless that is empty. */
    public static void toMarket(Context context, String appPackage, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        if (!TextUtils.isEmpty(marketPackage)) {
            intent.setPackage(marketPackage);
        }
        // NEW_TASK lets a non-activity context, such as the application context, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no store app can handle the link, or the pinned one is absent, the failure is
            // only logged.
            LogUtils.i("toMarket no market app: " + e.getMessage());
        }
    }
}
