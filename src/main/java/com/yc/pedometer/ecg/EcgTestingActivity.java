/*
 * Runs one ECG measurement screen for a connected band: it starts the test (by command or when
 * launched by the band), turns band status callbacks into handler messages, and shows a countdown,
 * a pulse animation, rotating tips and a live waveform. Status, samples, heart-rate values and
 * Bluetooth disconnect broadcasts are all posted to one Handler, so view updates happen on its
 * thread. Incoming hex samples are decoded into sampleBuffer, and a 100 ms runnable copies them
 * into the view nine at a time. A result, timeout or disconnect stops the timer, animation and
 * drawing, then shows a dialog that can lead to a help or report screen.
 */
package com.yc.pedometer.ecg;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yc.gloryfit.R;
import com.yc.pedometer.BaseActivity;
import com.yc.pedometer.bodyfat.view.BodyTestAnimationView;
import com.yc.pedometer.column.GetFunctionList;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.ecg.cs.CsEcgHelpActivity;
import com.yc.pedometer.ecg.cs.CsEcgReportActivity;
import com.yc.pedometer.log.LogEcg;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.sdk.WriteCommandToBLE;
import com.yc.pedometer.utils.SPUtil;
import com.yc.pedometer.utils.StringUtil;
import com.yc.pedometer.utils.SyncParameterUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * 心电 测试界面
 */
public class EcgTestingActivity extends BaseActivity implements View.OnClickListener, EcgTestStatusListener
{
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private TextView bodyTestTips;
    private String[] tipArray;//小贴士
    private Random mRandom;//随机数
    private final int ECG_TEST_UPDATE_TIP_MSG = 1;//测试界面小贴士
    private final int ECG_TEST_STATUS_MSG = 2;//心电测试状态 (开始/停止)
    private final int ECG_TEST_RESULTS_MSG = 3;//检测结果
    private final int ECG_TEST_TIME_OUT = 4;//检测超时
    private final int BLUETOOTH_DISCONNECT_MSG = 5;//蓝牙断开连接
    private final int ECG_TESTING_MSG = 6;//ECG 心电测试数据实时上报的
    private final int ECG_UPDATE_RATE_VALUE = 7;//实时更新心率值

    private final int ECG_TESTING_GET_OFF_MSG = 8;//心电测试试过程中,摘掉
    private final int ECG_TESTING_WEAR_MSG = 9;//心电测试试过程中,穿戴

    private ImageView back;
    private TextView body_help;
    private Button Body_Start;
    private BodyTestAnimationView mAnimationView;
    private int mPosition = 0;
    private TextView tv_count_down;
    /**
     * True from a start status until a stop, result, timeout or disconnect; while true, back and
     * the back button are refused, and only then do disconnect broadcasts count.
     */
    private boolean isEcgTesting = false;
    /**
     * Countdown length in seconds; both branches in initView set 60, so only the countdown's
     * visibility differs.
     */
    private int testDuration = 60;
    private EcgTesttingView ecg_view;
    /**
     * Every message is posted from callbacks, the receiver or the timer, so the view and state
     * changes below all run on this handler's thread.
     */
    private Handler mHandler = new Handler() {// 处理子线程发来的消息。
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ECG_TEST_UPDATE_TIP_MSG:
                    // Picks a random tip index; tipArray must be non-empty, since
                    // Random.nextInt(0) throws.
                    int nextInt = mRandom.nextInt(tipArray.length);
                    if (nextInt == mPosition) {
                        // The same tip was drawn again, so the pick is retried at once; the 8 s
                        // delay only starts once a different tip is shown in updateTestTip.
                        mHandler.sendEmptyMessage(ECG_TEST_UPDATE_TIP_MSG);
                    } else {
                        mPosition = nextInt;
                        updateTestTip(mPosition);
                    }
                    break;
                case ECG_TEST_STATUS_MSG:
                    // arg1 is 1 for start and 0 for stop; both branches end by replacing
                    // sampleBuffer, so samples never carry over from one run to the next.
                    if (msg.arg1 == 1) {//开始测试
                        LogEcg.i("EcgTestingActivity startPlay");
                        isEcgTesting = true;
                        onStartTimerTask();
                        mAnimationView.startPlay();
                        EcgUtil.getInstance().resetECGAlgoAnalysis();
                    } else {//停止测试
                        LogEcg.i("EcgTestingActivity stopPlay");
                        isEcgTesting = false;
                        onStopTimerTask();
                        mAnimationView.stopPlay();
                        stopDrawing();
                    }
                    // Replaces the buffer but leaves count as it was; stopDrawing in the stop
                    // branch resets count to 0.
                    sampleBuffer = new ArrayList<>();
                    break;
                // A finished test ends every running part first, so no tick or frame reaches the
                // views once the dialog is up.
                case ECG_TEST_RESULTS_MSG:
                    isEcgTesting = false;
                    stopDrawing();
                    onStopTimerTask();
                    mAnimationView.stopPlay();
                    String calendarTime = (String) msg.obj;
                    int result = msg.arg1;
                    LogEcg.i("EcgTestingActivity 测试结果出来了 result2 =" + result + ",calendarTime =" + calendarTime);
                    // arg1 holds 1 only when the band reported a valid result; dialog type 2 then
                    // carries calendarTime into the report screen, and any other value shows type
                    // 1 with no time.
                    if (result == 1) {//测试结果有效
                        showEcgTestDialog(2, calendarTime);
                    } else {//测试结果无效
                        showEcgTestDialog(1, "");
                    }
                    EcgUtil.getInstance().resetECGAlgoAnalysis();
                    break;
                // Sent by TimeCount.onFinish after about 63.5 s with no result; it ends the test
                // the same way as an invalid result.
                case ECG_TEST_TIME_OUT://超过60秒 超时
                    LogEcg.i("isTimeOut =" + isTimeOut);
                    isEcgTesting = false;
                    stopDrawing();
                    onStopTimerTask();
                    mAnimationView.stopPlay();
                    showEcgTestDialog(1, "");
                    EcgUtil.getInstance().resetECGAlgoAnalysis();
                    break;
                // Only posted while isEcgTesting is true; dialog type 0 has no extra action on
                // either button.
                case BLUETOOTH_DISCONNECT_MSG:
                    isEcgTesting = false;
                    stopDrawing();
                    onStopTimerTask();
                    mAnimationView.stopPlay();
                    showEcgTestDialog(0, "");
                    break;
                // No break here, so after drawing this case falls into the heart-rate case; arg1
                // there is 1 or 0, outside the 41 to 199 range, so the rate is left unchanged.
                case ECG_TESTING_MSG://ECG 心电测试数据实时上报的
                    String ecgHex = (String) msg.obj;
                    if (ecgHex!=null && ecgHex.length()>0){
                        updateEcgView(ecgHex);
                    }
                case ECG_UPDATE_RATE_VALUE://实时更新心率值
                    int heartRateValue = msg.arg1;
                    // Accepts only 41 to 199 bpm; for example 35 or 200 is dropped and the last
                    // shown value stays.
                    if(heartRateValue > 40 && heartRateValue <200){
                        ecg_view.setRateValue(heartRateValue);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    private EcgAlgoAnalysis mECGAlgoAnalysis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_testing);
        mContext = getApplicationContext();
        mRegisterReceiver();
        initView();
        BluetoothLeService bluetoothLeService = BLEServiceOperate.getInstance(mContext).getBleService();
        if(bluetoothLeService!=null){
            bluetoothLeService.setEcgTestStatusListener(this);
        }else {
            LogEcg.i("EcgTestingActivity mBluetoothLeService==null");
        }

        // When the band itself started the test, no start command is sent; the screen moves
        // straight into the testing state instead.
        boolean isStartFromBand = getIntent().getBooleanExtra("ecg_start_test_from_band_key", false);
        LogEcg.i("EcgTestingActivity onCreate isStartFromBand="+isStartFromBand);
        if(!isStartFromBand){
            testEcg();
        }else{
            sampleBuffer = new ArrayList<>();
            dataSource = new ArrayList<>();
            back.setVisibility(View.INVISIBLE);
            Body_Start.setVisibility(View.INVISIBLE);
            Message msg = new Message();
            msg.what = ECG_TEST_STATUS_MSG;
            // isStartFromBand is always true in this branch, so arg1 is 1 and the message runs the
            // start path.
            msg.arg1 = isStartFromBand?1:0;
            mHandler.sendMessage(msg);
        }
        // 实时心率
        mECGAlgoAnalysis = EcgUtil.getInstance().getmEcgRealTimeHrAnalysis();
        // The same callback is set on both the analysis object and the Bluetooth service, and each
        // delivers values through ECG_UPDATE_RATE_VALUE.
        if (mECGAlgoAnalysis != null)
            mECGAlgoAnalysis.setListener(mRTHrCallBack);
        else
            LogEcg.i("EcgTestingActivity mECGAlgoAnalysis==null");
        if(BLEServiceOperate.getInstance(mContext).getBleService()!=null)
            BLEServiceOperate.getInstance(mContext).getBleService().setEcgRealTimeRateListener(mRTHrCallBack);
    }

    /**
     * Must run before any message is handled, because the handler uses tipArray, the animation
     * view, ecg_view and sampleBuffer set here.
     */
    private void initView() {
        tipArray = StringUtil.getInstance().getStringArray(R.array.Ecg_Test_Tips_Array);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(StringUtil.getInstance().getStringResources(R.string.Body_Testing));

        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        body_help = findViewById(R.id.body_help);
        body_help.setOnClickListener(this);
        Body_Start = findViewById(R.id.Body_Start);
        Body_Start.setOnClickListener(this);
        bodyTestTips = findViewById(R.id.Body_Test_Tips);

        mAnimationView = findViewById(R.id.mAnimationView);
        mAnimationView.setCirclesPaintColor(getResources().getColor(R.color.ecg_normal));

        tv_count_down = findViewById(R.id.tv_count_down);
        if (GetFunctionList.isSupportFunction_8(4096)) {
            testDuration = 60;
            tv_count_down.setVisibility(View.GONE);
        }else {
            testDuration = 60;
            tv_count_down.setVisibility(View.VISIBLE);
        }
        tv_count_down.setText("" + testDuration);
        //生成要显示的小贴士
        mRandom = new Random();
        // The first tip is drawn directly; updateTestTip then schedules the rotation every 8 s.
        mPosition = mRandom.nextInt(tipArray.length);
        updateTestTip(mPosition);

        ecg_view = findViewById(R.id.ecg_view);
        sampleBuffer = new ArrayList<>();
        tv_count_down.setOnClickListener(this);

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                doFinish();
                break;
            case R.id.body_help://帮助
                if (GetFunctionList.isSupportFunction_8(4096)) {
                    startActivity(new Intent(mContext, CsEcgHelpActivity.class));
                } else {
                    startActivity(new Intent(mContext, EcgHelpActivity.class));
                }
                break;
            case R.id.Body_Start://开始
                testEcg();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        doFinish();
    }

    /**
     * Shared by the back button and the system back key, so a test in progress cannot be left
     * either way.
     */
    private void doFinish() {
        if (isEcgTesting) {//正在测试 点击回退无效
            Toast.makeText(mContext, StringUtil.getInstance().getStringResources(R.string.Ecg_Test_Unfinish_tip), Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    /**
     * Each call schedules the next rotation, so the tip loop keeps going until onDestroy removes
     * pending ECG_TEST_UPDATE_TIP_MSG messages.
     */
    private void updateTestTip(int positon) {
        bodyTestTips.setText(tipArray[positon]);
        mHandler.sendEmptyMessageDelayed(ECG_TEST_UPDATE_TIP_MSG, 8000);
    }

    /**
     * Removes the receiver, the countdown, pending tip messages and the drawing runnable, so
     * nothing posted earlier touches views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUnregisterReceiver();
        onStopTimerTask();
        if (mHandler != null) {
            mHandler.removeMessages(ECG_TEST_UPDATE_TIP_MSG);
            if (drawingRunnable != null)
                mHandler.removeCallbacks(drawingRunnable);
        }
    }

    @Override
    public void OnEcgTestStatusChange(boolean result, int status,String calendarTime) {
        LogEcg.i("EcgTestingActivity result = " + result + ",status =" + status);
        switch (status) {
            case 76:
                Message msgTestStatus = new Message();
                msgTestStatus.what = ECG_TEST_STATUS_MSG;
                msgTestStatus.arg1 = result ? 1 : 0;
                mHandler.sendMessage(msgTestStatus);
                break;
            case 77:
                Message msgTestResultStatus = new Message();
                msgTestResultStatus.what = ECG_TEST_RESULTS_MSG;
                msgTestResultStatus.obj = calendarTime;
                msgTestResultStatus.arg1 = result ? 1 : 0;
                mHandler.sendMessage(msgTestResultStatus);
                break;
            case 78://正在测试中,实时数据
                Message msgTestingStatus = new Message();
                msgTestingStatus.what = ECG_TESTING_MSG;
                msgTestingStatus.obj = calendarTime;
                msgTestingStatus.arg1 = result ? 1 : 0;
                mHandler.sendMessage(msgTestingStatus);
                break;
            case 79://心电测试试过程中,摘掉
                mHandler.sendEmptyMessage(ECG_TESTING_GET_OFF_MSG);
                break;
            case 80://正在测试中 穿戴状态
                mHandler.sendEmptyMessage(ECG_TESTING_WEAR_MSG);
                break;

            default:
                break;
        }
    }

    /**
     * Clears isTimeOut and creates a timer only when none exists, so a second start status does
     * not restart the countdown.
     */
    private void onStartTimerTask() {
        LogEcg.i( "启动定时器 mTimeCount=" + mTimeCount);
        isTimeOut = false;//还原超时状态
        if (mTimeCount == null) {
            // For a 60 s test this is 63,500 ms with 1,000 ms ticks; the extra 3.5 s lets the
            // shown count start at 60 and reach 0.
            mTimeCount = new TimeCount(testDuration * 1000 + 3500, 1000);
            mTimeCount.start();
        }
    }

    /**
     * Cancels and drops the timer so the next onStartTimerTask builds a fresh one; calling it with
     * no timer does nothing.
     */
    private void onStopTimerTask() {
        LogEcg.i( "退出定时器");
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount = null;
        }
    }

    private TimeCount mTimeCount;
    private boolean isTimeOut = false;//是否超时
    private final int mTimeOutSecond = 1 * 1000;//超时时间 默认 1s

    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            if (!EcgTestingActivity.this.isFinishing()) {
                // The cast applies before the division, which is exact for these small values.
                // Example: 63,400 ms gives 63, minus 1 is 62, clamped to 60; 1,400 ms gives 1,
                // minus 1 is 0.
                int second = (int) millisUntilFinished / 1000;
                second = second - 1;
                if (second < 0) second = 0;
                if (second > testDuration) second = testDuration;
                tv_count_down.setText("" + second);
            }
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // The timeout handler calls onStopTimerTask, which is what sets mTimeCount back to
            // null.
            isTimeOut = true;
            LogEcg.i("60秒钟过去，已超时");
            Message msg = new Message();
            msg.what = ECG_TEST_TIME_OUT;
            mHandler.sendMessage(msg);
            if (mTimeCount != null) {
                mTimeCount.cancel();
            }
        }
    }

    /**
     * type 0 means disconnected, 1 means no valid result and 2 means a valid result at
     * calendarTime; the buttons act only for types 1 and 2.
     */
    private void showEcgTestDialog(final int type,final String calendarTime) {
        if (isFinishing()) return;
        EcgTestDialog.Builder builder = new EcgTestDialog.Builder(this);
        builder.setConfirmButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirm on a failed test opens one of the two help screens, chosen by the same
                // feature check as the help button.
                if (type == 1) {
                    if (GetFunctionList.isSupportFunction_8(4096)) {
                        startActivity(new Intent(mContext, CsEcgHelpActivity.class));
                    } else {
                        startActivity(new Intent(mContext, EcgHelpActivity.class));
                    }
                } else if (type == 2) {
                    Intent intent = null;
                    if (GetFunctionList.isSupportFunction_8(4096)){
                        intent  = new Intent(EcgTestingActivity.this, CsEcgReportActivity.class);
                    }else{
                        intent  = new Intent(EcgTestingActivity.this, EcgReportActivity.class);
                    }
                    intent.putExtra("calendarTime", calendarTime);
                    intent.putExtra("from_test_activity", true);
                    startActivity(intent);
                    finish();
                }
            }
        });
        builder.setCancelButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel on a valid result first updates the stored record for calendarTime with
                // 1, then always opens EcgReportActivity, whatever the feature check says.
                if (type == 2) {
                    UTESQLOperate.getInstance(mContext).changeEcgPerson(calendarTime, 1);
                    Intent intent  = new Intent(EcgTestingActivity.this, EcgReportActivity.class);
                    intent.putExtra("calendarTime", calendarTime);
                    intent.putExtra("from_test_activity", true);
                    startActivity(intent);
                    finish();
                }
            }
        });

        builder.create().show();
        // Called after show(), so the message is set on a dialog that has already been created.
        builder.updateMessage(type);
        // After a failed or disconnected test the user must be able to leave or start again, so
        // the hidden buttons come back; a valid result leaves this screen from the dialog.
        if (type != 2) {
            back.setVisibility(View.VISIBLE);
            Body_Start.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 开始测试
     */
    private void testEcg() {
        // Only the stored connection flag is checked; when it says disconnected, a toast is shown
        // and nothing else changes.
        if(SPUtil.getInstance().getBleConnectStatus()){
            sampleBuffer = new ArrayList<>();
            dataSource = new ArrayList<>();
            // When direct sending is not enabled, the start is queued as command 57 in the sync
            // queue instead of being written now.
            if (GlobalVariable.SYNC_CLICK_ENABLE) WriteCommandToBLE.getInstance(mContext).startEcgTest();
            else SyncParameterUtils.getInstance(mContext).addCommandIndex(57);
            back.setVisibility(View.INVISIBLE);
            Body_Start.setVisibility(View.INVISIBLE);
        }else{
            Toast.makeText(mContext, StringUtil.getInstance().getStringResources(R.string.please_connect_bracelet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so a disconnect broadcast is seen for
     * the whole life of the screen.
     */
    private void mRegisterReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_gatt_connect_failure_gloryme");
        registerReceiver(mReceiver, intentFilter);
    }

    private void mUnregisterReceiver() {
        if (mReceiver != null) {
            this.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Decoded samples in arrival order; the drawing runnable reads it in blocks of nine by using
     * count.
     */
    private ArrayList<Double> sampleBuffer;
    /**
     * All samples handed to the view so far; it grows by nine per frame and is cleared by
     * stopDrawing and testEcg.
     */
    private ArrayList<Double> dataSource;

    /**
     * Appends the decoded samples and starts the drawing loop only if it is idle, so each packet
     * adds to the buffer without starting a second loop.
     */
    private void updateEcgView(String ecgHex) {
        sampleBuffer.addAll(EcgUtil.getInstance().dealEcgSamplingData(ecgHex));
        if (!isStart) {// 现在波形没有在画，开始绘制
            LogEcg.i(TAG, "开始第一次绘图");
            isStart = true;
            startDrawing();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogEcg.d(TAG, "action =" + action);
            if ("action_gatt_connect_failure_gloryme".equals(action)) {// gatt断开
                if (isEcgTesting) {
                    Message msg = new Message();
                    msg.what = BLUETOOTH_DISCONNECT_MSG;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * isStart is true while the drawing runnable is posted; count is how many nine-sample blocks
     * have been drawn.
     */
    private boolean isStart = false;// 开始
    private int count = 0;

    private void startDrawing() {
        mHandler.postDelayed(drawingRunnable, 100);
    }

    /**
     * sampleBuffer is kept here; only count, isStart and the drawn data are reset.
     */
    private void stopDrawing() {
        isStart = false;
        count = 0;
        if (drawingRunnable != null)
            mHandler.removeCallbacks(drawingRunnable);
        dataSource = new ArrayList<>();
    }

    /**
     * Draws one block of nine samples every 100 ms until it catches up with the buffer, then goes
     * idle until updateEcgView starts it again.
     */
    private Runnable drawingRunnable = new Runnable() {

        @Override
        public void run() {
            // Example: with 30 samples and count 0, block 0 to 9 is drawn and 30/9 gives 3 full
            // blocks; runs for count 1 and 2 draw up to index 27, then count is 3 and the loop
            // stops until 36 or more samples exist.
            if (sampleBuffer.size() >= (count + 1) * 9) {
                int size = sampleBuffer.size() / 9;
                dataSource.addAll(sampleBuffer.subList(count * 9, (count + 1) * 9));
                ecg_view.setData(dataSource);
                count++;
                // Stopping here lets a later packet restart the loop from the same count, so no
                // block is drawn twice.
                if (count < size) {
                    mHandler.postDelayed(this, 100);
                } else {
                    LogEcg.i(TAG,"数据太少 被绘完了 等待下一次");
                    isStart = false;
                }
            } else {
                LogEcg.i(TAG, "数据太少");
                isStart = false;
            }
        }
    };

    /**
     * 实时心率测试  回调
     */
    RTHrCallBack mRTHrCallBack = new RTHrCallBack() {
        @Override
        public void sendValue(int value) {
            // May run off the handler's thread, so the value goes through a message; range
            // checking is done in the handler.
            LogEcg.i(TAG,  "心电测试  心率值="+value);
            Message msg = new Message();
            msg.what = ECG_UPDATE_RATE_VALUE;
            msg.arg1 = value;
            mHandler.sendMessage(msg);
        }
    };
}
