/*
 * Watches posted notifications and rebroadcasts, within this app only, the text of those from
 * packages listed in the reminder table, so that BluetoothLeService's push receiver sends it to
 * the band. Each check returns quietly, with no record kept. Skipped are this app's own or ongoing
 * notifications, and any while one of this app's accessibility services is enabled. Also skipped
 * are empty text, do-not-disturb, no band link, or an earlier push still marked unfinished.
 */
package com.yc.pedometer.remind;

import android.content.Intent;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import android.app.Notification;

import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.utils.EmojiUtil;
import com.yc.pedometer.utils.IsDoNotDisturb;
import com.yc.pedometer.utils.PhoneInstallApp;
import com.yc.pedometer.utils.SPUtil;

/**
 * Forwards status-bar notifications of the apps in the "other apps" reminder list to the band,
 * through the same broadcast as MessageAccessibilityService, while that service is not enabled.
 */
public class StatusbarMsgNotificationListener extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        if (packageName.equals(getPackageName()) || sbn.isOngoing() || isAccessibilityServiceOn()) {
            return;
        }
        CharSequence text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (SPUtil.getInstance().getDoNotDisturbMessageSwitch() || IsDoNotDisturb.isDoNotDisturbMode()) {
            return;
        }
        if (!SPUtil.getInstance().getBleConnectStatus() || !GlobalVariable.IS_MESSAGE_PUSH_FINISH_FLAG) {
            return;
        }
        if (!UTESQLOperate.getInstance(this).isPackageNameExit(packageName)) {
            return;
        }
        // The app's name is joined to the text with no separator, emoji are filtered from the
        // result, and it is stored in preferences before the broadcast.
        String body = EmojiUtil.getInstance().filterEmoji(PhoneInstallApp.getInstance().getAppName(packageName) + text);
        SPUtil.getInstance().setOtherAppContent(body);
        Intent intent = new Intent("other_sms_action_gloryme");
        intent.putExtra("other_push_content_gloryme", body);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private boolean isAccessibilityServiceOn() {
        String services = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The enabled-services setting lists components as package/class, so matching the package
        // followed by a slash finds any of this app's services.
        return services != null && services.contains(getPackageName() + "/");
    }
}
