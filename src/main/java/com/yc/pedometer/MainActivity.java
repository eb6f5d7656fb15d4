/*
 * Hosts the app's four-tab main screen and acts as the hub for connection events to the paired
 * band. onCreate builds the tab views, the ViewPager and the quit bar, and registers a single
 * broadcast receiver. That receiver drives BLE auto-reconnect, UI refreshes, and a classic
 * Bluetooth chain: scan, bond, then headset profile, then A2DP. Delayed work runs as Runnables on
 * one main-thread Handler, so each can be re-posted or cancelled by reference. State is shared
 * with the rest of the app through SPUtil preferences, GlobalVariable statics and the static
 * mBluetoothDeviceBt_3.
 */
package com.yc.pedometer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.yc.gloryfit.R;
import com.yc.pedometer.ble.ClsUtils;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.customview.NoTitleDoubleDialog;
import com.yc.pedometer.fragment.BtConnectGuideMainDialogFragment;
import com.yc.pedometer.fragment.CustomViewPager;
import com.yc.pedometer.fragment.FragAdapter;
import com.yc.pedometer.fragment.FragmentHomePage;
import com.yc.pedometer.fragment.FragmentMine;
import com.yc.pedometer.fragment.FragmentSmartPlay;
import com.yc.pedometer.fragment.ScannerFragment;
import com.yc.pedometer.log.LogConnect;
import com.yc.pedometer.log.LogHome;
import com.yc.pedometer.log.LogUpDownload;
import com.yc.pedometer.log.LogUtils;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.WriteCommandToBLE;
import com.yc.pedometer.sports.device.Utils;
import com.yc.pedometer.sports.fragment.HomepageFragment;
import com.yc.pedometer.utils.GattDeviveConnection;
import com.yc.pedometer.utils.SPUtil;
import com.yc.pedometer.utils.ScanPairingBtUtil;
import com.yc.pedometer.utils.StringUtil;
import com.yc.pedometer.utils.SyncParameterUtils;
import com.yc.pedometer.utils.UtePermissionsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Main screen activity, and the listener that ScannerFragment reports the chosen device back to
 * through onDeviceSelected.
 */
public class MainActivity extends BaseDrawsActivity implements View.OnClickListener, ScannerFragment.OnDeviceSelectedListener {
    /**
     * Built during construction on the UI thread, so it posts to the main looper. Every delayed
     * Runnable below goes through this one instance, so removeCallbacks on it cancels exactly the
     * copies that were posted here.
     */
    private Handler mHandler=new Handler();

    private LinearLayout quit_bar;
    private TextView yc_quit_bar_quit,yc_quit_bar_cancel,yc_quit_bar_trunback;

    private LinearLayout mHomePage,mSmartPlay,mPersonalCenter,mWeekly;
    private ImageButton bottom_img_homepage,bottom_img_smartplay,bottom_img_personalcenter,bottom_img_weekly;
    private TextView bottom_text_homepage,bottom_text_smartplay,bottom_text_personalcenter,bottom_text_weekly;

    private FragAdapter adapter;
    private CustomViewPager vp;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private FragmentHomePage mFragmentHomePage;
    private FragmentSmartPlay mFragmentSmartPlay;
    private FragmentMine mFragmentMine;
    private HomepageFragment mHomepageFragment;

    private BLEServiceOperate mBLEServiceOperate;
    private BluetoothLeService mBluetoothLeService;
    private WriteCommandToBLE mWriteCommand;
    private BluetoothAdapter mBluetoothAdapter;

    private Context mContext;

    /**
     * Set when the enable-Bluetooth prompt is launched and cleared only in onStop. onResume runs
     * again when the prompt closes, and this flag stops the prompt from reopening straight away.
     */
    private boolean isRequestBluetoothPermissions=false;
    /**
     * Request code for the enable-Bluetooth intent; onActivityResult matches it.
     */
    private final int ENABLE_BT = 1;

    //BT3.0配对相关
    private static final String MY_UUID = "00001203-0000-1000-8000-00805f9b34fb";//UUID(蓝牙的规约)
    /**
     * Static, so it outlives this instance. It is set when a bond is started from ACTION_FOUND or
     * an existing bond is found in pairing63EDevices, and cleared after removeBond. The disconnect
     * branches also test it before telling the device to switch off BT3.
     */
    public static BluetoothDevice mBluetoothDeviceBt_3;
    /**
     * Allows one more pairing scan when discovery finishes. It is set by the start-pairing
     * broadcast and cleared on a match or on the retry itself, so each start gets at most one
     * rescan.
     */
    public boolean reScanBt=false;

    /**
     * Set when the guide dialog is requested while this activity is not in front; onResume shows
     * the dialog and clears the flag.
     */
    private boolean isShowBtDialog=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHome.i("生命周期--onCreate");
        setContentView(R.layout.activity_main);

        mContext = getApplicationContext();

        // Set true on every create. The direct-quit button is the only place shown that sets it
        // false, and it does so just before the process exits.
        SPUtil.getInstance().setExitRestartService(true);

        mBLEServiceOperate = BLEServiceOperate.getInstance(mContext);

        // May still be null if the service is not bound yet; in that case setActivity is skipped,
        // and autoConnectRunnable fetches the service again later.
        mBluetoothLeService = mBLEServiceOperate.getBleService();
        LogHome.i("mmBLEServiceOperate=" + mBLEServiceOperate + ",mBluetoothLeService=" + mBluetoothLeService);
        if (mBluetoothLeService != null)
            mBluetoothLeService.setActivity(this);

        mWriteCommand = WriteCommandToBLE.getInstance(mContext);

        // The views must be bound before setTabSelection runs, because clearSelection touches all
        // eight tab icon and text views.
        initView();
        initViewPage();

        // With bind status other than 1 (no band bound), the screen opens on index 2, the device
        // tab; otherwise it opens on the home tab.
        if(SPUtil.getInstance().getBindDeviceStatus()!=1)//没绑定手环，跳转到智能终端界面
            setTabSelection(2);
        else{
            setTabSelection(0);
        }
        //绑定广播
        registerReceiverMethod();

        // Runs one second after create. It only acts when the service exists but holds no GATT
        // connection. It then sends the scan broadcast, which reaches mReceiver because the
        // receiver was registered a few lines earlier in this same method.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //先判断是否支持蓝牙4.0,是否打开了蓝牙
                if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    Toast.makeText(mContext, R.string.not_support_ble, Toast.LENGTH_SHORT).show();
                } else {
                    if (BLEServiceOperate.getInstance(mContext).getBleService() != null && BLEServiceOperate.getInstance(mContext).getBleService().mBluetoothGatt == null) {
                        // finish() does not return from run(), so the lines below still execute on
                        // this path.
                        if (mBluetoothAdapter == null && !BLEServiceOperate.getInstance(mContext).isSupportBle4_0()) {
                            finish();
                        }
                        mBluetoothAdapter = BLEServiceOperate.getInstance(mContext).getBluetoothAdapter();
                        if (mBluetoothAdapter.isEnabled()) {//已经打开了
                            sendBroadcast(new Intent("ble_scan_action_gloryme"));
                        }
                    }
                }
            }
        }, 1000);

        //退出栏
        initQuitBar();
    }

    /**
     * Looks up the four bottom tab containers plus their icons and labels, and routes the
     * container clicks to onClick.
     */
    private void initView() {
        mHomePage = findViewById(R.id.bottom_layout_homepage);
        mSmartPlay = findViewById(R.id.bottom_layout_smartplay);
        mPersonalCenter = findViewById(R.id.bottom_layout_personalcenter);
        mWeekly = findViewById(R.id.bottom_layout_weekly);

        bottom_img_homepage = findViewById(R.id.bottom_img_homepage);
        bottom_img_smartplay = findViewById(R.id.bottom_img_smartplay);
        bottom_img_personalcenter = findViewById(R.id.bottom_img_personancenter);
        bottom_img_weekly = findViewById(R.id.bottom_img_weekly);

        bottom_text_homepage = findViewById(R.id.bottom_text_homepage);
        bottom_text_smartplay = findViewById(R.id.bottom_text_smartplay);
        bottom_text_personalcenter = findViewById(R.id.bottom_text_personalcenter);
        bottom_text_weekly = findViewById(R.id.bottom_text_weekly);

        mHomePage.setOnClickListener(this);
        mSmartPlay.setOnClickListener(this);
        mPersonalCenter.setOnClickListener(this);
        mWeekly.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tab indices follow the order of the fragments list in initViewPage: 0 home, 1 weekly
        // (HomepageFragment), 2 smart play, 3 personal center.
        switch (v.getId()) {
            case R.id.bottom_layout_homepage:
                setTabSelection(0);
                break;
            case R.id.bottom_layout_weekly:
                setTabSelection(1);
                break;
            case R.id.bottom_layout_smartplay:
                setTabSelection(2);
                break;
            case R.id.bottom_layout_personalcenter:
                setTabSelection(3);
                break;
            // Cancel only acts while the quit bar is showing (back is true); OnKeyBack then slides
            // the bar away.
            case R.id.yc_quit_bar_cancel://取消
                if(true==back){
                    OnKeyBack();
                }
                break;
            // Full exit. The preference flag is cleared, the BLE link is dropped and the service
            // unbound. System.exit is posted 100 ms later, so finish() and this click handler
            // complete first.
            case R.id.yc_quit_bar_quit://直接退出
                SPUtil.getInstance().setExitRestartService(false);
                GlobalVariable.BLE_UPDATE = false;
                mBLEServiceOperate.disconnectOnly();
                mBLEServiceOperate.unBindService();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0); // 结束运行
                    }
                }, 100);
                finish();
                break;
            // Sends the user to the home screen without finishing, so the activity and its
            // receiver stay alive in the background.
            case R.id.yc_quit_bar_trunback://切换后台
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
        }
    }

    /**
     * The list order sets the tab indices used by setTabSelection. With four pages, at most three
     * are off-screen, so an off-screen limit of 4 keeps all of them in the adapter. The receiver
     * can therefore call any fragment while another tab is visible. Swiping is disabled, so only
     * the bottom tabs change pages.
     */
    private void initViewPage() {
        vp = findViewById(R.id.vp_main);
        mFragmentHomePage=FragmentHomePage.getInstance();
        mFragmentSmartPlay=FragmentSmartPlay.getInstance();
        mFragmentMine=FragmentMine.getInstance();
        mHomepageFragment=HomepageFragment.getInstance();
        fragments.add(mFragmentHomePage);
        fragments.add(mHomepageFragment);
        fragments.add(mFragmentSmartPlay);
        fragments.add(mFragmentMine);
        adapter = new FragAdapter(getSupportFragmentManager(), fragments);
        vp.setAdapter(adapter);
        vp.setOffscreenPageLimit(4);
        vp.setPagingEnabled(false);
    }

    /**
     * Resets all four tabs to their default look, moves the pager, then highlights only the chosen
     * tab. An index outside 0 to 3 leaves every tab in its default state.
     */
    private void setTabSelection(int index) {
        clearSelection();
        vp.setCurrentItem(index);
        switch (index) {
            case 0:
                bottom_img_homepage.setImageResource(R.drawable.tabbar_home_selected);
                bottom_text_homepage.setTextColor(getResources().getColor(R.color.color_33));
                break;
            case 1:
                bottom_img_weekly.setImageResource(R.drawable.tabbar_sport_selected);
                bottom_text_weekly.setTextColor(getResources().getColor(R.color.color_33));
                break;
            case 2:
                bottom_img_smartplay.setImageResource(R.drawable.tabbar_device_selected);
                bottom_text_smartplay.setTextColor(getResources().getColor(R.color.color_33));
                break;
            case 3:
                bottom_img_personalcenter.setImageResource(R.drawable.tabbar_my_selected);
                bottom_text_personalcenter.setTextColor(getResources().getColor(R.color.color_33));
                break;
        }
    }

    /**
     * Default icons plus the color_99 text color; setTabSelection then applies the selected icon
     * and color_33 to one tab.
     */
    private void clearSelection() {
        bottom_img_homepage.setImageResource(R.drawable.tabbar_home_default);
        bottom_text_homepage.setTextColor(getResources().getColor(R.color.color_99));

        bottom_img_smartplay.setImageResource(R.drawable.tabbar_device_default);
        bottom_text_smartplay.setTextColor(getResources().getColor(R.color.color_99));

        bottom_img_personalcenter.setImageResource(R.drawable.tabbar_my_default);
        bottom_text_personalcenter.setTextColor(getResources().getColor(R.color.color_99));

        bottom_img_weekly.setImageResource(R.drawable.tabbar_sport_default);
        bottom_text_weekly.setTextColor(getResources().getColor(R.color.color_99));
    }

    /**
     * A single receiver for both custom app actions and system Bluetooth actions, dispatched by
     * action string.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            LogHome.i("MainActivity action =" + action);
            // If the saved address equals either of the two values checked, or bind status is 0,
            // the device tab is shown. Otherwise, with the adapter enabled, autoConnectRunnable is
            // posted one second later.
            if (action.equals("ble_scan_action_gloryme")) {
                String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
                if (lastConnectDeviceAddress.equals("00:00:00:00:00:00") || lastConnectDeviceAddress.equals("") || SPUtil.getInstance().getBindDeviceStatus() == 0) {
                    setTabSelection(2);
                } else {
                    mBLEServiceOperate = BLEServiceOperate.getInstance(mContext);
                    if (mBLEServiceOperate.getBluetoothAdapter().isEnabled()) {
                        mHandler.postDelayed(autoConnectRunnable,1000);
                    }
                }
            } else if (action.equals(GlobalVariable.READ_BLE_VERSION_ACTION)) {
                if(mFragmentSmartPlay != null){
                    mFragmentSmartPlay.isSupportFunction();
                }

                String deviceModel = "RM07";
                // Version parsing, analytics and the earphone check happen only while the saved
                // BLE state is connected.
                if(SPUtil.getInstance().getBleConnectStatus()) {
                    String huancunbanben = SPUtil.getInstance().getImgLocalVersion();
                    if (huancunbanben.contains("V")) {
                        if (huancunbanben.length() > 2) {
                            deviceModel = huancunbanben.substring(0, huancunbanben.indexOf("V"));
                        }
                        huancunbanben = huancunbanben.substring(huancunbanben.indexOf("V"), huancunbanben.length());
                    }

                    //上传状态到友盟
                    postVersionToUmeng();
                    // Models containing "TM" lead to doDiscovery, which may offer to scan for a
                    // Bluetooth earphone.
                    if (deviceModel != null && deviceModel.contains("TM")) {
                        //刚连接的是通话设备
                        LogHome.i(" 刚连接的是通话设备");
                        doDiscovery();
                    }
                }
            } else if ("action_gatt_connect_gloryme".equals(action)) {
                SPUtil.getInstance().setBindDeviceStatus(1);
                mFragmentSmartPlay.updateConnectStatus();
                mFragmentHomePage.updateConnectStatus();
                LogHome.i("收到连接成功的广播");
                mHandler.removeCallbacks(connectStatusRunnable);
            } else if (action.equals("action_gatt_connect_failure_gloryme")) {
                LogHome.i("收到连接失败的广播");
                mHandler.postDelayed(connectStatusRunnable,5000);
                if (queryBtPairingStatusRunnable!=null){
                    mHandler.removeCallbacks(queryBtPairingStatusRunnable);
                }
            } else if (action.equals("setting_exit_action_gloryme")) {
                finish();
                System.exit(0); // 结束运行
            } else if (action.equals(GlobalVariable.READ_BATTERY_ACTION)) {
                if (mFragmentSmartPlay != null) {
                    int bleBatteryValue = SPUtil.getInstance().getBleBatteryValue();
                    mFragmentSmartPlay.updateBattery(bleBatteryValue);
                }

            } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0); // 结束运行
            } else if(action.equals("switch_to_smartplay_action_gloryme")){
                setTabSelection(2);
            }else if (action.equals("start_pairing_bt3_action_gloryme")){
                LogConnect.d("是否扫描 isPopupDialog=" + GlobalVariable.isPopupDialog);
                if(!GlobalVariable.isPopupDialog){
                    reScanBt=true;
                    pairing63EDevices();
                }
            }else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device!=null) {
                    String deviceName = device.getName();
                    String deviceAddress = device.getAddress();
                    if(deviceName!=null&&deviceAddress!=null){
                        LogConnect.d("搜索到的设备 deviceName ="+deviceName+",deviceAddress="+deviceAddress+",BondState ="+device.getBondState());
                        if(device.getBondState() == BluetoothDevice.BOND_NONE){
                            LogConnect.d("未配对的 deviceName ="+deviceName);
                        String connectDeviceName = SPUtil.getInstance().getConnectDeviceName("");
                        String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
                        if (connectDeviceName.contains(deviceName) && lastConnectDeviceAddress.equals(deviceAddress)) {// 获取到配对设备
                            reScanBt=false;
                            ScanPairingBtUtil.getInstance(mContext).stopScan();
                            try {
                                GlobalVariable.IS_BT3_PAIRING=true;
                                LogConnect.i("发起配对1 deviceName = " +deviceName+",deviceAddress ="+deviceAddress);
                                boolean result = ClsUtils.createBond(device.getClass(), device, BluetoothDevice.TRANSPORT_BREDR);
                                mBluetoothDeviceBt_3=device;
                                LogConnect.i("发起配对2 deviceName = " +deviceName+",deviceAddress ="+deviceAddress+",配对结果 = "+result);
                            }catch (Exception e){
                                e.printStackTrace();
                                GlobalVariable.IS_BT3_PAIRING=false;
                                LogConnect.i("发起配对 Exception ="+e);
                            }
                        }

                        }
                    }
                }
            }else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
                LogConnect.d("BT 3.0 搜索完成 "+reScanBt);
                if(reScanBt){
                    LogConnect.d("BT 3.0 搜索完成 没搜索到设备 再次搜索");
                    reScanBt=false;
                    pairing63EDevices();
                }
            }else if ("start_remove_bond_bt3_action_gloryme".equals(action)){
                if(mBluetoothDeviceBt_3!=null){
                    try {
                        boolean isRemoveBond = ClsUtils.removeBond(mBluetoothDeviceBt_3.getClass(), mBluetoothDeviceBt_3);
                        LogConnect.d("取消配对 BT 3.0 isRemoveBond = " + isRemoveBond+",mBluetoothDeviceBt_3 ="+mBluetoothDeviceBt_3.getAddress());
                    }catch (Exception e){
                        e.printStackTrace();
                        LogConnect.d("取消配对 BT 3.0 Exception = " + e);
                    }
                    mBluetoothDeviceBt_3=null;
                }else {
                    LogConnect.d("不需要取消配对 BT 3.0 mBluetoothDeviceBt_3 = "+mBluetoothDeviceBt_3);
                }
            }else if(TextUtils.equals(action, BluetoothDevice.ACTION_BOND_STATE_CHANGED)){
                BluetoothDevice tempDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int bondSate = tempDevice.getBondState();
                LogConnect.d("配对状态 bondSate ="+bondSate);
                switch (bondSate) {
                    case BluetoothDevice.BOND_NONE://取消配对/未配对
                        LogConnect.d("已解除配对");
                        GlobalVariable.IS_BT3_PAIRING=false;
                        break;
                    case BluetoothDevice.BOND_BONDING://配对中
                        LogConnect.d("正在配对...");
                        break;
                    case BluetoothDevice.BOND_BONDED://配对结束
                        GlobalVariable.IS_BT3_PAIRING=false;
                        LogConnect.d("已配对");
                        //配对后发起 HFP 连接
                        ClsUtils.getInstance().connectBondDeviceProfileProxyHeadset(mContext,tempDevice,mBluetoothAdapter);
                        break;
                    default:
                        break;
                }
            }else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())){
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                LogConnect.d("=======111 BluetoothAdapter state:"+blueState);
                switch (blueState) {
                    case BluetoothAdapter.STATE_CONNECTED:
                        LogConnect.d("=======111 STATE_CONNECTED 连接成功");
                        break;
                    case BluetoothAdapter.STATE_CONNECTING:
                        LogConnect.d("=======111 STATE_CONNECTING 连接中");// 正在连接
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        LogConnect.d("=======111 STATE_DISCONNECTED 连接断开");
                        //手动解绑时关闭设备BT3.0
                        LogConnect.d("Adapter处解绑 连接状态 = "+SPUtil.getInstance().getBleConnectStatus() +",mBluetoothDeviceBt_3="+mBluetoothDeviceBt_3 +"IS_MANUAL_UNBIND="+GlobalVariable.IS_MANUAL_UNBIND);
                        if(SPUtil.getInstance().getBleConnectStatus()&&mBluetoothDeviceBt_3!=null&&GlobalVariable.IS_MANUAL_UNBIND){
                            GlobalVariable.IS_MANUAL_UNBIND=false;
                            WriteCommandToBLE.getInstance(mContext).openDeviceBt3(false);
                        }
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTING:
                        LogConnect.d("=======111 STATE_DISCONNECTING 连接断开中");
                        break;
                }
            }else if(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())){
                BluetoothDevice a2dpDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int a2dpState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                LogConnect.d("=======222 A2DP state:" + a2dpState);
                switch (a2dpState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        LogConnect.d("=======222 A2DP 连接成功 device: " +a2dpDevice.getAddress()+ " connected");
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        LogConnect.d("=======222 A2DP 连接中: " + a2dpDevice.getAddress() + " connecting");
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        LogConnect.d("=======222 A2DP 连接断开"); //有可能取消配对
                        LogConnect.d("A2DP处解绑 连接状态 = "+SPUtil.getInstance().getBleConnectStatus() +",mBluetoothDeviceBt_3="+mBluetoothDeviceBt_3 +"IS_MANUAL_UNBIND="+GlobalVariable.IS_MANUAL_UNBIND);
                        if(SPUtil.getInstance().getBleConnectStatus()&&mBluetoothDeviceBt_3!=null&&GlobalVariable.IS_MANUAL_UNBIND){
                            GlobalVariable.IS_MANUAL_UNBIND=false;
                            WriteCommandToBLE.getInstance(mContext).openDeviceBt3(false);
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        LogConnect.d("=======222 A2DP 连接断开中");
                        break;
                }
            }else if(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())){
                int headState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                LogConnect.d("=======333 HFP state:" + headState);
                switch (headState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        LogConnect.d("=======333 HFP 连接成功 device: " + ((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getAddress() + " connected");
                        //HPF 连接成功之后 再连接 Bond A2DP
                        ClsUtils.getInstance().connectBondDeviceProfileProxyA2dp(mContext,intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE),mBluetoothAdapter);
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        LogConnect.d("=======333 HFP 连接中: " + ((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getAddress() + " connecting");
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        LogConnect.d("=======333 HFP 连接断开");
                        //断开 A2DP
                        ClsUtils.getInstance().disconnectBondDeviceA2dp();
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        LogConnect.d("=======333 HFP 连接断开中");
                        break;
                }
            }else if(action.equals("popup_dialog_action_gloryme")){
                // The guide dialog is shown only when the app's current activity is this class and
                // it is resumed. Otherwise isShowBtDialog defers it to onResume.
                boolean isMain=GlobalVariable.currentActivity.getClass().equals(MainActivity.class);
                LogUtils.i("弹窗 isMain="+isMain+",isShowBtDialog"+isShowBtDialog+" activityIsResume = "+activityIsResume);
                if(isMain&&activityIsResume){
                    // This static flag is set before show, so a second broadcast arriving while
                    // the dialog is up does not open another one.
                    if(!BtConnectGuideMainDialogFragment.isDialogShowing){
                        BtConnectGuideMainDialogFragment.isDialogShowing=true;
                        BtConnectGuideMainDialogFragment fragment = new BtConnectGuideMainDialogFragment(MainActivity.this);
                        fragment.show(bottom_img_homepage);
                    }
                }else{
                    isShowBtDialog=true;
                }
            }
        }
    };

    /**
     * Every action added here needs a matching branch in mReceiver. With RECEIVER_NOT_EXPORTED,
     * the custom actions are accepted only from this app's own sends, while system Bluetooth and
     * locale broadcasts are still delivered.
     */
    private void registerReceiverMethod() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ble_scan_action_gloryme");
        intentFilter.addAction(GlobalVariable.READ_BLE_VERSION_ACTION);//读取到版本
        intentFilter.addAction("action_gatt_connect_gloryme");//连接成功广播
        intentFilter.addAction("action_gatt_connect_failure_gloryme");//连接失败
        intentFilter.addAction("setting_exit_action_gloryme"); //设置页面退出APP广播
        intentFilter.addAction(GlobalVariable.READ_BATTERY_ACTION);//读取到电池电量的广播
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);//系统语言改变广播
        intentFilter.addAction("switch_to_smartplay_action_gloryme");//切换到智能终端界面
        intentFilter.addAction("start_pairing_bt3_action_gloryme");//发起BT3.0配对
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction("start_remove_bond_bt3_action_gloryme");
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction("popup_dialog_action_gloryme");//弹窗

        LogHome.i("注册广播啦");
        ContextCompat.registerReceiver(this, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED); //注册广播接收器
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * the call is wrapped in a try and only logged.
     */
    private void unRegisterReceiverMethod() {
        LogHome.i("解除注册广播啦");
        try {
            unregisterReceiver(mReceiver); //解除注册广播接收器
        } catch (Exception e) {
            LogHome.i("解除注册广播异常啦 " + e);
        }
    }

    /**
     * Each return to the foreground re-checks for a stale connection, closes an open quit bar
     * without animation, and may ask to turn Bluetooth on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogHome.i("主界面生命周期--onResume");
        //检查是否是假连接，若是则重新连接
        GlobalVariable.isManualDisconnect = false;
        checkConnectStatus();
        MobclickAgent.onResume(this);
        if (back) {
            quit_bar.setVisibility(View.GONE);
            back = !back;
        }

        //先判断是否支持蓝牙4.0,是否打开了蓝牙，若没打开则开启蓝牙
        if (mBluetoothAdapter == null && !BLEServiceOperate.getInstance(mContext).isSupportBle4_0()) {
            finish();
        }
        mBluetoothAdapter = BLEServiceOperate.getInstance(mContext).getBluetoothAdapter();
        // Prompts only while fewer than two refusals are counted and no prompt is pending. For
        // example, a first refusal raises the count to 1, and the onResume that follows skips the
        // prompt because the flag is still set. After onStop and a return, the prompt shows again.
        // A second refusal reaches 2, and no further prompts appear.
        if (!mBluetoothAdapter.isEnabled()){// 不能使用蓝牙，请求打开蓝牙
            if ( GlobalVariable.rejectBluetoothTimes<2
                    &&!isRequestBluetoothPermissions) {
                LogConnect.i("在MainActivity开启蓝牙");
                isRequestBluetoothPermissions=true;
                openBluetooth();
            }
        }

        // Shows the guide dialog deferred while another activity was in front or this one was
        // paused.
        if(isShowBtDialog){
            isShowBtDialog=false;
            if(!BtConnectGuideMainDialogFragment.isDialogShowing){
                BtConnectGuideMainDialogFragment fragment = new BtConnectGuideMainDialogFragment(MainActivity.this);
                fragment.show(bottom_img_homepage);
            }
        }
    }
    /**
     * Android 12 (API 31) and later need the BLUETOOTH_CONNECT runtime permission before the
     * enable request.
     */
    private boolean isAndroid_12() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }


    /**
     * On Android 12 and later without the connect permission, only a toast is shown, and no result
     * reaches onActivityResult.
     */
    private void openBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        if(isAndroid_12()){
            if (!UtePermissionsUtils.getInstance().checkBluethoothConnectPermissions(this)) {
                Utils.showToast(mContext,StringUtil.getInstance().getStringResources(R.string.bluetooth_not_open));
            }else{
                startActivityForResult(enableBtIntent, ENABLE_BT);
            }
        }else{
            startActivityForResult(enableBtIntent, ENABLE_BT);
        }
    }
    /**
     * Clears the pending-prompt flag, so the next onResume after the activity was hidden may ask
     * again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogHome.i("onStop");
        isRequestBluetoothPermissions=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiverMethod();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogHome.i("生命周期--onPause");
    }

    /**
     * Enabled: reconnect one second later through autoConnectRunnable. Refused or cancelled: add
     * to the global refusal count read by onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogHome.i("MainActivity--onActivityResult,requestCode=" + requestCode + ",resultCode=" + resultCode);

        switch (requestCode) {
            case ENABLE_BT://当蓝牙没有打开时 打开蓝牙操作
                if (resultCode == Activity.RESULT_OK) {
                    mBLEServiceOperate = BLEServiceOperate.getInstance(mContext);
                    mHandler.postDelayed(autoConnectRunnable, 1000);
                } else {
                    GlobalVariable.rejectBluetoothTimes++;
                }
                break;
        }
    }

    //建立重新连接
    private Runnable autoConnectRunnable = new Runnable() {
        @Override
        public void run() {
            String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
            if (null!=mBLEServiceOperate) {
                mBluetoothLeService = mBLEServiceOperate.getBleService();
            }
            if (null!=mBluetoothLeService) {
                if (!mBLEServiceOperate.isSupportBle4_0()) {
                    Toast.makeText(mContext, R.string.not_support_ble, Toast.LENGTH_SHORT).show();
                } else if (lastConnectDeviceAddress.equals("00:00:00:00:00:00") || lastConnectDeviceAddress.equals("") || SPUtil.getInstance().getBindDeviceStatus() == 0) {
                    setTabSelection(2);
                } else {
                    LogHome.i("MianActivity里面建立重新连接已绑定的设备 CONNECTION_STATUS =" + GlobalVariable.CONNECTION_STATUS);
                    if (GlobalVariable.CONNECTION_STATUS != 1)
                        mBluetoothLeService.connect(lastConnectDeviceAddress, 20);
                }
            }
            mHandler.removeCallbacks(autoConnectRunnable);
        }
    };

    @Override
    public void onBackPressed() {
        OnKeyBack();
    }
    /**
     * True while the quit bar is showing or animating in; it is flipped at the start of each
     * toggle.
     */
    private boolean back=false;
    private void initQuitBar() {
        quit_bar = findViewById(R.id.quit_bar);
        yc_quit_bar_trunback=findViewById(R.id.yc_quit_bar_trunback);
        yc_quit_bar_quit=findViewById(R.id.yc_quit_bar_quit);
        yc_quit_bar_cancel=findViewById(R.id.yc_quit_bar_cancel);

        yc_quit_bar_quit.setOnClickListener(this);
        yc_quit_bar_trunback.setOnClickListener(this);
        yc_quit_bar_cancel.setOnClickListener(this);
    }

    /**
     * Toggles the quit bar. Hiding slides it 400 px down over 200 ms, then sets it GONE. Showing
     * slides it up from 400 px over 400 ms and makes it VISIBLE after 200 ms. back flips
     * immediately, so a second press during an animation reverses it.
     */
    private void OnKeyBack() {
        if (true == back) {
            Animation hideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 400);
            hideAnimation.setDuration(200);
            quit_bar.startAnimation(hideAnimation);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    quit_bar.setVisibility(View.GONE);
                }
            }, 200);
            back = !back;
        } else {
            Animation showAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 400, Animation.ABSOLUTE, 0);
            showAnimation.setDuration(400);
            quit_bar.startAnimation(showAnimation);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    quit_bar.setVisibility(View.VISIBLE);
                }
            }, 200);
            back = !back;
        }
    }


    /**
     * Returns without prompting if any bonded device has the exact name checked. Otherwise it
     * shows the earphone-scan prompt, unless that prompt is already open. Nothing happens when the
     * adapter is null.
     */
    @SuppressLint("MissingPermission")
    private void doDiscovery() {
        if (mBLEServiceOperate == null) {
            mBLEServiceOperate = BLEServiceOperate.getInstance(mContext);
        }
        if (mBLEServiceOperate == null) {
            return;
        }
        mBluetoothAdapter = mBLEServiceOperate.getBluetoothAdapter();
        if (null != mBluetoothAdapter) {
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
            if (bondedDevices.size() > 0) {
                for (BluetoothDevice device : bondedDevices) {
                    if("TalkBand X1".equals(device.getName())){
                        LogHome.i("已有TalkBand X1配对");
                        return;
                    }
                }
            }
            if(isScanEarphoneDialogShow==false){
                showIsScanEarphoneDialog();
                isScanEarphoneDialogShow = true;
            }
        }else{
            LogHome.i("doDiscovery  mBluetoothAdapter ="+ mBluetoothAdapter);
        }
    }

    /**
     * Guards against stacking the earphone prompt; either dialog button resets it.
     */
    private boolean isScanEarphoneDialogShow=false;
    /**
     * Builds a two-button dialog; Confirm opens the device scanner and Cancel only closes the
     * dialog.
     */
    private void showIsScanEarphoneDialog() {
        NoTitleDoubleDialog.Builder builder = new NoTitleDoubleDialog.Builder(this);
        String confirmText = StringUtil.getInstance().getStringResources(R.string.is_scan_bluetooth_earphone);
        builder.setPositiveButton(StringUtil.getInstance().getStringResources(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                isScanEarphoneDialogShow=false;

                LogHome.i("搜索到的设备");
                // 说明用户确定连接蓝牙耳机
                showSelectDevicesDialog();
            }
        });
        builder.setNegativeButton(StringUtil.getInstance().getStringResources(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LogHome.i("取消启动扫描配对蓝牙耳机界面");
                        isScanEarphoneDialogShow = false;
                    }
                });
        builder.create().show();
        builder.setMessage(confirmText);
    }

    /**
     * The scanner cannot be dismissed by back or an outside tap. The device picked there comes
     * back through onDeviceSelected, since this activity is passed as the listener.
     */
    private void showSelectDevicesDialog() {
        final FragmentManager fragmentManager = getFragmentManager();
        final ScannerFragment dialog = ScannerFragment.getInstance(this);
        dialog.setCancelable(false);
        dialog.show(fragmentManager, "scan_fragment");
    }

    /**
     * The RFCOMM connect blocks for seconds, so the work runs on a fresh thread. The returned flag
     * is not read here.
     */
    @Override
    public void onDeviceSelected(BluetoothDevice device) {
        // The socket connect blocks for seconds, so it runs off the UI thread.
        new Thread() {
            @Override
            public void run() {
                connectBt3_0(device);
            }
        }.start();
    }

    /**
     * Opens an RFCOMM socket to the MY_UUID service record and returns true only if connect()
     * succeeds. Whenever a socket was created, it is closed before returning, whether the connect
     * worked or threw.
     */
    @SuppressLint("MissingPermission")
    private boolean connectBt3_0(BluetoothDevice bluetoothDevice) {
        boolean flag = false;
        if (bluetoothDevice == null) {
            return flag;
        }
        BluetoothSocket _socket = null;
        try {
            _socket = bluetoothDevice.createRfcommSocketToServiceRecord(UUID
                    .fromString(MY_UUID));
            LogConnect.i( "_socket=" + _socket);
            if (_socket != null) {
                _socket.connect();
                LogConnect.i("连接成功！");
                flag = true;
            }
        } catch (IOException e) {
            LogConnect.i("连接失败1--e =" + e);
        }
        if (_socket != null) {
            try {
                _socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Reports phone and firmware info as the analytics event "deviceInfo". The country comes from
     * the SIM and falls back to "cn" when empty. Example: manufacturer "X", model "Y", release
     * "13", country "us", firmware "V1" give the combined value "X Y Android13(us)V1".
     */
    private void postVersionToUmeng() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = tm.getSimCountryIso();
        if(TextUtils.isEmpty(countryIso)){
            countryIso = "cn";
        }
        //手机系统版本
        String releaseVersion = Build.VERSION.RELEASE;
        //蓝牙版本
        String bleVersion = SPUtil.getInstance().getImgLocalVersion2();
        //手机型号
        String phoneModel = Build.MANUFACTURER + " " + Build.MODEL + " Android" + releaseVersion;
        String phoneModel_countryIso_bleVersion = Build.MANUFACTURER + " " + Build.MODEL + " Android" + releaseVersion + "(" + countryIso + ")" + bleVersion;
        LogUpDownload.d("getDeviceInfo", "phone_CountryIso_bleVersion=" + phoneModel_countryIso_bleVersion);

        Map<String, String> map = new HashMap<String, String>();
        map.put("CountryIso", countryIso);
        map.put("bleVersion", bleVersion);
        map.put("phone", phoneModel);
        map.put("phone_CountryIso_bleVersion", phoneModel_countryIso_bleVersion);
        MobclickAgent.onEvent(mContext, "deviceInfo", map);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }


    /**
     * Pushes the saved connection state, the battery level and the feature support to the
     * fragments. It is posted five seconds after a connect failure, and a later success broadcast
     * cancels it.
     */
    private Runnable connectStatusRunnable = new Runnable() {
        @Override
        public void run() {
            LogHome.i("将连接状态通知各个界面");
            if (null != mFragmentSmartPlay) {
                mFragmentSmartPlay.updateConnectStatus();
                mFragmentSmartPlay.updateBattery(SPUtil.getInstance().getBleBatteryValue());
                mFragmentSmartPlay.isSupportFunction();
            }
            if (null!=mFragmentHomePage) {
                mFragmentHomePage.updateConnectStatus();
            }
            mHandler.removeCallbacks(connectStatusRunnable);

        }
    };

    /**
     * Detects a stale connection: the saved flag says connected, GATT reports no link, and
     * CONNECTION_STATUS is not 1. It then reconnects to the saved address, but only for a bound
     * band with the service available.
     */
    private void checkConnectStatus(){
        if(SPUtil.getInstance().getBindDeviceStatus() == 1) {
            boolean ble_connect = SPUtil.getInstance().getBleConnectStatus();//蓝牙连接状态
            boolean isConnect = GattDeviveConnection.isConnect(mContext);//GATT连接状态
            LogConnect.i("主界面--判断是否是假连接--ble_connect =" + ble_connect + ",isConnect =" + isConnect+",CONNECTION_STATUS="+GlobalVariable.CONNECTION_STATUS);
            if (ble_connect&& !isConnect&&GlobalVariable.CONNECTION_STATUS!=1){
                String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
                if(!lastConnectDeviceAddress.equals("00:00:00:00:00:00") && BLEServiceOperate.getInstance(mContext).getBleService() != null) {
                    BLEServiceOperate.getInstance(mContext).getBleService().connect(lastConnectDeviceAddress,21);
                }
            }
        }
    }


    /**
     * Drops the saved fragment state, so a recreated activity does not bring back old fragment
     * instances. The list built in initViewPage then stays the only set the pager uses.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        LogHome.i("onSaveInstanceState  outState ="+ outState);
        if (outState != null) {
            outState.remove("android:support:fragments");
        }
    }
    /**
     * Runs 40 seconds after a pairing scan starts. It sets isPopupDialog, which blocks later
     * start-pairing broadcasts. It then sends the BT3 agreement command at once when
     * SYNC_CLICK_ENABLE is set, or queues it through SyncParameterUtils otherwise.
     */
    private Runnable queryBtPairingStatusRunnable =new Runnable() {
        @Override
        public void run() {
            LogConnect.i("20秒后，再次查询配对状态");
            GlobalVariable.isPopupDialog=true;
            if (GlobalVariable.SYNC_CLICK_ENABLE){
                WriteCommandToBLE.getInstance(mContext).sendBt3AgreementCommand();
            }else {
                SyncParameterUtils.getInstance(mContext).addCommandIndex(145);
            }
            mHandler.removeCallbacks(this);
        }
    };
    /**
     * Gets the adapter lazily. It treats the device as already paired when a bonded device's name
     * is contained in the saved BT3 name and its address equals the saved BT3 address. If no such
     * device exists, it restarts the 40-second query, removing any pending copy first so only one
     * is queued, and starts the scan that ACTION_FOUND matches against.
     */
    private void pairing63EDevices(){
        if (mBluetoothAdapter ==null){
            if (mBLEServiceOperate == null) {
                mBLEServiceOperate = BLEServiceOperate.getInstance(mContext);
            }
            if (mBLEServiceOperate == null) {
                return;
            }
            mBluetoothAdapter = mBLEServiceOperate.getBluetoothAdapter();
        }
        boolean alreadyPairing=false;
        if (null != mBluetoothAdapter) {
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
            if (bondedDevices.size() > 0) {
                for (BluetoothDevice device : bondedDevices) {
                    String deviceName = device.getName();
                    String deviceAddress = device.getAddress();
                    if(deviceName != null && deviceAddress != null){
                        String connectDeviceNameBt3 = SPUtil.getInstance().getConnectDeviceNameBt3();
                        String lastConnectDeviceAddressBt3 = SPUtil.getInstance().getLastConnectDeviceAddressBt3();
                        if (connectDeviceNameBt3.contains(deviceName) && lastConnectDeviceAddressBt3.equals(deviceAddress)) {// 获取到配对设备
                            alreadyPairing=true;
                            mBluetoothDeviceBt_3=device;
                            LogConnect.i("已经配对了，不需要再配对");
                            break;
                        }
                    }
                }
            }
        }
        if(!alreadyPairing){
            //扫描配对，40秒后再询问是否配对
            mHandler.removeCallbacks(queryBtPairingStatusRunnable);
            mHandler.postDelayed(queryBtPairingStatusRunnable,1000*40);
            ScanPairingBtUtil.getInstance(mContext).startScan();
        }
    }
}
