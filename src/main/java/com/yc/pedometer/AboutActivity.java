/*
 * Runs the about screen: it shows the version text and a marker for a known newer APK, and it
 * leads to store rating, a developer-help page and a log-sharing entry that rapid taps on the logo
 * unlock. An update check starts the Updates request on a worker thread while a 20-second watchdog
 * thread waits on timeoutLock. Either the server callback or the expired watchdog sends message
 * 106 to mHandler, which on the main thread closes the progress dialog and shows a timeout,
 * new-version or up-to-date dialog. isAccessServerTimeOut is the shared state that decides which
 * of these dialogs message 106 produces.
 */
package com.yc.pedometer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yc.gloryfit.R;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.customview.CustomAutoQuitDialog;
import com.yc.pedometer.customview.CustomCardProgressDialog;
import com.yc.pedometer.customview.NoTitleDoubleDialog;
import com.yc.pedometer.listener.OnServerCallbackListener;
import com.yc.pedometer.update.Updates;
import com.yc.pedometer.utils.MarketUtil;
import com.yc.pedometer.utils.NetworkUtils;
import com.yc.pedometer.utils.StringUtil;

import java.util.Locale;

public class AboutActivity extends BaseDrawsActivity implements View.OnClickListener {

    private ImageView back;
    private RelativeLayout about_update_app;
    private RelativeLayout rl_Evaluation;

    private RelativeLayout rl_share_log;
    private RelativeLayout rl_assist_developers;
    private ImageView iv_icon_logo;


    private TextView app_version;
    private ImageView iv_has_new_version_apk;

    private Context mContext;
    private Updates mUpdates;
    private boolean isAccessTimeout = false;

    private CustomCardProgressDialog.Builder mGetVersionDialog;//获取版本号弹窗
    /**
     * Static, so once unlocked the share-log row stays visible for later instances of this screen
     * until the process ends.
     */
    private static boolean isShareLogVisibility;//初始隐藏分享日志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        mContext = getApplicationContext();
        init();

        // Stored globally so the handler can later pass it to isAPKNewest when a version check
        // answers.
        GlobalVariable.localAPKVersion = getAppVersionCode(mContext);
        // Created here, before any click can start a check, because setAccessServerTimeOut and
        // cancelAccessServerTimeOut synchronize on it and would throw on null.
        timeoutLock = new Object();
        new Thread() {
            @Override
            public void run() {
                mUpdates = Updates.getInstance(mContext);
                mUpdates.setHandler(mHandler);
                // The listener registered here is what cancels the watchdog and sends message 106
                // when the server answers.
                mUpdates.setOnServerCallbackListener(serverCallbackListener);
            }
        }.start();
    }

    private void init() {
        back = findViewById(R.id.back);
        about_update_app = findViewById(R.id.about_update_app);
        rl_Evaluation = findViewById(R.id.rl_Evaluation);
        back.setOnClickListener(this);
        about_update_app.setOnClickListener(this);
        rl_Evaluation.setOnClickListener(this);
        app_version = findViewById(R.id.app_version);
        String appVersionName = getAppVersionName(mContext);
        app_version.setText(StringUtil.getInstance().getStringResources(R.string.version_information) + " " + appVersionName);

        iv_has_new_version_apk = findViewById(R.id.iv_has_new_version_apk);
        rl_assist_developers = findViewById(R.id.rl_assist_developers);
        rl_assist_developers.setOnClickListener(this);
        iv_icon_logo = findViewById(R.id.iv_icon_logo);
        iv_icon_logo.setOnClickListener(this);
        rl_share_log = findViewById(R.id.rl_share_log);
        rl_share_log.setOnClickListener(this);
        // Restores the unlocked state from the static flag each time the screen is created.
        if (isShareLogVisibility)
            rl_share_log.setVisibility(View.VISIBLE);
        else
            rl_share_log.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a change to the global flag made while this screen was in
        // the background shows when it returns.
        if (GlobalVariable.IS_APK_HAS_NEW_VERSION) {
            iv_has_new_version_apk.setVisibility(View.VISIBLE);
        } else {
            iv_has_new_version_apk.setVisibility(View.GONE);
        }
    }

    private int clickCounts = 0;
    private long lastClickTime;

    // Shows the share-log entry after 10 quick taps (< 500 ms apart) on the logo
    private void updateShareLogVisibility() {
        // Zero only before the very first logo tap on this instance; that tap just starts the
        // timing.
        if (lastClickTime == 0) {
            lastClickTime = System.currentTimeMillis();
            clickCounts = 0;
        } else {
            // Trace: tap 1 starts the timing, and taps 2 to 11, each under 500 ms after the
            // previous one, raise clickCounts from 1 to 10; at 10 the row appears. A gap of 500 ms
            // or more resets the count to 0, and that tap becomes the new starting tap.
            if (System.currentTimeMillis() - lastClickTime < 500) {
                clickCounts++;

                if (clickCounts < 10)
                    lastClickTime = System.currentTimeMillis();
                else {
                    isShareLogVisibility = true;
                    rl_share_log.setVisibility(View.VISIBLE);

                    // Counting restarts here, but onClick stops calling this method once the flag
                    // is set.
                    lastClickTime = System.currentTimeMillis();
                    clickCounts = 0;
                }
            } else {
                lastClickTime = System.currentTimeMillis();
                clickCounts = 0;
            }
        }

    }


    /**
     * Falls back to "1.0" when the package cannot be found.
     */
    private String getAppVersionName(Context context) {
        String versionName = "";

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.0";
        }
        return versionName;
    }

    /**
     * Reads the package info through this activity's own application context and package name, not
     * through the argument; returns 0 when the lookup fails.
     */
    private int getAppVersionCode(Context context) {
        int versionCode = 0;

        try {

            Context applicationContext = getApplicationContext();
            PackageManager packageManager = applicationContext.getPackageManager();
            String packageName = getPackageName();
            PackageInfo packInfo = packageManager.getPackageInfo(packageName,0);
            versionCode = packInfo.versionCode;

            // Clamps a negative code to 0, the same value a failed lookup yields.
            if (versionCode < 0) versionCode = 0;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.about_update_app:
                // Both the update check and the store rating need a network; without one, a type-2
                // dialog says the network is unavailable.
                if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                    showGetBleVersionDialog();
                } else {
                    showAlphaDismissDialog(2);
                }
                break;
            case R.id.rl_Evaluation:
                if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                    goToAppStore();
                } else {
                    showAlphaDismissDialog(2);
                }
                break;
            case R.id.rl_assist_developers:
                Intent intent = new Intent(mContext, AssistDevelopersActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_icon_logo:
                // Once the row is unlocked, logo taps do nothing and the tap counter stops.
                if (isShareLogVisibility)
                    return;
                updateShareLogVisibility();
                break;
            case R.id.rl_share_log:
                startActivity(new Intent(mContext,LogShareActivity.class));
                break;
        }
    }

    /**
     * With type 12 the confirm button opens the app's store page, and with type 13 the cancel
     * button calls clearUpdateSetting; with any other type both buttons only dismiss. The handler
     * passes 12 when the server reports a newer APK.
     */
    private void showNormalDialog(final String content, final int type) {
        NoTitleDoubleDialog.Builder builder=new NoTitleDoubleDialog.Builder(AboutActivity.this);
        builder.setPositiveButton(StringUtil.getInstance().getStringResources(R.string.update_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type == 12) {
                            if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                                String url;
                                // The store link depends on the default locale: a locale string
                                // containing "zh_CN" gets the first link, any other locale gets
                                // the second.
                                if(Locale.getDefault().toString().contains("zh_CN"))
                                    url = "https://a.app.qq.com/o/simple.jsp?pkgname=com.yc.gloryme";
                                else
                                    url = "https://play.google.com/store/apps/details?id=com.yc.gloryme";
                                Intent intent=new Intent();
                                intent.setData(Uri.parse(url));
                                intent.setAction(Intent.ACTION_VIEW);
                                startActivity(intent);
                            } else {
                                showAlphaDismissDialog(2);
                            }
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(StringUtil.getInstance().getStringResources(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type == 13) {
                            mUpdates.clearUpdateSetting();
                        }
                        dialog.dismiss();
                    }
                });
        builder.create().show();
        builder.setMessage(content);
    }

    /**
     * Each type picks a message, and types 7 and 10 also set an icon; a type not listed leaves the
     * dialog without either. Nothing is shown once the activity is finishing.
     */
    private void showAlphaDismissDialog(int type) {
        CustomAutoQuitDialog.Builder builder = new CustomAutoQuitDialog.Builder(this);
        if (isActivityRunning()) {
            builder.create().show();
            switch (type) {
                case 2://The network is not available
                    builder.setMessage(StringUtil.getInstance().getStringResources(R.string.network_disable));
                    break;
                case 7://The current version is the latest
                    if (isAccessTimeout) {
                        builder.setMessage(getString(R.string.server_is_busy) + " (V" + getAppVersionName(this) + ")");
                    } else
                        builder.setMessage(getString(R.string.YC_Dolen_current_version) + " (V" + getAppVersionName(this) +
                                ")");
                    builder.setImageRes(R.drawable.icon_gou);
                    break;
                case 10://Too frequent access to the server
                    builder.setMessage(StringUtil.getInstance().getStringResources(R.string.frequent_access_server));
                    builder.setImageRes(R.drawable.icon_cha);
                    break;
                case 29://Access to server timed out
                    builder.setMessage(StringUtil.getInstance().getStringResources(R.string.access_server_time_out));
                    break;
                case 42://请登录
                    builder.setMessage(StringUtil.getInstance().getStringResources(R.string.please_login));
                    break;
            }
        }
    }

    /*****************************************版本判断**********************************************************/
    private void showGetBleVersionDialog() {
        // Kept in a field so that dismissGetVersionDialog can close it when message 106 arrives.
        mGetVersionDialog = new CustomCardProgressDialog.Builder(this);
        if (isActivityRunning()) {
            mGetVersionDialog.create().show();
            mGetVersionDialog.setMessage(StringUtil.getInstance().getStringResources(R.string.get_version_tip));
            // The request runs off the main thread; its result comes back only through mHandler.
            new Thread() {
                @Override
                public void run() {
                    mUpdates = Updates.getInstance(mContext);
                    // Arms the 20 s watchdog before the request, so even a fast answer finds the
                    // flag set and cancels it. If no server callback cancels it first, message 106
                    // is sent with the timeout flag still set.
                    setAccessServerTimeOut();
                    mUpdates.accessServerVersionStatus();
                    mUpdates.setHandler(mHandler);
                }
            }.start();
        }
    }

    /**
     * The field is null until the first update check has started, hence the check.
     */
    private void dismissGetVersionDialog() {
        if (mGetVersionDialog != null) {
            mGetVersionDialog.dismissDialog();
        }
    }

    /*****************************************版本判断**********************************************************/
    private Object timeoutLock;
    /**
     * The watchdog's wait limit, 20000 ms, or 20 seconds.
     */
    private final int SERVER_TIME_OUT_VALUE = 20000;
    /**
     * True from the start of a check until a server callback clears it; mHandler reads it to
     * choose the timeout dialog.
     */
    private boolean isAccessServerTimeOut = false;

    private void setAccessServerTimeOut() {
        // The flag is set before the watchdog thread starts, so a callback that runs before the
        // thread gets the lock still clears it.
        synchronized (timeoutLock) {
            isAccessServerTimeOut = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The wait happens under the lock. wait() releases the lock so
                // cancelAccessServerTimeOut can run meanwhile.
                synchronized (timeoutLock) {
                    try {
                        // Returns either when cancelAccessServerTimeOut calls notify or after 20
                        // s. The flag, not the reason for returning, decides whether 106 is sent:
                        // after notify it is already false.
                        timeoutLock.wait(SERVER_TIME_OUT_VALUE);
                        if (isAccessServerTimeOut) {
                            mHandler.sendEmptyMessage(106);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void cancelAccessServerTimeOut() {
        synchronized (timeoutLock) {
            // notify wakes the waiting watchdog, but the watchdog cannot resume until this block
            // releases the lock, and by then the flag is already false.
            timeoutLock.notify();
            isAccessServerTimeOut = false;
        }
    }

    /*****************************************检查版本**********************************************************/

    private OnServerCallbackListener serverCallbackListener = new OnServerCallbackListener() {
        @Override
        public void OnServerCallback(int status, String msg) {
            // Clearing the flag before sending 106 lets the handler show the server's result
            // rather than the timeout dialog. The status and msg arguments are not used.
            cancelAccessServerTimeOut();

            mHandler.sendEmptyMessage(106);
        }

        @Override
        public void OnUpdateCallBack(boolean apkHasNewVersion, boolean bleHasNewVersion, boolean bleConnected) {
        }
    };

    /*****************************************Handler**********************************************************/
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created on the main thread with the activity, so messages sent from the worker and
            // watchdog threads are handled here on the main thread and may touch views.
            switch (msg.what) {
                case 106://检查升级控制
                    if (isActivityRunning()) {
                        dismissGetVersionDialog();
                        // The timeout case wins: while the flag is still set, the server's version
                        // answer is not consulted.
                        if (isAccessServerTimeOut) {
                            showAlphaDismissDialog(29);//查询超时
                        } else if (!mUpdates.isAPKNewest(GlobalVariable.localAPKVersion)) {
                            showNormalDialog(mUpdates.getAPKDescription(), 12);//有新版本
                        } else {
                            showAlphaDismissDialog(7);//已是最新版本
                        }
                    }
                    break;
                case 200:
                    Toast.makeText(mContext, StringUtil.getInstance().getStringResources(R.string.server_is_busy),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * True while the activity is not finishing; used to avoid opening dialogs on a closing window.
     */
    private boolean isActivityRunning() {
        if (this.isFinishing()) {
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued 106, so no dialog is built for a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    //去各个商店评论
    private void goToAppStore() {
        // Brand and manufacturer are joined and lower-cased, so a device where the joined text
        // contains "mi" anywhere takes the store list; all other devices go straight to the
        // default call.
        if ((Build.BRAND + Build.MANUFACTURER).toLowerCase().contains("mi")) {
                // The request goes to the first store package in this fixed order that is
                // installed; if none is installed, an empty package name is passed, as for other
                // devices.
                if (isAppInstalled("com.tencent.android.qqdownloader")) {
                    MarketUtil.toMarket(mContext, mContext.getPackageName(), "com.tencent.android.qqdownloader");
                } else if (isAppInstalled("com.qihoo.appstore")) {
                    MarketUtil.toMarket(mContext, mContext.getPackageName(), "com.qihoo.appstore");
                } else if (isAppInstalled("com.baidu.appsearch")) {
                    MarketUtil.toMarket(mContext, mContext.getPackageName(), "com.baidu.appsearch");
                } else if (isAppInstalled("com.huawei.appmarket")) {
                    MarketUtil.toMarket(mContext, mContext.getPackageName(), "com.huawei.appmarket");
                } else if (isAppInstalled("com.android.vending")) {
                    MarketUtil.toMarket(mContext, mContext.getPackageName(), "com.android.vending");
                } else {
                    MarketUtil.toMarket(mContext, mContext.getPackageName(), "");
                }
        } else {
            MarketUtil.toMarket(mContext, mContext.getPackageName(), "");
        }
    }

    // 检查某包名应用是否已经安装
    private boolean isAppInstalled(String packageName) {
        try {
            mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
        return true;
    }

}
