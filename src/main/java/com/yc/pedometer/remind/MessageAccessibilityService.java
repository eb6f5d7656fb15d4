/*
 * Receives accessibility events, joins each event's text into one message body and forwards it as
 * a broadcast limited to this app's package, with the action chosen by the source package name.
 * Before forwarding it drops quick repeats, messages during do-not-disturb, and messages while the
 * Bluetooth link is down or an earlier push is unfinished. onServiceConnected must run before any
 * event, because it sets the SPUtil and UTESQLOperate references that the event path reads. The
 * GetFunctionList third 0X800 bit picks one of two routes: per-app actions with the app name
 * prefixed, or one shared action carrying a numeric type from getAppType. Messages whose per-app
 * switch is off, whose package is unlisted, or that isContinuePush rejects go to
 * isPackageNameExit2, which sends only for packages found in the database.
 */
package com.yc.pedometer.remind;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.yc.pedometer.column.GetFunctionList;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.log.LogPush;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.utils.EmojiUtil;
import com.yc.pedometer.utils.IsDoNotDisturb;
import com.yc.pedometer.utils.PhoneInstallApp;
import com.yc.pedometer.utils.PushMessageUtil;
import com.yc.pedometer.utils.SPUtil;

import java.util.List;

/**
 * 获取第三方消息提醒功能
 */

public class MessageAccessibilityService extends AccessibilityService {
    /**
     * Assigned in onServiceConnected. isPackageNameExit2 queries it for packages that have been
     * added for forwarding, so it must not be used before the service is connected.
     */
    private UTESQLOperate mySQLOperate;// 数据库
    /**
     * Also assigned in onServiceConnected and read for the do-not-disturb switch and for every
     * per-app switch in getSwitchStatus. The Bluetooth status check goes through
     * SPUtil.getInstance() directly instead.
     */
    private SPUtil mSPUtil;//SharedPreferences的操作类

    /**
     * Overwritten by each isPackageNameExit2 call with that call's database lookup result, and
     * read only within the same call.
     */
    private boolean otherRemind = false;//其他推送的app是否提醒
    // 保存上一次的WhatsApp消息时间，如果两条消息间隔小于一秒钟，则不发送广播
    private long whatsAppBeginTime = 0;
    /**
     * Starts at 0, so the first WhatsApp-package message always passes the 1000 ms check: the
     * current epoch time minus 0 is far above 1000. It is updated only when a message is actually
     * let through, in either routing branch.
     */
    private long lastWhatsAppBeginTime = 0;

    // 保存上一次的时间，同样的消息在200毫秒内连续来则只发送一次广播
    private long beginTime = 0;
    /**
     * Updated only when an event survives the repeat check, so the 200 ms window is measured from
     * the last accepted event, not from the last dropped one.
     */
    private long lastBeginTime = 0;

    /**
     * content and packName only mirror the current event for logging. lastContent and lastPackName
     * hold the last accepted event. They start empty, and a non-empty body can never equal the
     * empty initial value.
     */
    private String content = "";
    private String lastContent = "";
    private String packName = "";
    private String lastPackName = "";

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        //当手机屏幕启用该服务监听的事件时回调
        StringBuilder receivedContent = new StringBuilder();
        // The text pieces are appended with no separator, so the pieces "Tom" and "hi" become
        // "Tomhi". The joined string is the body used by every check and broadcast below.
        List<CharSequence> text = event.getText();
        for (int i = 0; i < text.size(); i++) {
            LogPush.i("---> MessageAccessibilityService text=" + text.get(i) + ",i=" + i);
            receivedContent.append(text.get(i));
        }
        String packageName = event.getPackageName().toString();
        String body = receivedContent.toString();
        LogPush.i("--->MessageAccessibilityService  receivedContent:" + body + ",packageName：" + packageName);

        // This return happens before any last-seen field is touched, so an empty event neither
        // counts as a message nor resets the repeat window.
        if (TextUtils.isEmpty(body)) {
            LogPush.i("---> MessageAccessibilityService 收到的消息内容为空:");
            return;
        }
        beginTime = System.currentTimeMillis();
        content = body;
        packName = packageName;
        // A repeat is dropped only when all three tests hold. Example: "hi" from one package is
        // accepted at 1000. The same text from the same package at 1150 gives 150 < 200 and is
        // dropped, while lastBeginTime stays 1000. A third copy at 1250 gives 250 and is accepted.
        final boolean isMsgTooFast = beginTime - lastBeginTime < 200;
        boolean isContentSame = body.equals(lastContent);
        boolean isPackNameSame = packName.equals(lastPackName);
        LogPush.i("--->MessageAccessibilityService content=" + content + ",lastContent=" + lastContent + ",packName=" + packName + "" +
                ",lastPackName=" + lastPackName + ",beginTime=" + beginTime + ",lastBeginTime=" + lastBeginTime);

        LogPush.i("--->MessageAccessibilityService isMsgTooFast=" + isMsgTooFast + ",isContentSame=" + isContentSame + ",isPackNameSame=" + isPackNameSame);

        //如果消息内容和包名一样并且时间太短，只提醒一次
        if (isMsgTooFast && isContentSame && isPackNameSame) {//同样的消息 短时间内连续来 return
            LogPush.i("--->MessageAccessibilityService  同样的消息 短时间内连续来 return");
            return;
        }
        // The last-seen values are recorded before the do-not-disturb and connection checks. A
        // message suppressed by those checks therefore still blocks an identical one arriving
        // within the next 200 ms.
        lastBeginTime = beginTime;
        lastContent = content;
        lastPackName = packName;
        //免打扰模式下不发送数据
        if (mSPUtil.getDoNotDisturbMessageSwitch() || IsDoNotDisturb.isDoNotDisturbMode()) {
            // Either the app's own do-not-disturb message switch or the phone's do-not-disturb
            // mode is enough to stop forwarding.
            return;
        }
        //蓝牙已连接,并且消息推送结束
        if (!SPUtil.getInstance().getBleConnectStatus() || !GlobalVariable.IS_MESSAGE_PUSH_FINISH_FLAG) {
            // A message that arrives while the link is down or a previous push is unfinished is
            // dropped here, not queued for later.
            return;
        }
        // false selects the first branch, which uses per-app broadcast actions and prefixes most
        // bodies with the app name. true selects the second branch, which uses one shared action
        // plus a type code and no name prefix.
        boolean isSupportThirdFunction = GetFunctionList.isSupportFunction_Third(0X800);
        LogPush.i("packageName =" + packageName + ",receivedContent =" + body);
        // Set by a branch that declines the message, either because the app's switch is off or
        // because the package is not listed. The tail of this method then offers the unchanged
        // body to isPackageNameExit2.
        boolean isContinue = false;
        // isContinuePush returns true for every package unless the fifth 0X800 bit is set. When
        // that bit is set and the package's display bit is off or the package is unknown there,
        // both branches are skipped and only the database path is tried.
        if (!isContinuePush(packageName)) {
            if (!TextUtils.isEmpty(packageName)) isPackageNameExit2(packageName, body);

            return;

        }
        if (!isSupportThirdFunction) {
            // QQ and WeChat bodies are sent without the app-name prefix that the other apps get,
            // on their own actions with their own stored content.
            if (packageName.equals("com.tencent.mobileqq")) { //QQ消息推送
                if (getSwitchStatus(packageName)) {
                    LogPush.i("QQ来的信息，内容body=" + body);

                    if (!TextUtils.isEmpty(body)) {
                        body = EmojiUtil.getInstance().filterEmoji(body);
                        // The filtered body is saved through SPUtil before the broadcast, so
                        // receivers can also read the latest content from there.
                        SPUtil.getInstance().setQqContent(body);
                        Intent intent = new Intent("qq_sms_action_gloryme");
                        intent.putExtra("qq_push_content_gloryme", body);
                        // setPackage confines the broadcast to receivers inside this app's own
                        // package. Every broadcast in this file does the same.
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }

                } else {
                    // With the switch off, the message is not forwarded here. It can still be sent
                    // by isPackageNameExit2 if the package is in the database.
                    isContinue = true;
                }

            } else if (packageName.equals("com.tencent.mm")) {//微信消息推送
                if (getSwitchStatus(packageName)) {

                    LogPush.i("微信来的信息，内容body=" + body);
                    if (!TextUtils.isEmpty(body)) {
                        body = EmojiUtil.getInstance().filterEmoji(body);
                        SPUtil.getInstance().setWechatContent(body);
                        Intent intent = new Intent("wechat_sms_action_gloryme");
                        intent.putExtra("wechat_push_content_gloryme", body);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                    LogPush.i("packageName =" + packageName + ",body =" + body);
                    LogPush.i("packageName =" + packageName + ",body =" + body);
                } else {
                    isContinue = true;
                }

            } else if (packageName.equals("com.facebook.katana")) {  // facebook来信
                if (getSwitchStatus(packageName)) {
                    // Apps that share the "other_sms_action_gloryme" action are told apart only by
                    // this prefix. The body becomes the label from PhoneInstallApp followed
                    // directly by the message text.
                    body = PhoneInstallApp.getInstance().getAppName(packageName) + body;
                    LogPush.i("facebook来的内容，内容body=" + body);
                    if (!TextUtils.isEmpty(body)) {
                        body = EmojiUtil.getInstance().filterEmoji(body);
                        SPUtil.getInstance().setOtherAppContent(body);
                        Intent intent = new Intent("other_sms_action_gloryme");
                        intent.putExtra("other_push_content_gloryme", body);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                } else {
                    isContinue = true;
                }

            } else if (packageName.equals("com.facebook.orca")) {  //facebook messenger来信
                if (getSwitchStatus(packageName)) {
                    body = PhoneInstallApp.getInstance().getAppName(packageName) + body;
                    LogPush.i("facebook messenger来的内容，内容body=" + body);
                    if (!TextUtils.isEmpty(body)) {
                        body = EmojiUtil.getInstance().filterEmoji(body);
                        SPUtil.getInstance().setOtherAppContent(body);
                        Intent intent = new Intent("other_sms_action_gloryme");
                        intent.putExtra("other_push_content_gloryme", body);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                } else {
                    isContinue = true;
                }

            } else if (packageName.equals("com.twitter.android")) {  // twitter来信
                if (getSwitchStatus(packageName)) {
                    body = PhoneInstallApp.getInstance().getAppName(packageName) + body;
                    LogPush.i("twitter来的内容，内容body=" + body);
                    if (!TextUtils.isEmpty(body)) {
                        body = EmojiUtil.getInstance().filterEmoji(body);
                        SPUtil.getInstance().setOtherAppContent(body);
                        Intent intent = new Intent("other_sms_action_gloryme");
                        intent.putExtra("other_push_content_gloryme", body);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                } else {
                    isContinue = true;
                }

            } else if (packageName.equals("com.whatsapp")) {  // whatsapp来信
                // The timestamp is taken even when the switch is off. It is only compared, and
                // stored as the last time, inside the switch-on path.
                whatsAppBeginTime = System.currentTimeMillis();
                if (getSwitchStatus(packageName)) {
                    // Example: a message is accepted at 5000 ms. The next one at 5600 ms gives 600
                    // < 1000 and returns here, which also skips isPackageNameExit2, while
                    // lastWhatsAppBeginTime stays 5000. A message at 6100 ms passes.
                    if (whatsAppBeginTime - (lastWhatsAppBeginTime) < 1000) {
                        LogPush.i("两条消息时间间隔小于1秒钟");
                        return;
                    }
                    lastWhatsAppBeginTime = whatsAppBeginTime;
                    body = PhoneInstallApp.getInstance().getAppName(packageName) + body;
                    // In this branch emoji filtering runs before the emptiness check. A body left
                    // empty by filtering is therefore neither stored nor broadcast.
                    body = EmojiUtil.getInstance().filterEmoji(body);
                    LogPush.i("过滤掉Emoji =" + body);
                    if (!TextUtils.isEmpty(body)) {
                        SPUtil.getInstance().setOtherAppContent(body);
                        LogPush.i("发送广播推送");
                        Intent intent = new Intent("other_sms_action_gloryme");
                        intent.putExtra("other_push_content_gloryme", body);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                } else {
                    isContinue = true;
                }


            } else if (packageName.equals("jp.naver.line.android")) {  // line来信
                if (getSwitchStatus(packageName)) {
                    body = PhoneInstallApp.getInstance().getAppName(packageName) + body;
                    LogPush.i("twitter来的内容，内容body=" + body);
                    if (!TextUtils.isEmpty(body)) {
                        body = EmojiUtil.getInstance().filterEmoji(body);
                        SPUtil.getInstance().setOtherAppContent(body);
                        Intent intent = new Intent("other_sms_action_gloryme");
                        intent.putExtra("other_push_content_gloryme", body);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                } else {
                    isContinue = true;
                }

            } else if ("com.skype.rover || com.skype.raider || com.skype.insiders".contains(packageName)) {  // skype来信
                if (getSwitchStatus(packageName)) {
                    body = PhoneInstallApp.getInstance().getAppName(packageName) + body;
                    LogPush.i("skype 来的内容，内容body=" + body);
                    if (!TextUtils.isEmpty(body)) {
                        body = EmojiUtil.getInstance().filterEmoji(body);
                        SPUtil.getInstance().setOtherAppContent(body);
                        Intent intent = new Intent("other_sms_action_gloryme");
                        intent.putExtra("other_push_content_gloryme", body);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                } else {
                    isContinue = true;
                }
            } else if (packageName.equals("com.google.android.talk")) { // hangouts来信
                if (getSwitchStatus(packageName)) {
                    body = PhoneInstallApp.getInstance().getAppName(packageName) + body;
                    LogPush.i("twitter来的内容，内容body=" + body);
                    if (!TextUtils.isEmpty(body)) {
                        body = EmojiUtil.getInstance().filterEmoji(body);
                        SPUtil.getInstance().setOtherAppContent(body);
                        Intent intent = new Intent("other_sms_action_gloryme");
                        intent.putExtra("other_push_content_gloryme", body);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                } else {
                    isContinue = true;
                }
            } else {
                // Any package not matched above is treated as declined and handed to
                // isPackageNameExit2 at the end.
                isContinue = true;
            }

        } else {
            // The six packages tested together with the fifth 0X800 bit are routed here only when
            // that bit is set. Otherwise they reach the final else and go to isPackageNameExit2.
            // WhatsApp, QQ and WeChat are absent from this list and are handled separately below.
            if (packageName.equals("com.facebook.katana") ||
                    packageName.equals("com.facebook.orca") ||
                    packageName.equals("com.twitter.android") ||
                    packageName.equals("jp.naver.line.android") ||
                    "com.skype.rover || com.skype.raider || com.skype.insiders".contains(packageName) ||
                    packageName.equals("com.google.android.talk") ||
                    packageName.equals("com.linkedin.android") ||
                    packageName.equals("com.instagram.android") ||
                    packageName.equals("com.viber.voip") ||
                    packageName.equals("com.kakao.talk") ||
                    packageName.equals("com.vkontakte.android") ||
                    packageName.equals("com.snapchat.android") ||
                    packageName.equals("com.google.android.apps.plus") ||
                    packageName.equals("com.google.android.gm") ||
                    packageName.equals("com.yahoo.mobile.client.android.flickr") ||
                    packageName.equals("com.tumblr") ||
                    packageName.equals("com.pinterest") ||
                    packageName.equals("com.google.android.youtube") ||
                    (packageName.equals("org.telegram.messenger") && (GetFunctionList.isSupportFunction_Fifth(0X800))) ||
                    (packageName.equals("com.truecaller") && (GetFunctionList.isSupportFunction_Fifth(0X800))) ||
                    (packageName.equals("net.one97.paytm") && (GetFunctionList.isSupportFunction_Fifth(0X800))) ||
                    (packageName.equals("com.zing.zalo") && (GetFunctionList.isSupportFunction_Fifth(0X800))) ||
                    (packageName.equals("com.imo.android.imoim") && (GetFunctionList.isSupportFunction_Fifth(0X800))) ||
                    (packageName.equals("com.microsoft.teams") && (GetFunctionList.isSupportFunction_Fifth(0X800)))

            ) {
                if (getSwitchStatus(packageName)) {
                    LogPush.i("支持国外更多消息推送开关，内容receivedContent=" + body);
                    if (!TextUtils.isEmpty(body)) {
                        body = EmojiUtil.getInstance().filterEmoji(body);
                        SPUtil.getInstance().setOtherAppContent(body);
                        // No name prefix is added in this branch. The receiver identifies the
                        // sender from the type extra, for example com.linkedin.android gives 12
                        // from getAppType.
                        Intent intent = new Intent("all_app_sms_action_gloryme");
                        intent.putExtra("all_app_sms_type_key", getAppType(packageName));
                        intent.putExtra("other_push_content_gloryme", body);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                } else {
                    isContinue = true;
                }
            } else if (packageName.equals("com.whatsapp")) {  // whatsapp来信
                whatsAppBeginTime = System.currentTimeMillis();
                if (getSwitchStatus(packageName)) {
                    // This uses the same 1000 ms throttle and shares its timestamp fields with the
                    // WhatsApp handling in the other branch. getAppType yields 7 for this package.
                    if (whatsAppBeginTime - (lastWhatsAppBeginTime) < 1000) {
                        LogPush.i("两条消息时间间隔小于1秒钟");
                        return;
                    }
                    lastWhatsAppBeginTime = whatsAppBeginTime;
                    body = EmojiUtil.getInstance().filterEmoji(body);
                    LogPush.i("过滤掉Emoji =" + body);
                    if (!TextUtils.isEmpty(body)) {
                        SPUtil.getInstance().setOtherAppContent(body);
                        LogPush.i("发送广播推送");
                        Intent intent = new Intent("all_app_sms_action_gloryme");
                        intent.putExtra("all_app_sms_type_key", getAppType(packageName));
                        intent.putExtra("other_push_content_gloryme", body);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                } else {
                    isContinue = true;
                }
            } else if (packageName.equals("com.tencent.mobileqq") || packageName.equals("com.tencent.mm")) {//QQ、微信消息推送
                if (getSwitchStatus(packageName)) {
                    if (!TextUtils.isEmpty(body)) {
                        body = EmojiUtil.getInstance().filterEmoji(body);
                        // One intent is built and its action chosen by package, so QQ and WeChat
                        // keep their dedicated actions and stored-content slots even in this
                        // branch instead of using the shared action.
                        Intent intent = new Intent();
                        if (packageName.equals("com.tencent.mobileqq")) {
                            SPUtil.getInstance().setQqContent(body);
                            intent.putExtra("qq_push_content_gloryme", body);
                            intent.setAction("qq_sms_action_gloryme");
                        } else {
                            SPUtil.getInstance().setWechatContent(body);
                            intent.putExtra("wechat_push_content_gloryme", body);
                            intent.setAction("wechat_sms_action_gloryme");
                        }
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                } else {
                    isContinue = true;
                }
            } else {
                isContinue = true;
            }
        }

        LogPush.i("isContinue =" + isContinue);
        // On every path that sets isContinue, body has not been altered yet, so isPackageNameExit2
        // receives the raw joined text.
        if (isContinue) {
            LogPush.i("isPackageNameExit =" + packageName);
            if (TextUtils.isEmpty(packageName)) return;
            isPackageNameExit2(packageName, body);
        }
    }

    @Override
    public void onInterrupt() {
        // Nothing is interrupted or reset here. The call is only logged.
        LogPush.i("---> onInterrupt");
    }

    @Override
    public void onServiceConnected() {
        //系统成功连接当前服务后，会回调此函数
        LogPush.i("---> onServiceConnected");
        // Both references used by the event path are assigned here, so events are only handled
        // correctly after this callback.
        mSPUtil = SPUtil.getInstance();
        mySQLOperate = UTESQLOperate.getInstance(getApplicationContext());//得到数据库操作实例
    }

    @Override
    public boolean onUnbind(Intent intent) {
        //当服务即将与系统解除绑定关系时会回调此函数
        LogPush.i("---> onUnbind");
        // Only logs, then returns whatever the superclass decides about rebinding.
        return super.onUnbind(intent);
    }


    /**
     * 数据库中已添加的其他应用的消息推送
     */

    private void isPackageNameExit2(String packageName, String body) {
        // When the fifth 0X800 bit is set, the general 0x0010 display bit from PushMessageUtil
        // must also be set or nothing is sent. Without the 0X800 bit this gate is skipped
        // entirely.
        boolean pushMessageDispaly = GetFunctionList.isSupportFunction_Fifth(0X800);
        LogPush.i("MessageAccessibilityService pushMessageDispaly =" + pushMessageDispaly);

        if (pushMessageDispaly) {
            boolean other = PushMessageUtil.isPushMessageDisplay1(0x0010);
            LogPush.i("MessageAccessibilityService other =" + other);
            if (!other) {
                return;
            }
        }

        // The lookup runs on every call, with no caching. Only packages present in the database
        // are forwarded, on the same "other_sms_action_gloryme" action the first branch uses, and
        // with the app-name prefix.
        otherRemind = mySQLOperate.isPackageNameExit(packageName);
        LogPush.i("isPackageNameExit2 otherRemind =" + otherRemind);
        if (otherRemind) {
            body = PhoneInstallApp.getInstance().getAppName(packageName) + body;
            if (!TextUtils.isEmpty(body)) {
                body = EmojiUtil.getInstance().filterEmoji(body);
                SPUtil.getInstance().setOtherAppContent(body);
                LogPush.i("有更多推送  body =" + body);
                Intent intent = new Intent("other_sms_action_gloryme");
                intent.putExtra("other_push_content_gloryme", body);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }

        } else {
            LogPush.i("没有更多推送");
        }
    }


    private boolean getSwitchStatus(String packageName) {
        // Each listed package reads its own switch from SPUtil. Any other package keeps false,
        // which makes the calling branch set isContinue instead of sending.
        boolean isSend = false;
        if (packageName.equals("com.linkedin.android")) {
            isSend = mSPUtil.getLinkedinRemindSwitch();
        } else if (packageName.equals("com.instagram.android")) {
            isSend = mSPUtil.getInstagramRemindSwitch();
        } else if (packageName.equals("com.viber.voip")) {
            isSend = mSPUtil.getViberRemindSwitch();
        } else if (packageName.equals("com.kakao.talk")) {
            isSend = mSPUtil.getKakaoTalkRemindSwitch();
        } else if (packageName.equals("com.vkontakte.android")) {
            isSend = mSPUtil.getVkontakteRemindSwitch();
        } else if (packageName.equals("com.snapchat.android")) {
            isSend = mSPUtil.getSnapchatRemindSwitch();
        } else if (packageName.equals("com.google.android.apps.plus")) {
            isSend = mSPUtil.getGooglePlusRemindSwitch();
        } else if (packageName.equals("com.google.android.gm")) {
            isSend = mSPUtil.getGmailRemindSwitch();
        } else if (packageName.equals("com.tencent.mobileqq")) {
            isSend = mSPUtil.getQQRemindSwitch();
        } else if (packageName.equals("com.tencent.mm")) {
            isSend = mSPUtil.getWechatRemindSwitch();
        } else if (packageName.equals("com.facebook.katana")) { // 脸书
            isSend = mSPUtil.getFacebookRemindSwitch();
        } else if (packageName.equals("com.facebook.orca")) { // facebook messenger来信
            isSend = mSPUtil.getFacebookMessengerRemindSwitch();
        } else if (packageName.equals("com.twitter.android")) { // twitter来信
            isSend = mSPUtil.getTwitterRemindSwitch();
        } else if (packageName.equals("com.whatsapp")) { // whatsapp来信
            isSend = mSPUtil.getWhatsappRemindSwitch();
        } else if (packageName.equals("jp.naver.line.android")) { // line来信
            isSend = mSPUtil.getLineRemindSwitch();
        } else if ("com.skype.rover || com.skype.raider || com.skype.insiders".contains(packageName)) { // skype来信
            isSend = mSPUtil.getSkypeRemindSwitch();
        } else if (packageName.equals("com.google.android.talk")) { // hangouts来信
            isSend = mSPUtil.getHangoutsRemindSwitch();
        } else if (packageName.equals("com.yahoo.mobile.client.android.flickr")) { // Flickr新消息提醒
            isSend = mSPUtil.getFlickrRemindSwitch();
        } else if (packageName.equals("com.tumblr")) { // Tumblr 来信
            isSend = mSPUtil.getTumblrRemindSwitch();
        } else if (packageName.equals("com.pinterest")) { // Pinterest 来信
            isSend = mSPUtil.getPinterestRemindSwitch();
        } else if (packageName.equals("com.google.android.youtube")) { // YouTube来信
            isSend = mSPUtil.getYoutubeRemindSwitch();
        } else if (packageName.equals("org.telegram.messenger")) { // Telegram来信
            isSend = mSPUtil.getTelegramRemindSwitch();
        } else if (packageName.equals("com.truecaller")) { //Truecaller来信
            isSend = mSPUtil.getTruecallerRemindSwitch();
        } else if (packageName.equals("net.one97.paytm")) { //Paytm来信
            isSend = mSPUtil.getPaytmRemindSwitch();
        } else if (packageName.equals("com.zing.zalo")) { //Zalo来信
            isSend = mSPUtil.getZaloRemindSwitch();
        } else if (packageName.equals("com.imo.android.imoim")) { //Imo来信
            isSend = mSPUtil.getImoRemindSwitch();
        } else if (packageName.equals("com.microsoft.teams")) { //Microsoft Teams来信
            isSend = mSPUtil.getMicrosoftTeamsRemindSwitch();
        }
        return isSend;
    }

    private int getAppType(String packageName) {
        // 4 is the fallback for any package not matched below. Example: com.whatsapp gives 7, the
        // three skype package names all give 8, and an unlisted package gives 4.
        int msg_type = 4;
        if (packageName.equals("com.tencent.mobileqq")) {
            msg_type = 1;
        } else if (packageName.equals("com.tencent.mm")) {
            msg_type = 2;
        } else if (packageName.equals("com.facebook.katana")) {
            msg_type = 5;
        } else if (packageName.equals("com.twitter.android")) {
            msg_type = 6;
        } else if (packageName.equals("com.whatsapp")) {
            msg_type = 7;
        } else if ("com.skype.rover || com.skype.raider || com.skype.insiders".contains(packageName)) {
            msg_type = 8;
        } else if (packageName.equals("com.facebook.orca")) {
            msg_type = 9;
        } else if (packageName.equals("com.google.android.talk")) {
            msg_type = 10;
        } else if (packageName.equals("jp.naver.line.android")) {
            msg_type = 11;
        } else if (packageName.equals("com.linkedin.android")) {
            msg_type = 12;
        } else if (packageName.equals("com.instagram.android")) {
            msg_type = 13;
        } else if (packageName.equals("com.viber.voip")) {
            msg_type = 14;
        } else if (packageName.equals("com.kakao.talk")) {
            msg_type = 15;
        } else if (packageName.equals("com.vkontakte.android")) {
            msg_type = 16;
        } else if (packageName.equals("com.snapchat.android")) {
            msg_type = 17;
        } else if (packageName.equals("com.google.android.apps.plus")) {
            msg_type = 18;
        } else if (packageName.equals("com.google.android.gm")) {
            msg_type = 19;
        } else if (packageName.equals("com.yahoo.mobile.client.android.flickr")) {
            msg_type = 20;
        } else if (packageName.equals("com.tumblr")) {
            msg_type = 21;
        } else if (packageName.equals("com.pinterest")) {
            msg_type = 22;
        } else if (packageName.equals("com.google.android.youtube")) {
            msg_type = 23;
        } else if (packageName.equals("org.telegram.messenger")) {
            msg_type = 24;
        } else if (packageName.equals("com.truecaller")) {
            msg_type = 25;
        } else if (packageName.equals("net.one97.paytm")) {
            msg_type = 26;
        } else if (packageName.equals("com.zing.zalo")) {
            msg_type = 27;
        } else if (packageName.equals("com.imo.android.imoim")) {
            msg_type = 28;
        } else if (packageName.equals("com.microsoft.teams")) {
            msg_type = 29;
        }
        return msg_type;
    }


    private boolean isContinuePush(String packageName) {
        // Starting at true means that without the fifth 0X800 bit every package, listed or not, is
        // allowed through to the routing branches.
        boolean flag = true;
        if (GetFunctionList.isSupportFunction_Fifth(0X800)) {
            // With the bit set, the default becomes false, so a package not named in the switch is
            // rejected and sent to the database path.
            flag = false;

            switch (packageName) {
                case "com.tencent.mobileqq":
                    // Most packages are tested against a bit of the first mask via
                    // isPushMessageDisplay1. Each package has its own bit, and the three skype
                    // names share 0x0400.
                    flag = PushMessageUtil.isPushMessageDisplay1(0x0002);
                    break;

                case "com.tencent.mm":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x0004);
                    break;

                case "com.facebook.katana":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x0020);
                    break;

                case "com.facebook.orca":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x0100);
                    break;

                case "com.twitter.android":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x0040);
                    break;

                case "com.whatsapp":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x0080);
                    break;

                case "com.skype.rover":
                case "com.skype.raider":
                case "com.skype.insiders":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x0400);
                    break;

                case "jp.naver.line.android":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x0200);
                    break;

                case "com.google.android.talk":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x0800);
                    break;

                case "com.linkedin.android":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x1000);
                    break;

                case "com.instagram.android":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x2000);
                    break;

                case "com.viber.voip":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x4000);
                    break;

                case "com.kakao.talk":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x8000);
                    break;

                case "com.vkontakte.android":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x10000);
                    break;

                case "com.snapchat.android":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x20000);
                    break;

                case "com.google.android.apps.plus":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x40000);
                    break;

                case "com.google.android.gm":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x80000);
                    break;

                case "com.yahoo.mobile.client.android.flickr":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x100000);
                    break;

                case "com.tumblr":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x200000);
                    break;

                case "com.pinterest":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x400000);
                    break;

                case "com.google.android.youtube":
                    flag = PushMessageUtil.isPushMessageDisplay1(0x800000);
                    break;

                case "org.telegram.messenger":
                    // The last six packages are tested against bits of a second mask via
                    // isPushMessageDisplay2, starting again from 0x01.
                    flag = PushMessageUtil.isPushMessageDisplay2(0x01);
                    break;

                case "com.truecaller":
                    flag = PushMessageUtil.isPushMessageDisplay2(0x02);
                    break;

                case "net.one97.paytm":
                    flag = PushMessageUtil.isPushMessageDisplay2(0x04);
                    break;

                case "com.zing.zalo":
                    flag = PushMessageUtil.isPushMessageDisplay2(0x08);
                    break;

                case "com.imo.android.imoim":
                    flag = PushMessageUtil.isPushMessageDisplay2(0x10);
                    break;

                case "com.microsoft.teams":
                    flag = PushMessageUtil.isPushMessageDisplay2(0x20);
                    break;
                // An unmatched package leaves flag at false here.
                default:
                    break;
            }
        }
        return flag;
    }

}
