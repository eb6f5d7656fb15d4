/*
 * Runs the device tab for a paired wearable. It shows whether a device is bound and connected,
 * along with battery, firmware and per-feature rows, and it sends taps on those rows to other
 * screens. Row visibility is recomputed from SPUtil and the device's feature bits each time the
 * tab resumes. Binding goes through a GPS check, a Bluetooth-enable check and runtime permission
 * checks, and onActivityResult resumes whichever path was interrupted. Unbinding clears the stored
 * device state and disconnects, then tells the server in the background. A delayed message on
 * mHandler refreshes this tab and the home page, and update-check and quick-switch callbacks also
 * reach the views through mHandler.
 */
package com.yc.pedometer.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.yc.gloryfit.R;
import com.yc.pedometer.AppRemindActivity;
import com.yc.pedometer.BpTimedAddActivity;
import com.yc.pedometer.BtCallActivity;
import com.yc.pedometer.CallRemindActivity;
import com.yc.pedometer.ConnectHelp;
import com.yc.pedometer.ContactsActivity;
import com.yc.pedometer.DoNotDisturbActivity;
import com.yc.pedometer.DrinkWaterReminderActivity;
import com.yc.pedometer.FirmwareActivity;
import com.yc.pedometer.Friends.FriendsHttpPostUtils;
import com.yc.pedometer.GeneralSettingActivity;
import com.yc.pedometer.MainActivity;
import com.yc.pedometer.MyApplication;
import com.yc.pedometer.PermissionSettingsActivity;
import com.yc.pedometer.Rate24HourSetting;
import com.yc.pedometer.RateMonitorActivity;
import com.yc.pedometer.ScanConnectProcess;
import com.yc.pedometer.ScanHeadsetGuiActivity;
import com.yc.pedometer.SitReminderActivity;
import com.yc.pedometer.SmsRemindActivity;
import com.yc.pedometer.SosCallActivity;
import com.yc.pedometer.TimeZoneActivity;
import com.yc.pedometer.TurnWristActivity;
import com.yc.pedometer.WashHandsReminderActivity;
import com.yc.pedometer.WristDetectionSwitchActivity;
import com.yc.pedometer.alarm.AlarmClockActivity;
import com.yc.pedometer.ble.ClsUtils;
import com.yc.pedometer.ble.SearchDeviceActivity;
import com.yc.pedometer.bpprotocol.BpTimedTestInfo;
import com.yc.pedometer.bpprotocol.BpTimedTestRecyclerAdapter;
import com.yc.pedometer.column.GetFunctionList;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.customizesms.CustomizeSMSActivity;
import com.yc.pedometer.customview.CustomAutoQuitDialog;
import com.yc.pedometer.customview.NoTitleDoubleDialog;
import com.yc.pedometer.event.EventActivity;
import com.yc.pedometer.listener.OnServerCallbackListener;
import com.yc.pedometer.listener.QuickSwitchListener;
import com.yc.pedometer.log.LogConnect;
import com.yc.pedometer.log.LogHome;
import com.yc.pedometer.log.LogQuickSwitch;
import com.yc.pedometer.log.LogSync;
import com.yc.pedometer.log.LogUpdate;
import com.yc.pedometer.log.LogWeb;
import com.yc.pedometer.mood.MoodSettingsActivity;
import com.yc.pedometer.onlinedial.OnlineDialActivity;
import com.yc.pedometer.oxygen.OxygenSettingActivity;
import com.yc.pedometer.remind.StatusbarMsgNotificationListener;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.DataProcessing;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.sdk.WriteCommandToBLE;
import com.yc.pedometer.sports.device.Utils;
import com.yc.pedometer.sports.entity.SportItemChanged;
import com.yc.pedometer.temperature.TemperatureSettingActivity;
import com.yc.pedometer.update.Updates;
import com.yc.pedometer.utils.CommandTimeOut;
import com.yc.pedometer.utils.GattDeviveConnection;
import com.yc.pedometer.utils.NetworkUtils;
import com.yc.pedometer.utils.PermissoinUploadUtil;
import com.yc.pedometer.utils.QuickSwitchUtils;
import com.yc.pedometer.utils.SPUtil;
import com.yc.pedometer.utils.ShowAlphaDialog;
import com.yc.pedometer.utils.StringUtil;
import com.yc.pedometer.utils.SyncDateUtils;
import com.yc.pedometer.utils.SyncParameterUtils;
import com.yc.pedometer.utils.UtePermissionsUtils;
import com.yc.pedometer.utils.livedata.MainViewModel;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

/**
 * The fragment is its own View.OnClickListener, so every row registered in mfindViewById and
 * initTimedTest goes to one onClick that switches on the view id. A new clickable row needs both a
 * setOnClickListener call and a case there.
 */
public class FragmentSmartPlay extends Fragment implements View.OnClickListener {
    /**
     * Request code for the location settings screen. onActivityResult resumes binding or scanning
     * when that screen returns RESULT_OK.
     */
    private final int GPS_RE = 2;
    /**
     * Root view inflated in onCreateView. initTimedTest looks up its views through this field, so
     * it must run after the inflation has been stored here.
     */
    private View view;
    /**
     * The host activity, captured in onCreateView. It is null until then, and the dialogs,
     * SPUtil-backed refreshes and singletons that take a context all read this field.
     */
    private Context mContext;
    /**
     * Shared settings store that updateSwitchStatus and doUnbind read through. The other methods
     * call SPUtil.getInstance() directly and reach the same object.
     */
    private SPUtil mSPUtil;
    private ImageView iv_battery_level, iv_connect_device_type, icon_disconnection_band
            , iv_has_new_version_ble, iv_qrcode;
    private TextView tv_mac, tv_battery, ble_version, ble_version_des, tv_device_value, tv_mac_value;
    private Button btn_bind_status;
    private TextView call_remind_status, sms_remind_status, app_remind_status, wash_hands_status
            , alarm_remind_status, sit_remind_status, raise_hand_bright_status, event_remind_status, do_not_disturb_status
            , version_update_status, heart_rate_monitoring_status, temperature_setting_status
            , oxygen_setting_status, mood_setting_status, drinking_status, sms_reply_status;
    private RelativeLayout rl_call_remind, rl_sms_remind, rl_app_remind, rl_sit_remind, rl_alarm_remind, rl_raise_hand_bright_screen, rl_event_remind
            , rl_band, rl_headset, rl_dial_setting, rl_heart_rate_monitoring, rl_do_not_disturb
            , rl_general_settings, rl_ble_update, rl_connect_help, rl_clear_data, rl_temperature_setting
            , rl_oxygen_setting, rl_contacts, rl_wrist_detection_switch, rl_mood_setting, rl_drinking_remind
            , rl_wash_hands_remind, rl_time_zone, rl_device_bt_call, rl_sms_reply, rl_sos_call;
    /**
     * Cached copy of SPUtil's bind flag, where 1 means bound and any other value means unbound. It
     * is refreshed in mfindViewById, onResume and the post-unbind message. The firmware row in
     * onClick checks this cache, not SPUtil, so it can lag until the next refresh.
     */
    private int bindStatus = 0;
    /**
     * Created on first use in updateHasVersionInfo. The negative button of showNormalDialog also
     * calls it, which assumes onResume has already run.
     */
    private Updates mUpdates;
    private final int UPDATE_HAS_NEW_VERSION_INFO_MSG = 200;
    private final int UPDATE_NO_NEW_VERSION_INFO_MSG = 201;
    /**
     * The "what" codes for mHandler. 202 is posted by serverCallbackListener and 203 by
     * onActivityResult after a scan. The literal 107 used by doUnbind is handled in the same
     * switch.
     */
    private final int UPDATE_NEW_VERSION_INFO_MSG = 202;
    private final int SHOW_SCAN_CALLBACK_MSG = 203;
    private ViewGroup layout_bind;
    private LinearLayout layout_unbind, layout_device_function, layout_custom_blood_pressure;
    /**
     * This shares the value 2 with GPS_RE, but GPS_RE is an activity request code and this is a
     * handler message code, so the two never meet in the same switch.
     */
    private final int UPDATE_BP_TIMED_TEST_MSG=2;//定时体测更新UI
    private RelativeLayout rl_add_bp_timed_test;
    private RecyclerView mRecyclerView;
    private BpTimedTestRecyclerAdapter mBpTimedTestRecyclerAdapter;
    /**
     * updateTimedTest replaces this list with a fresh query instead of editing it in place. The
     * item click handler indexes into it by adapter position, so it must be the same list last
     * passed to notifyData.
     */
    private List<BpTimedTestInfo> mBpTimedTestInfoList = new ArrayList<>();
    /**
     * Intent extra under which the scan screen returns its decoded text. onActivityResult reads it
     * when the result comes back under REQUEST_CODE_BIND_SCAN.
     */
    public static final String BIND_CONTENT_KEY = "QRCodeScanBindBandKey";
    public static final int REQUEST_CODE_BIND_SCAN = 0x05;
    /**
     * Holds the last decoded scan text between onActivityResult and the SHOW_SCAN_CALLBACK_MSG
     * handling that runs 200 ms later.
     */
    private String scanMac = "";
    /**
     * Records which bind path was tried last: true means device search and false means QR scan.
     * The Bluetooth-enable and GPS results resume that same path, and the value defaults to the
     * search path.
     */
    private boolean isClickBindDevice = true;
    /**
     * Used as the request code for the Bluetooth-enable intent and also as the handler code for
     * quick-switch messages. The first is dispatched in onActivityResult and the second in
     * handleMessage, so they do not collide.
     */
    private final int ENABLE_BT = 1;
    /**
     * Obtained once from the activity-scoped ViewModelProvider, so the connection LiveData is
     * shared with anything else in the same activity. The null check in initConnectListener keeps
     * onResume from adding a new observer each time.
     */
    MainViewModel mainViewModel;
    private ImageView iv_connect_state;

    /**
     * Creates one static instance on first call and returns that same object afterwards. Its view
     * fields stay null until onCreateView runs, so the public refresh methods check for null views
     * and do nothing before that.
     */
    public static FragmentSmartPlay getInstance() {
        if (instance == null) {
            instance = new FragmentSmartPlay();
        }
        return instance;
    }

    private static FragmentSmartPlay instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. The fragment manager adds the returned
        // view, as the false argument requires.
        view = inflater.inflate(R.layout.fragment_smartplay_main, container, false);
        mContext = getActivity();
        mSPUtil = SPUtil.getInstance();
        mfindViewById(view);
        // Registers serverCallbackListener on the Updates singleton so update-check results reach
        // this tab. The listener only sets globals and posts to mHandler.
        Updates.getInstance(mContext).setOnServerCallbackListener_smartPlay(serverCallbackListener);
        // Must follow the assignment of view above, because initTimedTest finds the add row and
        // the RecyclerView through that field.
        initTimedTest();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the bind flag on every resume, because doUnbind and other parts of the app
        // change it in SPUtil while this tab is not visible.
        bindStatus = SPUtil.getInstance().getBindDeviceStatus();
        // Besides row visibility, isSupportFunction ends in updateConnectStatus, which first
        // forces the bound layout visible and only afterwards corrects it. The block below then
        // applies the final bound or unbound layout from the freshly read bindStatus.
        isSupportFunction();
        updateBattery(SPUtil.getInstance().getBleBatteryValue());

        // Runs on every resume, so the notification listener component is re-enabled whenever the
        // app already holds notification access.
        toggleNotificationListenerService();
        if (bindStatus == 1) {
            layout_bind.setVisibility(View.VISIBLE);
            iv_connect_state.setVisibility(View.VISIBLE);
            layout_unbind.setVisibility(View.GONE);
            iv_qrcode.setVisibility(View.GONE);
        } else {
            layout_bind.setVisibility(View.GONE);
            iv_connect_state.setVisibility(View.GONE);
            layout_unbind.setVisibility(View.VISIBLE);
            iv_qrcode.setVisibility(View.VISIBLE);
        }
        // Recomputes the firmware red dot from the stored version and the global flag,
        // independently of any callback still pending.
        updateHasVersionInfo();
        // Only the first call registers the connection observer, because mainViewModel stays set
        // after that.
        initConnectListener();
        updateSwitchStatus();
        // Registers the quick-switch listener again on each resume. The listener posts to
        // mHandler, so status text updates run on the main looper whatever thread DataProcessing
        // calls from.
        DataProcessing.getInstance(mContext).setOnQuickSwitchListener(mQuickSwitchListener);
    }

    /**
     * Looks up every row, status label and image that later methods use, and attaches this
     * fragment as the click listener for the tappable ones. isSupportFunction, updateSwitchStatus
     * and updateConnectStatus dereference these fields, so a row removed from the layout must be
     * removed here and in those methods too.
     */
    private void mfindViewById(View view) {
        rl_raise_hand_bright_screen = view.findViewById(R.id.rl_raise_hand_bright_screen);
        rl_raise_hand_bright_screen.setOnClickListener(this);

        rl_general_settings = view.findViewById(R.id.rl_general_settings);
        rl_general_settings.setOnClickListener(this);

        iv_battery_level = view.findViewById(R.id.iv_battery_level);
        iv_connect_device_type = view.findViewById(R.id.iv_connect_status);
        icon_disconnection_band = view.findViewById(R.id.icon_disconnection_band);

        tv_mac = view.findViewById(R.id.tv_mac);
        tv_battery = view.findViewById(R.id.tv_battery);

        ble_version = view.findViewById(R.id.ble_version);
        ble_version_des = view.findViewById(R.id.ble_version_des);

        tv_device_value = view.findViewById(R.id.tv_device_value);
        tv_mac_value = view.findViewById(R.id.tv_mac_value);

        // Read here as well as in onResume, so bindStatus is valid for clicks that arrive before
        // the first resume.
        bindStatus = SPUtil.getInstance().getBindDeviceStatus();

        layout_unbind = view.findViewById(R.id.layout_unbind);
        layout_bind = view.findViewById(R.id.layout_bind);

        rl_connect_help = view.findViewById(R.id.rl_connect_help);
        rl_connect_help.setOnClickListener(this);

        rl_band = view.findViewById(R.id.rl_band);
        rl_band.setOnClickListener(this);
        rl_headset = view.findViewById(R.id.rl_headset);
        rl_headset.setOnClickListener(this);

        rl_call_remind = view.findViewById(R.id.rl_call_remind);
        rl_call_remind.setOnClickListener(this);

        rl_sms_remind = view.findViewById(R.id.rl_sms_remind);
        rl_sms_remind.setOnClickListener(this);

        rl_app_remind = view.findViewById(R.id.rl_app_remind);
        rl_app_remind.setOnClickListener(this);

        rl_alarm_remind = view.findViewById(R.id.rl_alarm_remind);
        rl_alarm_remind.setOnClickListener(this);

        rl_sit_remind = view.findViewById(R.id.rl_sit_remind);
        rl_sit_remind.setOnClickListener(this);

        btn_bind_status = view.findViewById(R.id.btn_bind_status);
        btn_bind_status.setOnClickListener(this);

        call_remind_status = view.findViewById(R.id.call_remind_status);
        sms_remind_status = view.findViewById(R.id.sms_remind_status);
        app_remind_status = view.findViewById(R.id.app_remind_status);
        alarm_remind_status = view.findViewById(R.id.alarm_remind_status);
        event_remind_status = view.findViewById(R.id.event_remind_status);
        sit_remind_status = view.findViewById(R.id.sit_remind_status);
        raise_hand_bright_status = view.findViewById(R.id.raise_hand_bright_status);
        version_update_status = view.findViewById(R.id.version_update_status);
        do_not_disturb_status = view.findViewById(R.id.do_not_disturb_status);
        heart_rate_monitoring_status = view.findViewById(R.id.heart_rate_monitoring_status);

        rl_dial_setting = view.findViewById(R.id.rl_dial_setting);
        rl_heart_rate_monitoring = view.findViewById(R.id.rl_heart_rate_monitoring);
        rl_do_not_disturb = view.findViewById(R.id.rl_do_not_disturb);
        rl_event_remind = view.findViewById(R.id.rl_event_remind);
        rl_ble_update = view.findViewById(R.id.rl_ble_update);
        rl_clear_data = view.findViewById(R.id.rl_clear_data);

        rl_dial_setting.setOnClickListener(this);
        rl_heart_rate_monitoring.setOnClickListener(this);
        rl_do_not_disturb.setOnClickListener(this);
        rl_event_remind.setOnClickListener(this);
        rl_ble_update.setOnClickListener(this);
        rl_clear_data.setOnClickListener(this);

        iv_has_new_version_ble = view.findViewById(R.id.iv_has_new_version_ble);

        rl_temperature_setting = view.findViewById(R.id.rl_temperature_setting);
        rl_temperature_setting.setOnClickListener(this);

        temperature_setting_status = view.findViewById(R.id.temperature_setting_status);

        iv_qrcode = view.findViewById(R.id.iv_qrcode);
        iv_qrcode.setOnClickListener(this);
        iv_connect_state = view.findViewById(R.id.iv_connect_state);

        rl_oxygen_setting = view.findViewById(R.id.rl_oxygen_setting);
        rl_oxygen_setting.setOnClickListener(this);

        oxygen_setting_status = view.findViewById(R.id.oxygen_setting_status);

        rl_contacts = view.findViewById(R.id.rl_contacts);
        rl_contacts.setOnClickListener(this);

        rl_wrist_detection_switch = view.findViewById(R.id.rl_wrist_detection_switch);
        rl_wrist_detection_switch.setOnClickListener(this);
        layout_device_function = view.findViewById(R.id.layout_device_function);
        layout_custom_blood_pressure = view.findViewById(R.id.layout_custom_blood_pressure);
        rl_mood_setting = view.findViewById(R.id.rl_mood_setting);
        rl_mood_setting.setOnClickListener(this);
        mood_setting_status = view.findViewById(R.id.mood_setting_status);

        rl_drinking_remind = view.findViewById(R.id.rl_drinking_remind);
        rl_drinking_remind.setOnClickListener(this);

        rl_wash_hands_remind = view.findViewById(R.id.rl_wash_hands_remind);
        rl_wash_hands_remind.setOnClickListener(this);

        drinking_status = view.findViewById(R.id.drinking_status);
        wash_hands_status = view.findViewById(R.id.wash_hands_status);

        rl_time_zone = view.findViewById(R.id.rl_time_zone);
        rl_time_zone.setOnClickListener(this);

        rl_device_bt_call = view.findViewById(R.id.rl_device_bt_call);
        rl_device_bt_call.setOnClickListener(this);
        rl_sms_reply = view.findViewById(R.id.rl_sms_reply);
        rl_sms_reply.setOnClickListener(this);
        sms_reply_status = view.findViewById(R.id.sms_reply_status);
        rl_sos_call = view.findViewById(R.id.rl_sos_call);
        rl_sos_call.setOnClickListener(this);

        // These two views are not kept in fields because only their clicks matter. onClick routes
        // tv_add_device to the bind flow and rl_bind_status to unbinding.
        view.findViewById(R.id.tv_add_device).setOnClickListener(this);
        view.findViewById(R.id.rl_bind_status).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The stored connection flag is read once per click. Rows that need a live connection open
        // their screen only when it is true, and otherwise show showAlphaDismissDialog(1), which
        // says either "connecting" or "not connected".
        boolean status = SPUtil.getInstance().getBleConnectStatus();
        int id = v.getId();
        switch (id) {
            // The button and the whole row both lead to the unbind confirmation, which is dialog
            // type 30 in showNormalDialog.
            case R.id.btn_bind_status:
            case R.id.rl_bind_status:
                LogConnect.d("准备解绑2 GlobalVariable.IS_BT3_PAIRING =" + GlobalVariable.IS_BT3_PAIRING);
                // While a Bluetooth 3 pairing is in progress the unbind is refused with a toast.
                // showNormalDialog checks the same flag again when the user confirms.
                if (GlobalVariable.IS_BT3_PAIRING) {
                    Utils.showToast(mContext, StringUtil.getInstance().getStringResources(R.string.bt3_pairing_hold_on));
                    return;
                }
                // From Android 12, the connect permission must be granted before the unbind
                // confirmation is shown. If the request is denied, nothing appears.
                if (isAndroid_12()) {
                    if (getActivity() == null) return;
                    if (!UtePermissionsUtils.getInstance().checkBluethoothConnectPermissions(getActivity())) {
                        String[] bluethoothConnectPermissions = UtePermissionsUtils.getInstance().bluethoothConnectPermissions();
                        new RxPermissions(getActivity())
                                .request(bluethoothConnectPermissions)
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean granted) {
                                        if (granted) {
                                            showNormalDialog(StringUtil.getInstance().getStringResources(R.string.unbundled_tip), 30);
                                        }
                                    }
                                });
                        // Returns instead of falling through, so the dialog is not shown twice.
                        // Once the asynchronous permission result arrives, it shows the dialog
                        // itself.
                        return;
                    }
                }
                showNormalDialog(StringUtil.getInstance().getStringResources(R.string.unbundled_tip), 30);
                break;
            // Starts the QR bind path, which sets isClickBindDevice to false before its GPS and
            // Bluetooth gates.
            case R.id.iv_qrcode:
                startQRCode();
                break;
            // Opens the timed-test editor in mode 0, the add mode, with request 101.
            // onActivityResult reloads and sends the list when the editor reports an addition or a
            // change.
            case R.id.rl_add_bp_timed_test://添加定时血压
                if (status) {
                    Intent intent = new Intent(mContext, BpTimedAddActivity.class);
                    intent.putExtra("bp_timed_test_status_key", 0);
                    startActivityForResult(intent, 101);
                } else {
                    showAlphaDismissDialog(1);
                }
                break;
            case R.id.rl_alarm_remind:
                if (status) {
                    startActivity(new Intent(mContext, AlarmClockActivity.class));
                } else {
                    showAlphaDismissDialog(1);
                }
                break;
            case R.id.rl_app_remind:
                startActivity(new Intent(mContext, AppRemindActivity.class));
                break;
            case R.id.rl_band://进入设备列表
            case R.id.tv_add_device:
                onClickBindDevice();
                break;
            case R.id.rl_ble_update:
                // Gated on the cached bindStatus, not on the live connection flag, so a bound but
                // disconnected device can still open the firmware screen.
                if (bindStatus == 1) {
                    startActivity(new Intent(getActivity(), FirmwareActivity.class));
                }
                break;
            case R.id.rl_call_remind:
                if (status) {
                    startActivity(new Intent(mContext, CallRemindActivity.class));
                } else {
                    showAlphaDismissDialog(1);
                }
                break;
            case R.id.rl_clear_data:
                if (status) {
                    showNormalDialog(StringUtil.getInstance().getStringResources(R.string.factory_data_reset_tip), 11);
                } else {
                    showAlphaDismissDialog(1);
                }
                break;
            case R.id.rl_connect_help://前往连接帮助页
                // Launched through the activity context, not the fragment, so any result of this
                // screen goes to the activity and not to onActivityResult here.
                mContext.startActivity(new Intent(getActivity(), ConnectHelp.class));
                break;
            case R.id.rl_contacts:
                mContext.startActivity(new Intent(getActivity(), ContactsActivity.class));
                break;
            case R.id.rl_device_bt_call:
                startActivity(new Intent(mContext, BtCallActivity.class));
                break;
            case R.id.rl_dial_setting:
                startActivity(new Intent(mContext, OnlineDialActivity.class));
                break;
            case R.id.rl_do_not_disturb:
                startActivity(new Intent(mContext, DoNotDisturbActivity.class));
                break;
            case R.id.rl_drinking_remind:
                startActivity(new Intent(mContext, DrinkWaterReminderActivity.class));
                break;
            case R.id.rl_event_remind:
                if (status) {
                    startActivity(new Intent(mContext, EventActivity.class));
                } else {
                    showAlphaDismissDialog(1);
                }
                break;
            case R.id.rl_general_settings:
                startActivity(new Intent(mContext, GeneralSettingActivity.class));
                break;
            case R.id.rl_headset:
                startActivity(new Intent(mContext, ScanHeadsetGuiActivity.class));
                break;
            case R.id.rl_heart_rate_monitoring:
                // Chooses the heart-rate screen from feature bits. If bit 16384 of the second set
                // or bit 32768 of the fourth set is reported, Rate24HourSetting opens; otherwise
                // RateMonitorActivity opens.
                boolean isSupport24HourRate = GetFunctionList.isSupportFunction_Second(16384);
                LogHome.i("FragmentSmartPlay","isSupport24HourRate="+isSupport24HourRate);
                if(isSupport24HourRate || GetFunctionList.isSupportFunction_Fourth(32768)){
                    startActivity(new Intent(mContext, Rate24HourSetting.class));
                }else{
                    startActivity(new Intent(mContext, RateMonitorActivity.class));
                }
                break;
            case R.id.rl_mood_setting:
                mContext.startActivity(new Intent(getActivity(), MoodSettingsActivity.class));
                break;
            case R.id.rl_oxygen_setting:
                mContext.startActivity(new Intent(getActivity(), OxygenSettingActivity.class));
                break;
            case R.id.rl_raise_hand_bright_screen:
                if (status) {
                    startActivity(new Intent(mContext, TurnWristActivity.class));
                } else {
                    showAlphaDismissDialog(1);
                }
                break;
            case R.id.rl_sit_remind:
                startActivity(new Intent(mContext, SitReminderActivity.class));
                break;
            case R.id.rl_sms_remind:
                if (status) {
                    startActivity(new Intent(mContext, SmsRemindActivity.class));
                } else {
                    showAlphaDismissDialog(1);
                }
                break;
            case R.id.rl_sms_reply:
                startActivity(new Intent(mContext, CustomizeSMSActivity.class));
                break;
            case R.id.rl_sos_call:
                startActivity(new Intent(mContext, SosCallActivity.class));
                break;
            case R.id.rl_temperature_setting:
                mContext.startActivity(new Intent(getActivity(), TemperatureSettingActivity.class));
                break;
            case R.id.rl_time_zone:
                startActivity(new Intent(mContext, TimeZoneActivity.class));
                break;
            case R.id.rl_wash_hands_remind:
                startActivity(new Intent(mContext, WashHandsReminderActivity.class));
                break;
            case R.id.rl_wrist_detection_switch:
                mContext.startActivity(new Intent(mContext, WristDetectionSwitchActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Asks PackageManager for the package's info. A NameNotFoundException is the only outcome
     * mapped to false, and any successful lookup returns true.
     */
    private boolean isInstall(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sets row visibility in two passes. The first pass uses only bit 32768 of the fourth set to
     * show or hide every feature row and to choose the top icon. When the stored connection flag
     * is true, the second pass then sets each listed row from its own feature bit. When it is
     * false, the second pass hides them all. The general settings row appears only in the first
     * pass, so it keeps that result.
     */
    public void isSupportFunction() {
        boolean isHeadset = GetFunctionList.isSupportFunction_Fourth(32768);
        LogHome.d("headSet", "headSet =" + isHeadset);
        //function_Array[4]  32768               BT headset
        if (iv_connect_device_type == null) return;
        // In this branch the device icon switches to the headset image and every device feature
        // row is hidden. The connected pass below can show some of these rows again.
        if (isHeadset) {
            iv_connect_device_type.setImageResource(R.drawable.device_top_headset_icon_disabled);
            //头戴式，其他的全部不显示
            rl_dial_setting.setVisibility(View.GONE);
            rl_heart_rate_monitoring.setVisibility(View.GONE);
            rl_call_remind.setVisibility(View.GONE);
            rl_app_remind.setVisibility(View.GONE);
            rl_sit_remind.setVisibility(View.GONE);
            rl_event_remind.setVisibility(View.GONE);
            rl_alarm_remind.setVisibility(View.GONE);
            rl_raise_hand_bright_screen.setVisibility(View.GONE);
            rl_do_not_disturb.setVisibility(View.GONE);
            rl_general_settings.setVisibility(View.GONE);
            rl_temperature_setting.setVisibility(View.GONE);
            rl_oxygen_setting.setVisibility(View.GONE);
            rl_contacts.setVisibility(View.GONE);
            rl_wrist_detection_switch.setVisibility(View.GONE);
            rl_mood_setting.setVisibility(View.GONE);
            rl_drinking_remind.setVisibility(View.GONE);
            rl_wash_hands_remind.setVisibility(View.GONE);
            rl_time_zone.setVisibility(View.GONE);
            rl_device_bt_call.setVisibility(View.GONE);
            rl_sms_reply.setVisibility(View.GONE);
            rl_sos_call.setVisibility(View.GONE);

        } else {
            iv_connect_device_type.setImageResource(R.drawable.device_top_band_icon_disabled);

            //手表就要显示
            rl_dial_setting.setVisibility(View.VISIBLE);
            rl_heart_rate_monitoring.setVisibility(View.VISIBLE);
            rl_call_remind.setVisibility(View.VISIBLE);
            rl_app_remind.setVisibility(View.VISIBLE);
            rl_sit_remind.setVisibility(View.VISIBLE);
            rl_event_remind.setVisibility(View.VISIBLE);
            rl_alarm_remind.setVisibility(View.VISIBLE);
            rl_raise_hand_bright_screen.setVisibility(View.VISIBLE);
            rl_do_not_disturb.setVisibility(View.VISIBLE);
            rl_general_settings.setVisibility(View.VISIBLE);
            rl_temperature_setting.setVisibility(View.VISIBLE);
            rl_oxygen_setting.setVisibility(View.VISIBLE);
            rl_contacts.setVisibility(View.VISIBLE);
            rl_wrist_detection_switch.setVisibility(View.VISIBLE);
            rl_mood_setting.setVisibility(View.VISIBLE);
            rl_drinking_remind.setVisibility(View.VISIBLE);
            rl_wash_hands_remind.setVisibility(View.VISIBLE);
            rl_time_zone.setVisibility(View.VISIBLE);
            rl_device_bt_call.setVisibility(View.VISIBLE);
            rl_sms_reply.setVisibility(View.VISIBLE);
            rl_sos_call.setVisibility(View.VISIBLE);

        }

        // Reached with the result of the first pass already applied. Each row below is set
        // explicitly here, so for these rows the feature bits decide, not the first pass.
        if (SPUtil.getInstance().getBleConnectStatus()) {
            if (GetFunctionList.isSupportFunction(64)) {
                rl_raise_hand_bright_screen.setVisibility(View.VISIBLE);
            } else {
                rl_raise_hand_bright_screen.setVisibility(View.GONE);
            }
            //日常心率设置
            boolean isSupportJkzx = SPUtil.getInstance().getSupportDynamicStatic();
            boolean isSupport24HourRate = GetFunctionList.isSupportFunction_Second(16384);
            // For example, take a device without the dynamic/static flag that reports 24-hour rate
            // and daily test but none of the four history bits. The 24-hour switch is stored as
            // true and the row is hidden. Without daily test the row stays visible, and without
            // either of the outer flags it is hidden.
            if (isSupportJkzx || isSupport24HourRate) {
                boolean isSupportDailyTest = GetFunctionList.isSupportFunction_Seven(8192);
                //心率     function_Second[0]   0x0000000000020000 24小时心率历史数据
                boolean isSupport24HourHistory = GetFunctionList.isSupportFunction_Second(131072);
                //血氧     function_Fourth[0]    0x0000000000008000 定时测量血氧
                boolean isSupport24Hour_Added_Blood_oxygen = GetFunctionList
                        .isSupportFunction_Fourth(32768);
                //血压     function_Array[0]     0x0000000000000080
                boolean isSupport24HourBloodPre = GetFunctionList.isSupportFunction(128);
                //体温     function_Fourth[0]    0x0000000000000800
                boolean isSupport24HourBloodTemp = GetFunctionList.isSupportFunction_Fourth(2048);
                // This writes to settings as a side effect, so merely showing the tab can set the
                // 24-hour rate switch whenever both bits are present.
                if (isSupportDailyTest && isSupport24HourRate) {
                    SPUtil.getInstance().setRate24HightSwitch(true);
                    if (isSupport24HourHistory || isSupport24Hour_Added_Blood_oxygen
                            || isSupport24HourBloodPre || isSupport24HourBloodTemp) {
                        rl_heart_rate_monitoring.setVisibility(View.VISIBLE);
                    } else {
                        rl_heart_rate_monitoring.setVisibility(View.GONE);
                    }
                } else {
                    rl_heart_rate_monitoring.setVisibility(View.VISIBLE);
                }
            } else {
                rl_heart_rate_monitoring.setVisibility(View.GONE);
            }
            // Do-not-disturb shows only when bit 8 of the first set is reported and
            // QuickSwitchUtils does not list 8192. If both are present, the row is hidden.
            if (GetFunctionList.isSupportFunction(8) && !QuickSwitchUtils.isSupportQuickSwitchList(8192)) {
                rl_do_not_disturb.setVisibility(View.VISIBLE);//勿扰模式
            } else {
                rl_do_not_disturb.setVisibility(View.GONE);//勿扰模式
            }
            if (GetFunctionList.isSupportFunction(262144)) {
                rl_event_remind.setVisibility(View.VISIBLE);
            } else {
                rl_event_remind.setVisibility(View.GONE);
            }
            if (GetFunctionList.isSupportFunction_Third(256)) {
                rl_dial_setting.setVisibility(View.VISIBLE);
            } else {
                rl_dial_setting.setVisibility(View.GONE);
            }
            if (GetFunctionList.isSupportFunction_Fifth(8)) {
                rl_temperature_setting.setVisibility(View.VISIBLE);
            } else {
                rl_temperature_setting.setVisibility(View.GONE);
            }
            if (GetFunctionList.isSupportFunction_Fifth(64)) {
                rl_oxygen_setting.setVisibility(View.VISIBLE);
            } else {
                rl_oxygen_setting.setVisibility(View.GONE);
            }
            // Contacts needs fifth-set bit 8192 without sixth-set bit 262144, while the
            // Bluetooth-call row below needs 262144. While connected, at most one of these two
            // rows is visible.
            if (GetFunctionList.isSupportFunction_Fifth(8192) && !GetFunctionList.isSupportFunction_Sixth(262144)) {
                rl_contacts.setVisibility(View.VISIBLE);
            } else {
                rl_contacts.setVisibility(View.GONE);
            }
            if (GetFunctionList.isSupportFunction_Fifth(65536)) {
                rl_wrist_detection_switch.setVisibility(View.VISIBLE);
            } else {
                rl_wrist_detection_switch.setVisibility(View.GONE);
            }
            // The alarm row uses inverted logic. It is hidden only when sixth-set bit 1 is
            // reported and bit 131072 is not, and it is visible in every other combination.
            if (GetFunctionList.isSupportFunction_Sixth(1) && !GetFunctionList.isSupportFunction_Sixth(131072)) {
                rl_alarm_remind.setVisibility(View.GONE);
            } else {
                rl_alarm_remind.setVisibility(View.VISIBLE);
            }
            if (GetFunctionList.isSupportFunction_Sixth(32)) {
                rl_mood_setting.setVisibility(View.VISIBLE);
            } else {
                rl_mood_setting.setVisibility(View.GONE);
            }
            if (GetFunctionList.isSupportFunction_Fifth(524288)) {
                rl_drinking_remind.setVisibility(View.VISIBLE);
            } else {
                rl_drinking_remind.setVisibility(View.GONE);
            }
            if (GetFunctionList.isSupportFunction_Sixth(4)) {
                rl_wash_hands_remind.setVisibility(View.VISIBLE);
            } else {
                rl_wash_hands_remind.setVisibility(View.GONE);
            }
            if (GetFunctionList.isSupportFunction_Sixth(16)) {
                rl_time_zone.setVisibility(View.VISIBLE);
            } else {
                rl_time_zone.setVisibility(View.GONE);
            }
            if (GetFunctionList.isSupportFunction_Sixth(262144)) {
                rl_device_bt_call.setVisibility(View.VISIBLE);
            } else {
                rl_device_bt_call.setVisibility(View.GONE);
            }
            if (GetFunctionList.isSupportFunction_Sixth(512)) {
                rl_sms_reply.setVisibility(View.VISIBLE);
            } else {
                rl_sms_reply.setVisibility(View.GONE);
            }
            if (GetFunctionList.isSupportFunction_Seven(2)) {
                rl_sos_call.setVisibility(View.VISIBLE);
            } else {
                rl_sos_call.setVisibility(View.GONE);
            }
        } else {
            // With no connection, every feature-dependent row is hidden. The band, headset,
            // firmware, help, clear-data and general settings rows are not touched here.
            rl_raise_hand_bright_screen.setVisibility(View.GONE);
            rl_heart_rate_monitoring.setVisibility(View.GONE);
            rl_do_not_disturb.setVisibility(View.GONE);
            rl_event_remind.setVisibility(View.GONE);
            rl_dial_setting.setVisibility(View.GONE);
            rl_temperature_setting.setVisibility(View.GONE);
            rl_oxygen_setting.setVisibility(View.GONE);
            rl_contacts.setVisibility(View.GONE);
            rl_wrist_detection_switch.setVisibility(View.GONE);
            rl_alarm_remind.setVisibility(View.GONE);
            rl_mood_setting.setVisibility(View.GONE);
            rl_drinking_remind.setVisibility(View.GONE);
            rl_wash_hands_remind.setVisibility(View.GONE);
            rl_time_zone.setVisibility(View.GONE);
            rl_device_bt_call.setVisibility(View.GONE);
            rl_sms_reply.setVisibility(View.GONE);
            rl_sos_call.setVisibility(View.GONE);
        }
        // Runs on both paths, so a visibility refresh also updates the device name, MAC, version
        // text and the bound or unbound layout.
        updateConnectStatus();
    }

    /**
     * Receives Updates results for this tab. Only OnUpdateCallBack affects the UI, and it does so
     * by storing the flags globally and posting to mHandler instead of touching views directly.
     */
    private OnServerCallbackListener serverCallbackListener = new OnServerCallbackListener() {

        @Override
        public void OnServerCallback(int status, String msg) {
            LogUpdate.i("SMARTPALY 收到服务器请求成功回调--status" + status);
        }

        @Override
        public void OnUpdateCallBack(boolean apkHasNewVersion, boolean bleHasNewVersion, boolean bleConnected) {

            LogUpdate.i("SMARTPALY 收到回调 apkHasNewVersion=" + apkHasNewVersion + ",bleHasNewVersion=" + bleHasNewVersion +
                    ",ble_connected=" + SPUtil.getInstance().getBleConnectStatus());
            // Both flags are copied as they arrive. The APK flag is only stored, while the BLE
            // flag drives the red dot in handleMessage.
            if (apkHasNewVersion) {
                GlobalVariable.IS_APK_HAS_NEW_VERSION = true;
            } else {
                GlobalVariable.IS_APK_HAS_NEW_VERSION = false;
            }
            if (bleHasNewVersion) {
                GlobalVariable.IS_BLE_HAS_NEW_VERSION = true;
            } else {
                GlobalVariable.IS_BLE_HAS_NEW_VERSION = false;
            }
            mHandler.sendEmptyMessage(UPDATE_NEW_VERSION_INFO_MSG);
        }
    };

    /**
     * Shows a self-closing dialog whose text and icon are chosen by the status code. The builder
     * is created and shown first, and then configured by the switch below. Codes not listed keep
     * the builder's defaults, and 28 also gets a 500 ms animation and no text.
     */
    private void showAlphaDismissDialog(int status) {

        CustomAutoQuitDialog.Builder builder = new CustomAutoQuitDialog.Builder(mContext);
        if (status == 28){
            builder.setAnimDuration(500);
        }
        builder.create().show();
        switch (status) {
            case 1:
                // Picks "connecting" when GlobalVariable.CONNECTION_STATUS is 1 and "not
                // connected" for any other value. Every connection-gated row in onClick passes
                // this code.
                builder.setMessage(GlobalVariable.CONNECTION_STATUS == 1
                        ? StringUtil.getInstance().getStringResources(R.string.YC_Dolen_connecting)
                        :StringUtil.getInstance().getStringResources(R.string.have_not_connect_ble));
                break;
            case 4:
                builder.setMessage(StringUtil.getInstance().getStringResources(R.string.syncing_in_background));
                break;
            case 2:
                builder.setMessage(StringUtil.getInstance().getStringResources(R.string.network_disable));
                break;
            case 5:
                builder.setMessage(StringUtil.getInstance().getStringResources(R.string.has_find_band));
                builder.setImageRes(R.drawable.icon_gou);
                break;
            case 18:
                builder.setMessage(StringUtil.getInstance().getStringResources(R.string.no_apps_installed));
                builder.setImageRes(R.drawable.icon_cha);
                break;
            case 31:
                builder.setMessage(StringUtil.getInstance().getStringResources(R.string.unbundled_success));
                builder.setImageRes(R.drawable.icon_gou);
                break;
            case 28:
                builder.setMessageVisible(false);
                builder.setImageRes(R.drawable.icon_gou);
                break;
            case 32:
                builder.setMessage(StringUtil.getInstance().getStringResources(R.string.rate_detecting));
                builder.setImageRes(R.drawable.icon_cha);
                break;
            case 33:
                builder.setMessage(StringUtil.getInstance().getStringResources(R.string.bp_detecting));
                builder.setImageRes(R.drawable.icon_cha);
                break;
        }
    }

    /**
     * Returns true only when this app's own package is in the set of enabled notification
     * listeners. A null set counts as not enabled.
     */
    private boolean isNotificationListenerServiceEnabled(Context context) {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        if (packageNames == null) {
            return false;
        }
        if (packageNames.contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Without notification access, the branch does nothing. With access, the listener component is
     * disabled and enabled again, and DONT_KILL_APP keeps the app process alive through both
     * changes.
     */
    private void toggleNotificationListenerService() {
        PackageManager pm = mContext.getPackageManager();
        if (!isNotificationListenerServiceEnabled(mContext)) {
            // 系统没有打开通知监听权限 无法强制修改
        } else {
            // 系统已经打开通知监听权限,强制修改通知服务的可用状态
            pm.setComponentEnabledSetting(new ComponentName(mContext, StatusbarMsgNotificationListener.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            // Re-enabling right after the disable leaves the component enabled. The log line then
            // reads the access state again to record the result.
            pm.setComponentEnabledSetting(new ComponentName(mContext, StatusbarMsgNotificationListener.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            LogHome.d("FragmentSmartPlay", "toggleNotificationListenerService 完成后 isNotificationListenerServiceEnabled =" + isNotificationListenerServiceEnabled(mContext));
        }
    }

    /**
     * The battery argument is used only for non-type-1 devices. Type 1 shows one of six stored
     * level images, and a stored level outside 1 to 6 leaves the current image unchanged. When
     * disconnected, the image becomes INVISIBLE, not GONE, so the header keeps its layout.
     */
    public void updateBattery(int battery) {
        if (iv_battery_level != null) {
            boolean isConnect = SPUtil.getInstance().getBleConnectStatus();
            if (isConnect) {
                iv_battery_level.setVisibility(View.VISIBLE);
                //电量
                if (SPUtil.getInstance().getDeviceType() == 1) {
                    int progress = SPUtil.getInstance().getBleCustomBloodBbattery();
                    switch (progress) {
                        case 1:
                            iv_battery_level.setImageResource(R.drawable.custom_blood_battery_1);
                            break;
                        case 2:
                            iv_battery_level.setImageResource(R.drawable.custom_blood_battery_2);
                            break;
                        case 3:
                            iv_battery_level.setImageResource(R.drawable.custom_blood_battery_3);
                            break;
                        case 4:
                            iv_battery_level.setImageResource(R.drawable.custom_blood_battery_4);
                            break;
                        case 5:
                            iv_battery_level.setImageResource(R.drawable.custom_blood_battery_5);
                            break;
                        case 6:
                            iv_battery_level.setImageResource(R.drawable.custom_blood_battery_6);
                            break;

                    }
                } else {
                    // The thresholds are strict. For example, 76 gives b_04, 60 gives b_03, 26
                    // gives b_02, 13 gives b_01, and 12, 0 or a negative value gives b_00.
                    if (battery > 75) {
                        iv_battery_level.setImageResource(R.drawable.b_04);
                    } else if (battery > 50) {
                        iv_battery_level.setImageResource(R.drawable.b_03);
                    } else if (battery > 25) {
                        iv_battery_level.setImageResource(R.drawable.b_02);
                    } else if (battery > 12) {
                        iv_battery_level.setImageResource(R.drawable.b_01);
                    } else {
                        iv_battery_level.setImageResource(R.drawable.b_00);
                    }
                }
            } else {
                iv_battery_level.setVisibility(View.INVISIBLE);
            }
        }
    }

    //连接状态手机下方放显示设备名称和 蓝牙是否开启
    public void updateConnectStatus() {
        // Assumes the bound layout first. The bound branch below keeps it, and the unbound branch
        // switches it back.
        if (layout_bind != null) {
            layout_bind.setVisibility(View.VISIBLE);
            iv_connect_state.setVisibility(View.VISIBLE);
        }
        if (layout_unbind != null) {
            layout_unbind.setVisibility(View.GONE);
            iv_qrcode.setVisibility(View.GONE);
        }
        if (tv_device_value != null && tv_mac != null) {
            // Stops when the fragment is detached. The layouts then stay as just set, with the
            // bound view showing.
            if (!isAdded()) return;
            if (SPUtil.getInstance().getBindDeviceStatus() == 1) {
                tv_device_value.setVisibility(View.VISIBLE);
                tv_mac_value.setVisibility(View.VISIBLE);
                iv_battery_level.setVisibility(View.VISIBLE);
                //更新设备名称
                boolean connect_status = SPUtil.getInstance().getBleConnectStatus();
                String mac_value = SPUtil.getInstance().getLastConnectDeviceAddress();
                tv_mac_value.setText(mac_value);
                ble_version_des.setText(StringUtil.getInstance().getStringResources(R.string.version_information) + ":");
                // A stored local version of "0" is shown as "(null)". Any other value is shown in
                // parentheses.
                if (SPUtil.getInstance().getImgLocalVersion().equals("0")) {
                    ble_version.setText("(null)");
                } else {
                    ble_version.setText("(" + SPUtil.getInstance().getImgLocalVersion() + ")");
                }
                // The device counts as connected only when both the stored flag and
                // GattDeviveConnection agree. If either is false, the disconnected text, icon and
                // help row are shown.
                boolean isConnect = GattDeviveConnection.isConnect(mContext);
                if (connect_status && isConnect) {
                    String default_device_name = StringUtil.getInstance().getStringResources(R.string.app_name);
                    String ble_device_name = SPUtil.getInstance().getConnectDeviceName(default_device_name);
                    tv_device_value.setText(ble_device_name);
                    icon_disconnection_band.setVisibility(View.GONE);
                    rl_connect_help.setVisibility(View.GONE);
                } else {
                    BLEServiceOperate bleServiceOperate = BLEServiceOperate.getInstance(mContext);
                    // Tells an adapter that is switched off apart from a plain disconnection. A
                    // missing service or adapter falls through to the "disconnect" text.
                    if (bleServiceOperate != null && bleServiceOperate.getBluetoothAdapter() != null
                            && !bleServiceOperate.getBluetoothAdapter().isEnabled()) {
                        tv_device_value.setText(StringUtil.getInstance().getStringResources(R.string.bluetooth_not_open));
                    } else {
                        tv_device_value.setText(StringUtil.getInstance().getStringResources(R.string.disconnect));
                    }
                    icon_disconnection_band.setVisibility(View.VISIBLE);
                    rl_connect_help.setVisibility(View.VISIBLE);
                }
                // Device type 1 replaces the feature list with the timed blood-pressure section.
                // It posts a reload with obj false, so the list is refreshed without sending a
                // command to the device.
                if (SPUtil.getInstance().getDeviceType() == 1) {
                    layout_device_function.setVisibility(View.GONE);
                    layout_custom_blood_pressure.setVisibility(View.VISIBLE);
                    Message message = new Message();
                    message.what = UPDATE_BP_TIMED_TEST_MSG;
                    message.obj = false;
                    mHandler.sendMessage(message);
                } else {
                    layout_device_function.setVisibility(View.VISIBLE);
                    layout_custom_blood_pressure.setVisibility(View.GONE);
                }

            } else {
                // An unbound state hides the name and MAC, keeps the battery slot's space, and
                // switches to the unbound layout with the QR entry.
                tv_device_value.setVisibility(View.GONE);
                tv_mac_value.setVisibility(View.GONE);
                iv_battery_level.setVisibility(View.INVISIBLE);
                layout_bind.setVisibility(View.GONE);
                iv_connect_state.setVisibility(View.GONE);
                layout_unbind.setVisibility(View.VISIBLE);
                iv_qrcode.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs once per fragment instance. LiveData delivers the current connection value when the
     * observer is registered and then each change while this fragment is at least started.
     */
    private void initConnectListener() {
        if (mainViewModel == null) {
            mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
            mainViewModel.ConnectState.observe(FragmentSmartPlay.this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean status) {
                    // Only swaps the header icon. Text and row visibility still come from
                    // updateConnectStatus.
                    if (status) {
                        iv_connect_state.setImageResource(R.drawable.home_icon_connection_band);
                    } else {
                        iv_connect_state.setImageResource(R.drawable.home_icon_disconnection_band);
                    }
                }
            });
        }
    }

    /**
     * Bound to the main looper, so messages posted from listener threads or AsyncTask callbacks
     * update views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Skipped when the fragment is not attached, because iv_has_new_version_ble
                // belongs to a view that may be gone. Unlike updateHasVersionInfo, this path shows
                // the dot whether or not the device is connected.
                case UPDATE_NEW_VERSION_INFO_MSG://根据ble是否升级 决定是否显示红点

                    if (isAdded()) {
                        LogUpdate.i("SMARTPALY updateNewVersionImg--IS_BLE_HAS_NEW_VERSION=" + GlobalVariable.IS_BLE_HAS_NEW_VERSION);
                        if (GlobalVariable.IS_BLE_HAS_NEW_VERSION) {
                            iv_has_new_version_ble.setVisibility(View.VISIBLE);
                        } else {
                            iv_has_new_version_ble.setVisibility(View.GONE);
                        }
                    }

                    break;

                // Reads the bundle keys written by mQuickSwitchListener. Both sides must use the
                // same key strings.
                case ENABLE_BT://快捷开关状态变化
                    int type = msg.getData().getInt("QuickSwitchFunctionType");
                    boolean isOpen = msg.getData().getBoolean("QuickSwitchIsOpen");
                    updateQuickSwitchStatus(type, isOpen);
                    break;

                // Processes the scanned text only when the current activity is MainActivity,
                // because ScanConnectProcess is created with that activity. An exception from
                // doResult ends handling with no further action.
                case SHOW_SCAN_CALLBACK_MSG:
                    Log.i("FragmentSmartPlay", "GlobalVariable.currentActivity=" + GlobalVariable.currentActivity + ",instance=" + (GlobalVariable.currentActivity instanceof MainActivity));
                    if (isAdded()) {
                        try {
                            if (GlobalVariable.currentActivity instanceof MainActivity) {
                                ScanConnectProcess.getInstance(GlobalVariable.currentActivity).doResult(scanMac);
                            }
                        } catch (Exception e) {

                        }
                    }

                    break;

                // obj must be a Boolean, and both posters set one. true sends the timed-test
                // command after reloading, and false only reloads.
                case UPDATE_BP_TIMED_TEST_MSG://定时血压更新UI
                    boolean sendCommand=(boolean)msg.obj;
                    updateTimedTest(sendCommand);
                    break;  
                // Runs 500 ms after doUnbind. It overwrites the stored last-connected address and
                // shows the unbind-success dialog. It then re-reads bindStatus, which doUnbind has
                // set to 0, and rebuilds the rows, connection text, battery and layouts. Finally
                // it refreshes the home page, posts SportItemChanged(0) on EventBus and broadcasts
                // an action for other receivers.
                case 107:
                    SPUtil.getInstance().setLastConnectDeviceAddress("00:00:00:00:00:00");
                    showAlphaDismissDialog(31);
                    bindStatus = SPUtil.getInstance().getBindDeviceStatus();
                    isSupportFunction();
                    updateConnectStatus();
                    updateBattery(SPUtil.getInstance().getBleBatteryValue());
                    if (bindStatus == 1) {
                        layout_bind.setVisibility(View.VISIBLE);
                        iv_connect_state.setVisibility(View.VISIBLE);
                        layout_unbind.setVisibility(View.GONE);
                        iv_qrcode.setVisibility(View.GONE);
                    } else {
                        layout_bind.setVisibility(View.GONE);
                        iv_connect_state.setVisibility(View.GONE);
                        layout_unbind.setVisibility(View.VISIBLE);
                        iv_qrcode.setVisibility(View.VISIBLE);
                    }
                    FragmentHomePage.getInstance().updateConnectStatus();
                    FragmentHomePage.getInstance().setItemVisible();
                    EventBus.getDefault().post(new SportItemChanged(0));
                    mContext.sendBroadcast(new Intent("start_remove_bond_bt3_action_gloryme"));
                    break;
            }
        }

    };

    /**
     * Posted with a 5 s delay when a Bluetooth 3 unbind starts. If the headset disconnect has not
     * completed by then, it closes the progress dialog and unbinds anyway. doUnbind removes this
     * runnable, so an unbind that finishes first cancels it.
     */
    private Runnable unbindTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LogConnect.d("解绑超时");
            ShowAlphaDialog.dismissProgressDialog();
            doUnbind();
        }
    };

    /**
     * Packs the function type and its open state into a Bundle and posts it with code ENABLE_BT.
     * updateQuickSwitchStatus then runs on the main looper.
     */
    private QuickSwitchListener mQuickSwitchListener = new QuickSwitchListener() {
        @Override
        public void OnSwitchChange(int functionType, boolean isOpen) {
            LogQuickSwitch.i("smart functionType=" + functionType + ",isOpen=" + isOpen);
            // A fresh Message is created for each callback, so rapid switch changes queue up in
            // order and none is lost.
            Message message = new Message();
            message.what = ENABLE_BT;
            Bundle bundle = new Bundle();
            bundle.putInt("QuickSwitchFunctionType", functionType);
            bundle.putBoolean("QuickSwitchIsOpen", isOpen);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    };

    /**
     * Wires the timed blood-pressure list. The adapter starts with the field's current list, and
     * updateTimedTest later supplies data through notifyData.
     */
    private void initTimedTest() {
        rl_add_bp_timed_test = view.findViewById(R.id.rl_add_bp_timed_test);
        rl_add_bp_timed_test.setOnClickListener(this);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        mBpTimedTestRecyclerAdapter = new BpTimedTestRecyclerAdapter(mBpTimedTestInfoList);
        // A staggered grid with one vertical span lays items out as a plain vertical list.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(mBpTimedTestRecyclerAdapter);
        mBpTimedTestRecyclerAdapter.setOnItemClickListener(new BpTimedTestRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int clickType) {
                BpTimedTestInfo bpTimedTestInfo = mBpTimedTestInfoList.get(position);
                // Toggling flips the stored status between 1 and 0, where any value other than 1
                // becomes 1. It then saves the entry, redraws only that item with the "UTE"
                // payload, and pushes the whole timed-test set to the device.
                if (clickType == BpTimedTestRecyclerAdapter.CLICK_SWITCH) {//切换开关
                    bpTimedTestInfo.setTimedTestStatus(bpTimedTestInfo.getTimedTestStatus() == 1 ? 0 : 1);
                    UTESQLOperate.getInstance(mContext).saveBpTimedTest(bpTimedTestInfo);
                    mBpTimedTestRecyclerAdapter.notifyItemChanged(position, "UTE");
                    sendBpTmedCommand();
                } else if (clickType == BpTimedTestRecyclerAdapter.CLICK_ITEM) {//编辑
                    // Mode 1 opens the editor on an existing entry identified by its timed-test
                    // id. The result returns under request 101 like an addition does.
                    Intent intent = new Intent(mContext, BpTimedAddActivity.class);
                    intent.putExtra("bp_timed_test_status_key", 1);
                    intent.putExtra("bp_timed_test_id_key", bpTimedTestInfo.getTimedTestId());
                    startActivityForResult(intent, 101);
                } else {
                    // Any other click type from the adapter shows the connection dialog.
                    showAlphaDismissDialog(1);
                }
            }
        });
    }

    /**
     * 更新定时血压设置项UI
     */
    private void updateTimedTest(boolean isSend) {
        // Rebuilds the list from the database each time, so changes saved by the editor or by the
        // switch handler are picked up.
        mBpTimedTestInfoList = UTESQLOperate.getInstance(mContext).queryBpTimedTestAll();
        // With fewer than four stored rows, four fixed default entries are appended to whatever
        // was read. For example, two stored rows become six before saving. The list is then
        // queried again so it shows what the database actually holds.
        if (mBpTimedTestInfoList.size()<4){//保证刚开始的4条数据
            BpTimedTestInfo bpTimedTestInfo1=new BpTimedTestInfo(1,0,10,0);
            mBpTimedTestInfoList.add(bpTimedTestInfo1);
            BpTimedTestInfo bpTimedTestInfo2=new BpTimedTestInfo(2,0,12,0);
            mBpTimedTestInfoList.add(bpTimedTestInfo2);
            BpTimedTestInfo bpTimedTestInfo3=new BpTimedTestInfo(3,0,16,0);
            mBpTimedTestInfoList.add(bpTimedTestInfo3);
            BpTimedTestInfo bpTimedTestInfo4=new BpTimedTestInfo(4,0,18,0);
            mBpTimedTestInfoList.add(bpTimedTestInfo4);
            UTESQLOperate.getInstance(mContext).saveBpTimedTest(mBpTimedTestInfoList);
            mBpTimedTestInfoList=UTESQLOperate.getInstance(mContext).queryBpTimedTestAll();

        }
        // Gives the adapter the new list object, so positions in mBpTimedTestInfoList and in the
        // adapter line up for the click handler.
        mBpTimedTestRecyclerAdapter.notifyData(mBpTimedTestInfoList);
        setVisibilityTimedTestAdd();
        // Only reloads triggered by the editor result pass true here. The connect-status refresh
        // passes false.
        if (isSend) {//发送定时测试指令
            LogSync.i("发送定时测试指令");
            sendBpTmedCommand();
        }
    }

    /**
     * The add row appears only when the device supports 12 timed entries and fewer than 12 exist.
     * For example, 11 entries show the row and 12 hide it. If 12-entry support is absent, the row
     * is always hidden.
     */
    private void setVisibilityTimedTestAdd() {
        if (SPUtil.getInstance().getSuportBpTimedTest12()) {
            if (mBpTimedTestInfoList.size() >= 12) {
                rl_add_bp_timed_test.setVisibility(View.GONE);
            } else {
                rl_add_bp_timed_test.setVisibility(View.VISIBLE);
            }
        }else{
            rl_add_bp_timed_test.setVisibility(View.GONE);
        }
    }

    /**
     * If GlobalVariable.SYNC_CLICK_ENABLE is true, the blood-pressure protocol command is written
     * now and command 111 is queued. Otherwise 105 and then 111 are appended to the pending
     * command queue for a later run. The confirmation icon is shown in both cases.
     */
    private void sendBpTmedCommand() {
        if (GlobalVariable.SYNC_CLICK_ENABLE) {
            WriteCommandToBLE.getInstance(mContext).syncBpProtocol(0);
            SyncParameterUtils.getInstance(mContext).addCommandIndex(111);
        } else {//同步中，加入指令队列
            SyncParameterUtils.getInstance(mContext).getCommandIndex().add(105);
            SyncParameterUtils.getInstance(mContext).getCommandIndex().add(111);
        }
        showAlphaDismissDialog(28);
    }

    /**
     * Returns true only when an adapter exists and is enabled. When Bluetooth is off, it starts
     * the enable request and returns false so the caller stops, and onActivityResult under
     * ENABLE_BT later resumes the bind path. A device without an adapter returns false with no
     * prompt.
     */
    private boolean isOpenBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);//通过Context.BLUETOOTH_SERVICE获取BluetoothManager
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter != null) {//说明本机支持蓝牙
            if (!bluetoothAdapter.isEnabled()) {
                Log.i("BluetoothLeService", "在FragmentSmartPlay开启蓝牙");
                openBluetooth();
                return false;
            } else {
                //说明用户已经开启了蓝牙
                return true;
            }
        } else {
            //设备不支持蓝牙
            return false;
        }
    }

    //开启蓝牙
    private void openBluetooth() {
        // From Android 12, launching the enable request needs the connect permission first. If the
        // user denies it, no request is started and the bind flow simply stays stopped.
        Intent TurnOnBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        if (isAndroid_12()) {
            if (getActivity() == null) return;
            if (!UtePermissionsUtils.getInstance().checkBluethoothConnectPermissions(getActivity())) {
                String[] bluethoothConnectPermissions = UtePermissionsUtils.getInstance().bluethoothConnectPermissions();
                new RxPermissions(getActivity())
                        .request(bluethoothConnectPermissions)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (granted) {
                                    startActivityForResult(TurnOnBtIntent, ENABLE_BT);
                                }
                            }
                        });
            } else {
                startActivityForResult(TurnOnBtIntent, ENABLE_BT);
            }
        } else {
            startActivityForResult(TurnOnBtIntent, ENABLE_BT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All result codes are checked independently below. Only the Bluetooth branch returns
        // early.
        super.onActivityResult(requestCode, resultCode, data);
        LogHome.i("FragmentSmartPlay", "FragmentSmartPlay--onActivityResult,requestCode=" + requestCode + ",resultCode=" + resultCode);
        // 101 is the timed-test editor. RESULT_ADDED and RESULT_MODIFIED reload the list and send
        // it to the device.
        if (requestCode == 101 && (resultCode == BpTimedAddActivity.RESULT_ADDED || resultCode == BpTimedAddActivity.RESULT_MODIFIED)) {//新增或修改定时体测
            Message message = new Message();
            message.what = UPDATE_BP_TIMED_TEST_MSG;
            message.obj = true;
            mHandler.sendMessage(message);
        }
        // The early return keeps the GPS and scan branches from also running.
        if (requestCode == ENABLE_BT && resultCode == Activity.RESULT_OK) {
            if (isClickBindDevice) {
                onClickBindDevice();
            } else {
                startQRCode();
            }
            return;
        }
        // The GPS settings screen is started by initGPS under GPS_RE. Only RESULT_OK resumes the
        // bind path recorded in isClickBindDevice.
        if (requestCode == GPS_RE && resultCode == Activity.RESULT_OK) {
            if (isClickBindDevice) {
                onClickBindDevice();
            } else {
                startQRCode();
            }
        }
        // A scan result with no data Intent is ignored. Otherwise the decoded text is stored in
        // scanMac and handled 200 ms later by SHOW_SCAN_CALLBACK_MSG on the handler.
        if (requestCode == REQUEST_CODE_BIND_SCAN && resultCode == Activity.RESULT_OK) {
            if (null == data) return;
            String bindResult = data.getStringExtra(BIND_CONTENT_KEY);
            LogConnect.i("解码结果 =" + bindResult);
            scanMac = bindResult;
            mHandler.sendEmptyMessageDelayed(SHOW_SCAN_CALLBACK_MSG, 200);


        }
    }

    /**
     * Checks its gates in order: GPS (Android 6 and later), then Bluetooth, then permissions. Each
     * failing gate shows its own prompt and returns. The flag is set first, so a later GPS or
     * Bluetooth result comes back to this method and not to the QR path.
     */
    private void onClickBindDevice() {
        isClickBindDevice = true;
        if (isAndroid_6()) {
            if (!isGpsOpen()) return;
        }

        if (!isOpenBluetooth()) return;

        // From Android 12, Bluetooth scan, connect and location permissions are all needed. If any
        // is missing, dialog type 73 explains why and requests them.
        if (isAndroid_12()) {//android12 加载定位权限

            if (UtePermissionsUtils.getInstance().checkBluethoothScanConnectLocationPermissions(getActivity())) {
                startSearchActivity();
            } else {
                showNormalDialog(StringUtil.getInstance().getStringResources(R.string.permission_location_for_bind_android12), 73);
            }
        } else {

            // Between Android 6 and 11 only foreground location is checked, with dialog type 56
            // when it is missing. Below Android 6 the search opens directly.
            if (isAndroid_6()) {
                if (UtePermissionsUtils.getInstance().checkPermissionLocationForeground(getActivity())) {
                    startSearchActivity();
                } else {

                    showNormalDialog(StringUtil.getInstance().getStringResources(R.string.permission_location_for_bind), 56);//低于android 12 不需要加载蓝牙权限
                }


            } else {

                startSearchActivity();
            }

        }


    }

    /**
     * Shows the firmware dot only while connected, and only when getBLEVersionStatus returns 1 for
     * the stored local version or the global flag is already set. Every other case hides it.
     */
    private void updateHasVersionInfo() {
        if (mUpdates == null) {
            mUpdates = Updates.getInstance(mContext);
        }
        boolean status = SPUtil.getInstance().getBleConnectStatus();
        String localversion = SPUtil.getInstance().getImgLocalVersion();
        int type = mUpdates.getBLEVersionStatus(localversion);
        LogUpdate.i("SMARTPALY updateHasVersionInfo--status=" + type + ",IS_BLE_HAS_NEW_VERSION=" + GlobalVariable.IS_BLE_HAS_NEW_VERSION);
        if (type == 1 || GlobalVariable.IS_BLE_HAS_NEW_VERSION) {
            if (status) {
                iv_has_new_version_ble.setVisibility(View.VISIBLE);
            } else {
                iv_has_new_version_ble.setVisibility(View.GONE);
            }

        } else {
            iv_has_new_version_ble.setVisibility(View.GONE);
        }
    }

    //更新开关状态
    private void updateSwitchStatus() {
        // Every label comes from stored settings or database state, not from the device, so it
        // shows the last known value until a quick-switch message updates it.
        if (mSPUtil.getCallRemindSwitch()) {
            call_remind_status.setText(StringUtil.getInstance().getStringResources(R.string.has_open));
        } else {
            call_remind_status.setText(StringUtil.getInstance().getStringResources(R.string.has_close));
        }
        if (mSPUtil.getSmsRemindSwitch()) {
            sms_remind_status.setText(StringUtil.getInstance().getStringResources(R.string.has_open));
        } else {
            sms_remind_status.setText(StringUtil.getInstance().getStringResources(R.string.has_close));
        }
        if (getAPPSwitchStatus()) {
            app_remind_status.setText(StringUtil.getInstance().getStringResources(R.string.has_open));
        } else {
            app_remind_status.setText(StringUtil.getInstance().getStringResources(R.string.has_close));
        }

        if (UTESQLOperate.getInstance(mContext).isAlarmClockOpen()) {
            alarm_remind_status.setText(StringUtil.getInstance().getStringResources(R.string.has_open));
        } else {
            alarm_remind_status.setText(StringUtil.getInstance().getStringResources(R.string.has_close));
        }
        if (UTESQLOperate.getInstance(mContext).isEventOpen()) {
            event_remind_status.setText(StringUtil.getInstance().getStringResources(R.string.has_open));
        } else {
            event_remind_status.setText(StringUtil.getInstance().getStringResources(R.string.has_close));
        }

        if (mSPUtil.getSittingRemindSwitch()) {
            sit_remind_status.setText(StringUtil.getInstance().getStringResources(R.string.has_open));
        } else {
            sit_remind_status.setText(StringUtil.getInstance().getStringResources(R.string.has_close));
        }
        //抬手亮屏
        if (mSPUtil.getRaiseHandBrightScreenSwitch()) {
            raise_hand_bright_status.setText(StringUtil.getInstance().getStringResources(R.string.has_open));
        } else {
            raise_hand_bright_status.setText(StringUtil.getInstance().getStringResources(R.string.has_close));
        }
        // Do-not-disturb counts as open if any one of its time, motor or message switches is on.
        if (mSPUtil.getDoNotDisturbTimeSwitch() || mSPUtil.getDoNotDisturbMotorSwitch() || mSPUtil.getDoNotDisturbMessageSwitch()) {
            do_not_disturb_status.setText(StringUtil.getInstance().getStringResources(R.string.has_open));
        } else {
            do_not_disturb_status.setText(StringUtil.getInstance().getStringResources(R.string.has_close));
        }
        boolean isSupport24HourRate = GetFunctionList.isSupportFunction_Second(16384);
        LogHome.i("FragmentSmartPlay","isSupport24HourRate="+isSupport24HourRate);
        // The heart-rate status text is hidden entirely, not shown as closed, when second-set bit
        // 16384 is absent.
        if (isSupport24HourRate) {
            heart_rate_monitoring_status.setVisibility(View.VISIBLE);
            if (mSPUtil.getRate24HourSwitch()) {
                heart_rate_monitoring_status.setText(StringUtil.getInstance().getStringResources(R.string.has_open));
            } else {
                heart_rate_monitoring_status.setText(StringUtil.getInstance().getStringResources(R.string.has_close));
            }

        } else {
            heart_rate_monitoring_status.setVisibility(View.GONE);
        }
        if (mSPUtil.getTemperatureAutoSwitch()) {
            temperature_setting_status.setText(StringUtil.getInstance().getStringResources(R.string.has_open));
        } else {
            temperature_setting_status.setText(StringUtil.getInstance().getStringResources(R.string.has_close));
        }
        if (mSPUtil.getOxygenAutoSwitch()) {
            oxygen_setting_status.setText(StringUtil.getInstance().getStringResources(R.string.has_open));
        } else {
            oxygen_setting_status.setText(StringUtil.getInstance().getStringResources(R.string.has_close));
        }
        if (mSPUtil.getMoodAutoSwitch()) {
            mood_setting_status.setText(StringUtil.getInstance().getStringResources(R.string.has_open));
        } else {
            mood_setting_status.setText(StringUtil.getInstance().getStringResources(R.string.has_close));
        }
        if (mSPUtil.getDrinkWaterRemindSwitch()) {
            drinking_status.setText(StringUtil.getInstance().getStringResources(R.string.has_open));
        } else {
            drinking_status.setText(StringUtil.getInstance().getStringResources(R.string.has_close));
        }
        if (mSPUtil.getWashHandsRemindSwitch()) {
            wash_hands_status.setText(StringUtil.getInstance().getStringResources(R.string.has_open));
        } else {
            wash_hands_status.setText(StringUtil.getInstance().getStringResources(R.string.has_close));
        }
        if (mSPUtil.getEndCallReplySmsSwitch()) {
            sms_reply_status.setText(StringUtil.getInstance().getStringResources(R.string.has_open));
        } else {
            sms_reply_status.setText(StringUtil.getInstance().getStringResources(R.string.has_close));
        }

    }

    // 任一应用提醒开关打开即视为已打开
    private boolean getAPPSwitchStatus() {

        // Reads the stored per-app reminder switches one at a time and returns at the first true.
        // At each later step isOpenStatus is already false, so the result is the OR of all
        // switches. Adding an app means adding another read before the final return.
        boolean isOpenStatus = false;

        isOpenStatus = mSPUtil.getLinkedinRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }

        isOpenStatus = isOpenStatus || mSPUtil.getInstagramRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }

        isOpenStatus = isOpenStatus || mSPUtil.getViberRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }

        isOpenStatus = isOpenStatus || mSPUtil.getKakaoTalkRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }

        isOpenStatus = isOpenStatus || mSPUtil.getVkontakteRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }

        isOpenStatus = isOpenStatus || mSPUtil.getSnapchatRemindSwitch();

        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getGooglePlusRemindSwitch();

        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getGmailRemindSwitch();

        if (isOpenStatus) {
            return isOpenStatus;
        }

        isOpenStatus = isOpenStatus || mSPUtil.getQQRemindSwitch();

        if (isOpenStatus) {
            return isOpenStatus;
        }

        isOpenStatus = isOpenStatus || mSPUtil.getWechatRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getFacebookRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getFacebookMessengerRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        //下一个是推特
        isOpenStatus = isOpenStatus || mSPUtil.getTwitterRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getWhatsappRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getLineRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getSkypeRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getHangoutsRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getFlickrRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getTumblrRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getPinterestRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getYoutubeRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getTelegramRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getTruecallerRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getPaytmRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getZaloRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getImoRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        isOpenStatus = isOpenStatus || mSPUtil.getMicrosoftTeamsRemindSwitch();
        if (isOpenStatus) {
            return isOpenStatus;
        }
        // Reached only when every switch read false, so this returns false.
        return isOpenStatus;
    }

    /**
     * The type code chooses what each button does. The builder is created and shown first, and
     * then the message is set. For the permission types 56, 73, 64 and 72, the button labels and
     * message are replaced through updateMessage.
     */
    private void showNormalDialog(String message, int type) {
        NoTitleDoubleDialog.Builder builder = new NoTitleDoubleDialog.Builder(mContext);
        // Every case ends with a break, so dialog.dismiss runs even when a case exits early
        // because getActivity is null.
        builder.setPositiveButton(StringUtil.getInstance().getStringResources(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (type) {

                    case 30://解绑
                        // Checked again here because a Bluetooth 3 pairing may have started while
                        // the dialog was open. In that case only a toast is shown.
                        if (!GlobalVariable.IS_BT3_PAIRING) {//蓝牙3手表正在连接中，就不能解绑
                            // A connected device with a known Bluetooth 3 device gets the headset
                            // path. It sets the manual-unbind flag, shows progress, starts the 5 s
                            // timeout and asks ClsUtils to disconnect. Completion then goes
                            // through doUnbind, from this timeout or from wherever else that path
                            // ends.
                            if (SPUtil.getInstance().getBleConnectStatus() && MainActivity.mBluetoothDeviceBt_3 != null) {
                                //蓝牙3的解绑与连接要另写一套逻辑
                                GlobalVariable.IS_MANUAL_UNBIND = true;
                                ShowAlphaDialog.startProgressDialog("", getActivity());
                                mHandler.postDelayed(unbindTimeoutRunnable, 5 * 1000);
                                ClsUtils.getInstance().disconnectBondDeviceHeadset();
                            } else {
                                // Otherwise the unbind is done at once.
                                doUnbind();
                            }
                        } else {
                            Utils.showToast(mContext, StringUtil.getInstance().getStringResources(R.string.bt3_pairing_hold_on));
                        }
                        break;
                    // Resets both the device and local data through resetAPP. The bind itself is
                    // kept.
                    case 11://恢复出厂
                        resetAPP();
                        break;
                    // Acts only on Android 12 and later, matching onClickBindDevice, which shows
                    // type 73 only there. After the grant, Bluetooth is checked again before the
                    // search opens.
                    case 73:

                        if (getActivity() == null) break;
                        if (isAndroid_12()) {//android12 加载蓝牙权限,定位权限

                            String[] bluethoothScanConnectLocationPermissions = UtePermissionsUtils.getInstance().bluethoothScanConnectLocationPermissions();
                            new RxPermissions(getActivity())
                                    .request(bluethoothScanConnectLocationPermissions)
                                    .subscribe(new Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean granted) {
                                            // All requested permissions are granted
                                            if (granted) {
                                                if (isOpenBluetooth()) {
                                                    startSearchActivity();
                                                }
                                            }
                                        }
                                    });
                        }

                        break;

                    // For Android 6 to 11, asks for camera and both location permissions through
                    // PermissoinUploadUtil. On a grant, Bluetooth and, from Android 6, GPS are
                    // checked again before the scan screen opens.
                    case 64:
                        if (getActivity() == null) break;
                        String[] permissions = new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION};

                        PermissoinUploadUtil.getInstance().requestPermission("1,2", getActivity(), permissions,
                                new PermissoinUploadUtil.PermissionCallback() {
                                    @Override
                                    public void OnPermissionCallback(boolean grand) {
                                        if (grand) {
                                            if (isOpenBluetooth()) {
                                                if (isAndroid_6()) {
                                                    if (isGpsOpen()) {
                                                        startScanActivity();
                                                    }
                                                } else {
                                                    startScanActivity();
                                                }
                                            }
                                        }
                                    }
                                });

                        break;

                    // The Android 12 QR variant asks for scan, connect, location and camera
                    // together. A grant still has to pass the Bluetooth check.
                    case 72:
                        if (getActivity() == null) break;
                        if (isAndroid_12()) {//android12 加载蓝牙权限，定位权限，相机权限
                            String[] bluethoothScanConnectLocationCameraPermissions = UtePermissionsUtils.getInstance().bluethoothScanConnectLocationCameraPermissions();
                            new RxPermissions(getActivity())
                                    .request(bluethoothScanConnectLocationCameraPermissions)
                                    .subscribe(new Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean granted) {
                                            // All requested permissions are granted
                                            if (granted) {
                                                if (isOpenBluetooth()) {
                                                    startScanActivity();
                                                }
                                            }
                                        }
                                    });
                        }

                        break;
                    // Opens the system location settings only if GPS is still off when the user
                    // confirms.
                    case 52://打开GPS
                        initGPS();
                        break;
                    // Asks for foreground location, and on a grant opens the device search with
                    // bind type 0, the same as startSearchActivity.
                    case 56://搜索权限dialog onclick
                        if (getActivity() == null) break;
                        String[] locationPermissions = UtePermissionsUtils.getInstance().locationPermissionsForeground();
                        PermissoinUploadUtil.getInstance().requestPermission("2", getActivity(), locationPermissions,
                                new PermissoinUploadUtil.PermissionCallback() {
                                    @Override
                                    public void OnPermissionCallback(boolean grand) {
                                        if (grand) {
                                            SPUtil.getInstance().setBindDeviceType(0);
                                            startActivity(new Intent(mContext, SearchDeviceActivity.class));
                                        }
                                    }
                                });


                        break;
                }
                dialog.dismiss();
            }
        });
        // For the permission dialogs the negative button opens the in-app permission settings
        // screen instead of just closing. Type 13 clears the update setting.
        builder.setNegativeButton(StringUtil.getInstance().getStringResources(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (type) {
                    case 13:
                        mUpdates.clearUpdateSetting();
                        break;
                    case 64:
                    case 73:
                    case 72:
                    case 56:
                        startActivity(new Intent(mContext, PermissionSettingsActivity.class));
                        break;


                }
                dialog.dismiss();
            }
        });
        builder.create().show();
        builder.setMessage(message);
        if (type == 56 || type == 73 || type == 64 || type == 72) {
            String confirm_message = StringUtil.getInstance().getStringResources(R.string.permission_dialog_confirm);
            String cancel_message = StringUtil.getInstance().getStringResources(R.string.permission_dialog_cancel);
            builder.updateMessage(confirm_message, cancel_message, message);
        }
    }


    /**
     * Returns the app to an unbound state. It resets the stored device data, marks the device
     * disconnected, drops the link, broadcasts a connection failure, notifies the server in the
     * background, and clears pending commands. UI refresh is left to message 107, 500 ms later.
     */
    public void doUnbind(){
        SPUtil.getInstance().setRate24HightSwitch(true);
        // Alarm clocks are deleted only for devices reporting sixth-set bit 131072. This check
        // runs before the function list is cleared a few lines below.
        if (GetFunctionList.isSupportFunction_Sixth(131072)) {
            UTESQLOperate.getInstance(MyApplication.getContext()).deleteAllAlarmClock();
        }
        // Sync dates, the function list, language and push display values, and sport selections
        // are cleared so that the next bound device starts fresh.
        SyncDateUtils.getInstance().removeAllSyncDate();
        SPUtil.getInstance().clearFunctionList();
        SPUtil.getInstance().setBandLanguageDisplay1(0);
        SPUtil.getInstance().setBandLanguageDisplay2(0);
        SPUtil.getInstance().setBandLanguageDisplay3(0);
        SPUtil.getInstance().setBandLanguageDisplay4(0);
        SPUtil.getInstance().setBandLanguageDisplay5(0);
        SPUtil.getInstance().setPushMessageDisplay1(0);
        SPUtil.getInstance().setPushMessageDisplay2(0);
        SPUtil.getInstance().setSupSport("");
        SPUtil.getInstance().setSelectedSport("");
        SPUtil.getInstance().setSportManagementSelectedSports("");
        SPUtil.getInstance().setSportManagementSupLists("");
        SPUtil.getInstance().removeBodyConfirmNoLongerRemind();
        SPUtil.getInstance().setLastPassWord("1234");
        // The bind flag is set to 0 here, before message 107 is posted, so the handler reads the
        // unbound state when it refreshes.
        SPUtil.getInstance().setBindDeviceStatus(0);
        SPUtil.getInstance().setShowPhysiological(true);
        SPUtil.getInstance().setFirstOpenPhysiological(true);
        SPUtil.getInstance().setPhysiologicalSwitch(false);
        SPUtil.getInstance().removeHomeItemManageJson();
        SPUtil.getInstance().setDeviceType(0);
        SPUtil.getInstance().setBpHasSetPersonalInfo(false);
        SPUtil.getInstance().setAccountID(-1);
        SPUtil.getInstance().removeElSinkModel();
        // The stored connection flag is cleared before disconnectOnly, so any refresh in between
        // already treats the device as disconnected.
        mSPUtil.setBleConnectStatus(false);//断开设备
        BLEServiceOperate.getInstance(mContext).disconnectOnly();
        mContext.sendBroadcast(new Intent("action_gatt_connect_failure_gloryme"));
        // Runs the server notification on a background thread. Its result is only logged, so a
        // failure does not change the local unbind.
        new aysncTaskUnbindDeviceOnUser().execute();
        CommandTimeOut.getInstance().cancelCommandTimeOut();
        SyncParameterUtils.getInstance(mContext).removeCommandAll();
        LogConnect.i("设备已解绑");
        // The refresh is deferred by 500 ms and runs on mHandler after the state changes above.
        mHandler.sendEmptyMessageDelayed(107, 500);
        GlobalVariable.IS_MANUAL_UNBIND = false;
        ShowAlphaDialog.dismissProgressDialog();
        // Cancels any pending timeout, so unbindTimeoutRunnable cannot call doUnbind a second time
        // for this unbind.
        if (this.unbindTimeoutRunnable != null) {
            mHandler.removeCallbacks(unbindTimeoutRunnable);
        }
    }

    /**
     * Calls the server's unbind on a background thread and returns its flag, which is only logged
     * in onPostExecute.
     */
    private class aysncTaskUnbindDeviceOnUser extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Stays 0 when no network is available, because the server is not called.
         */
        int flag = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The network check and the HTTP call both run here, off the main thread. The elapsed time
         * is logged in milliseconds.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            long start = System.currentTimeMillis();
            if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                flag = FriendsHttpPostUtils
                        .getInstance(mContext).unbindDeviceOnUser();
                LogWeb.i("unbindDeviceOnUser flag =" + flag);
            } else {
                LogWeb.i("没网络，不需要绑定设备到用户");
            }
            LogWeb.i(" 耗时" + (System.currentTimeMillis() - start) + " 豪秒");
            return flag;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            LogWeb.i("onPostExecute flag =" + result);

        }
    }

    /**
     * Factory-resets the watch and local data. It sends the device erase command, clears all
     * database tables, zeroes the stored step, distance and calorie totals, and resets the home
     * page counters.
     */
    private void resetAPP() {
        //send reset command
        WriteCommandToBLE.getInstance(mContext)
                .deleteDevicesAllData();
        //clean local data
        UTESQLOperate.getInstance(mContext).isDeleteAllSQLTable();// clear all data from the database.

        SPUtil.getInstance().setYcPedSteps(0);
        SPUtil.getInstance().setYcPedDistance(0);
        SPUtil.getInstance().setYcPedCalories(0);

        //reset home page
        DataProcessing.getInstance(mContext).reSetSteps();
        FragmentHomePage.getInstance().updateSteps(0, 0, 0);// reset home page all data
        // Marks the device disconnected without changing the bind flag, so the refresh below shows
        // the disconnected rows for a bound device.
        SPUtil.getInstance().setBleConnectStatus(false);
        isSupportFunction();
        updateConnectStatus();
        // With the connection flag cleared, updateBattery hides the battery image whatever value
        // is passed.
        updateBattery(0);
        //设置首页界面的蓝牙状态
        FragmentHomePage.getInstance().updateConnectStatus();
    }

    /**
     * Android 12 is API level 31, Build.VERSION_CODES.S.
     */
    private boolean isAndroid_12() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Maps a quick-switch type code to the status label it updates. 131072, 262144, 524288 and
     * 4194304 update the raise-hand, sitting, do-not-disturb and heart-rate labels. Any other code
     * except the SMS one is ignored.
     */
    private void updateQuickSwitchStatus(int type, boolean isOpen) {
        String status = "";
        if (isOpen) {
            status = StringUtil.getInstance().getStringResources(R.string.has_open);
        } else {
            status = StringUtil.getInstance().getStringResources(R.string.has_close);
        }
        if (type == 131072) {
            raise_hand_bright_status.setText(status);
        } else if (type == 262144) {
            sit_remind_status.setText(status);
        } else if (type == 524288) {
            do_not_disturb_status.setText(status);
        } else if (type == 4194304) {
            heart_rate_monitoring_status.setText(status);
        } else if (type == 2097152) {//短信开关
            // The SMS label shows the device state only if SMS-receive and contacts permissions
            // are granted. If they are denied, it shows closed even when the device reported open.
            if (getActivity() == null) return;
            new RxPermissions(getActivity())
                    .request(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if (granted) {
                                if (isOpen) {
                                    sms_remind_status.setText(StringUtil.getInstance().getStringResources(R.string.has_open));
                                } else {
                                    sms_remind_status.setText(StringUtil.getInstance().getStringResources(R.string.has_close));
                                }
                            } else {
                                sms_remind_status.setText(StringUtil.getInstance().getStringResources(R.string.has_close));
                            }
                        }
                    });
        }
    }

    //检测GPS是否开启
    private boolean isGpsOpen() {
        // Checks only the GPS provider. When it is off, dialog type 52 is shown here as a side
        // effect, so callers just return on false.
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启，如果没有则提示开启
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Confirming type 52 opens location settings through initGPS, and onActivityResult
            // under GPS_RE resumes the bind path.
            showNormalDialog(getResources().getString(R.string.open_gps_tip), 52);
            return false;
        }
        return true;
    }

    /**
     * Android 6 is API level 23, Build.VERSION_CODES.M. The runtime location and GPS checks in the
     * bind flows depend on this.
     */
    private boolean isAndroid_6() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Does nothing if GPS turned on in the meantime. Otherwise it opens the location settings
     * screen under GPS_RE.
     */
    private void initGPS() {//跳转到Gps设置
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启，如果没有则开启
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, GPS_RE);
        }
    }

    /**
     * Stores bind type 0 before the search screen opens. The dialog type 56 path writes the same
     * value directly.
     */
    private void startSearchActivity() {
        SPUtil.getInstance().setBindDeviceType(0);
        startActivity(new Intent(mContext, SearchDeviceActivity.class));
    }

    /**
     * Same gate order as onClickBindDevice, with camera permission added. Setting
     * isClickBindDevice to false first means GPS or Bluetooth results come back to this method.
     */
    private void startQRCode() {

        isClickBindDevice = false;
        if (isAndroid_6()) {
            if (!isGpsOpen()) return;
        }
        if (!isOpenBluetooth()) return;
        // From Android 12 all four permissions are needed, and dialog type 72 asks for them.
        // Between Android 6 and 11, location plus camera are checked with dialog type 64. Below
        // Android 6 the scanner opens directly.
        if (isAndroid_12()) {//android12 加载蓝牙权限,定位权限,拍照权限
            if (UtePermissionsUtils.getInstance().checkBluethoothScanConnectLocationCameraPermissions(getActivity())) {
                startScanActivity();
            } else {
                showNormalDialog(StringUtil.getInstance().getStringResources(R.string.custom_permission_scan_bind_android12), 72);
            }
        } else {

            if (isAndroid_6()) {
                if (UtePermissionsUtils.getInstance().checkPermissionLocationForeground(getActivity())
                        && UtePermissionsUtils.getInstance().checkPermissionCamera(getActivity())) {
                    startScanActivity();
                } else {
                    //表示需要加载权限
                    showNormalDialog(StringUtil.getInstance().getStringResources(R.string.custom_permission_scan_bind), 64);//低于android 12 不需要加载蓝牙权限
                }
            } else {
                startScanActivity();
            }

        }
    }

    /**
     * Starts the QR capture screen with the scan-type extra set. The decoded text returns under
     * REQUEST_CODE_BIND_SCAN and BIND_CONTENT_KEY in onActivityResult.
     */
    public void startScanActivity() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        intent.putExtra("QRCodeScanScanType", true);
        startActivityForResult(intent, REQUEST_CODE_BIND_SCAN);
    }
}
