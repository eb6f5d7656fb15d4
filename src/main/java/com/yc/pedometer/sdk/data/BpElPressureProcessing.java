/*
 * Parses blood-pressure packets from a BLE device and turns them into listener callbacks, status
 * codes and follow-up commands, choosing the handler from the command byte frame[1]. dealwithElbp
 * is the single entry point. It cancels or re-arms the shared command timeout, collects real-time
 * middle values across packets, and rebuilds stored PPG and middle-value transfers into per-record
 * byte buffers while keeping a running XOR checksum. When the device sends its checksum, the
 * verdict goes to a main-looper Handler, which waits while the device is busy and then writes the
 * verdict back. The device's final 0xFD acknowledgment then triggers chunking, parsing and
 * delivery to BpElPressureListenerManager. All of this state sits in one lazily created instance,
 * so two transfers of the same kind cannot be reassembled at the same time.
 */
package com.yc.pedometer.sdk.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yc.pedometer.bpprotocol.el.bean.ElbpBleMiddleInfo;
import com.yc.pedometer.bpprotocol.el.bean.ElbpBlePpgInfo;
import com.yc.pedometer.bpprotocol.el.bean.ElbpMiddleDataInfo;
import com.yc.pedometer.bpprotocol.el.bean.ElbpPpgDataInfo;
import com.yc.pedometer.bpprotocol.el.bean.SinkModelBean;
import com.yc.pedometer.bpprotocol.el.net.ElBpHttpPostUtils;
import com.yc.pedometer.bpprotocol.el.net.NetBaseListener;
import com.yc.pedometer.bpprotocol.el.net.result.ActivationResult;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.log.LogBp;
import com.yc.pedometer.mood.MoodPressureFatigueInfo;
import com.yc.pedometer.sdk.WriteCommandToBLE;
import com.yc.pedometer.utils.CalendarUtil;
import com.yc.pedometer.utils.CommandTimeOut;
import com.yc.pedometer.utils.DeviceBusyLockUtils;
import com.yc.pedometer.utils.GBUtils;
import com.yc.pedometer.utils.SPUtil;
import com.yc.pedometer.utils.SyncParameterUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BpElPressureProcessing {

    /**
     * Created on the first getInstance call and reused afterwards, so the Context passed on that
     * first call is the one every later call uses.
     */
    private static BpElPressureProcessing instance;

    /**
     * Real-time middle-value packets of the current measurement. The list is replaced when serial
     * number 1 arrives and after every stop notification.
     */
    List<ElbpMiddleDataInfo> elbpMiddleDataInfos;

    /**
     * Completed stored-PPG records of the transfer in progress. The record still being filled
     * lives in blePpgDataByte and blePpgStartDate until the serial number changes or the transfer
     * ends.
     */
    List<ElbpBlePpgInfo> elbpBlePpgInfos;

    /**
     * Completed stored middle-value records, filled in the same way as elbpBlePpgInfos, from
     * bleMiddleDataByte and bleMiddleStartDate.
     */
    List<ElbpBleMiddleInfo> elbpBleMiddleInfos;

    /**
     * Any Context passed after the first call is ignored, because the existing instance is
     * returned unchanged.
     */
    public static BpElPressureProcessing getInstance(Context context) {
        if (instance == null)
            instance = new BpElPressureProcessing(context);
        return instance;
    }

    private Context mContext;

    /**
     * Shared timeout helper. Most replies cancel the pending timeout, and stored-data packets
     * re-arm it with 175 or 174 so that a long transfer keeps it alive.
     */
    private CommandTimeOut mCommandTimeOut;

    private BpElPressureProcessing(Context context) {
        this.mContext = context;
        this.mCommandTimeOut = CommandTimeOut.getInstance();
        elbpMiddleDataInfos = new ArrayList<>();
        elbpBlePpgInfos = new ArrayList<>();
        elbpBleMiddleInfos = new ArrayList<>();
    }

    /**
     * Builds a yyyyMMdd string from bytes 2 to 5. The year takes two bytes, high byte first, and
     * is not padded, while month and day are padded to two digits, so month 3 and day 5 become
     * "03" and "05".
     */
    public String getCalendar(byte[] frame) {
        int day = frame[5] & 0xFF;
        int month = frame[4] & 0xFF;
        // The shift-and-mask keeps only the high byte's 8 bits, so a negative Java byte does not
        // spread ones into the upper bits.
        int year = (frame[2] << 8 & 0xFF00) | (frame[3] & 0xFF);
        String sD = String.valueOf(day);
        String sM = String.valueOf(month);
        if (day < 10)
            sD = "0" + day;
        if (month < 10)
            sM = "0" + month;
        return year + sM + sD;
    }

    /**
     * Hour byte read unsigned, so 0x80 and above give 128 to 255 rather than negative values.
     */
    public int getHour(byte[] frame) {
        int hour = frame[6] & 0xFF;
        return hour;
    }


    /**
     * 获取指定日期的前一天
     *
     * @param date 传进来的时间
     * @return 返回时间
     */
    private String getSpecifiedDayBefore(String date) {
        Calendar c = Calendar.getInstance();
        // Set to the current time first, so a string that fails to parse falls back to today,
        // after the stack trace is printed.
        Date now = new Date();
        try {
            now = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(now);
        int day = c.get(Calendar.DATE);
        // Calendar is lenient by default, so setting DATE to 0 on the 1st of a month rolls back to
        // the last day of the previous month.
        c.set(Calendar.DATE, day - 1);

        String dayBefore = new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
        return dayBefore;
    }


    //处理血压指令
    public void dealwithElbp(String dataHexString, byte[] frame) {

        // frame[1] read unsigned selects the command. Values such as 238 and 170 can only match
        // because of the & 0xFF.
        switch (frame[1] & 0xFF) {
            case 17: //请求采集数据
                // A packet longer than 5 bytes is a middle-value packet. A shorter one is a start
                // notification, which reads frame[2], so it needs at least 3 bytes.
                if (frame.length > 5) {
                    int dataState = frame[2] & 0xFF; // 0x00 数据无效  0x01 数据有效
                    int serialNum = frame[3] & 0xFF; //采集数据序列
                    LogBp.i("Elbp 中间值数据 serialNum =" + serialNum + ",dataState =" + dataState);
                    if (serialNum == 1) {
                        // Serial number 1 starts a new measurement, so the earlier packets are
                        // dropped rather than mixed into it.
                        elbpMiddleDataInfos = new ArrayList<>();
                    }
                    // The payload starts after the 4-byte header (sync, command, state, serial). A
                    // 36-byte frame therefore gives 32 bytes, which parse into 8 floats.
                    byte[] middleData = new byte[frame.length - 4];
                    System.arraycopy(frame, 4, middleData, 0, middleData.length);

                    List<Double> oneModelMiddle = middleDataParsing(middleData);
                    ElbpMiddleDataInfo middleDataInfo = new ElbpMiddleDataInfo(serialNum, dataState, oneModelMiddle, middleData);
                    elbpMiddleDataInfos.add(middleDataInfo);
                } else {
                    int startType = frame[2] & 0xFF; //请求开始采集数据
                    LogBp.i("Elbp 开始测试 startType =" + startType);
                    // Records the time the device reported that measurement started.
                    appStartDate = CalendarUtil.getCalendarAndTime2();
                    // Only startType 0 cancels the pending timeout. Both values report a status
                    // code (4 or 5) that turns off BP_CLICK_ENABLE.
                    if (startType == 0x00){
                        mCommandTimeOut.cancelCommandTimeOut();
                        onElbpStatusResult(true, 4);
                    }else if (startType == 0x01){
                        onElbpStatusResult(true, 5);
                    }
                }
                break;
            case 0: //请求停止采集数据
                mCommandTimeOut.cancelCommandTimeOut();
                int stopType = frame[2] & 0xFF; //停止类型
                LogBp.i("Elbp 停止测试 stopType =" + stopType);
                if (stopType == 0x00){
                    // Only a normal stop (type 0) hands the collected middle values to the
                    // listener, before status 6 re-enables the button.
                    BpElPressureListenerManager.getInstance().onElbpMiddleRealTime(elbpMiddleDataInfos);
                    onElbpStatusResult(true, 6);
                }else if (stopType == 0x01){
                    onElbpStatusResult(true, 8);
                }else if (stopType == 0x02){
                    onElbpStatusResult(true, 9);
                }else if (stopType == 0x03){
                    onElbpStatusResult(true, 10);
                }else if (stopType == 0xFD){
                    onElbpStatusResult(true, 7);
                }

                // Reset after every stop type, including unrecognised ones, so the next
                // measurement begins empty.
                elbpMiddleDataInfos = new ArrayList<>();
                break;
            case 1: { //APP接收手环采集的血压数据
                if (frame.length < 5) {
                    break;
                }
                // 16-bit serial number, high byte first: bytes 0x01 and 0x02 give 258.
                int serialNum = (frame[2] << 8 & 0xFF00) | (frame[3] & 0xFF);
                int dataLength = frame[4] & 0xFF;
                LogBp.i("Elbp 实时PPG数据 serialNum =" + serialNum + ",curDataLength =" + dataLength);
                // PPG samples begin at byte 5. With a 5-byte frame the payload is empty and
                // ppgDataParsing returns an empty list.
                byte[] ppgData = new byte[frame.length - 5];
                System.arraycopy(frame, 5, ppgData, 0, ppgData.length);

                List<Integer> ppgDataList = ppgDataParsing(ppgData);
                ElbpPpgDataInfo ppgDataInfo = new ElbpPpgDataInfo(serialNum, dataLength, ppgDataList, ppgData);
                BpElPressureListenerManager.getInstance().onElbpPpgRealTime(ppgDataInfo);
                break;
            }
            case 14: //激活码回调 / 获取申请码
                mCommandTimeOut.cancelCommandTimeOut();
                // A 5-byte frame is the device's reply to the activation code. Any other length is
                // a request-code reply, which is handled below.
                if (frame.length == 5){
                    if ("550E5811FD".equals(dataHexString)){ //激活成功
                        LogBp.i("发送激活码到Ble的回调,算法激活成功");
                        ElBpHttpPostUtils.getInstance(mContext).activationFeedback(null);
                    }else {
                        LogBp.i("发送激活码到Ble的回调,算法激活失败返回");
                    }
                    // The sync sequence moves to its next command whether activation succeeded or
                    // failed.
                    SyncParameterUtils.getInstance(mContext).writeNextCommand();
                }else {
                    if ((frame[2] & 0xFF) == 0x40){
                        // substring(6) skips the hex of the first three bytes, so only the
                        // request-code characters are turned from ASCII hex into text.
                        String aRequest = GBUtils.getInstance().AsciiStringToString(dataHexString.substring(6));
                        LogBp.i("已获取到申请码"+aRequest);
                        // The request code goes to the HTTP service. The activation code it
                        // returns is stored as ASCII hex and then written to the device.
                        ElBpHttpPostUtils.getInstance(mContext).activationIo(aRequest, new NetBaseListener<ActivationResult>() {
                            @Override
                            public void success(ActivationResult result) {
                                // If the result status is false or the data is null, nothing is
                                // stored or sent, and no callback reports it.
                                if(result.isStatus() && result.getData() != null){
                                    String mActivationCode = result.getData().getActivation_code();
                                    String hexString = GBUtils.StringToAsciiString(mActivationCode);
                                    SPUtil.getInstance().setMoodActivationCodeSp(hexString);
                                    LogBp.i("恒爱接口 2.2.1 activation_code = " + mActivationCode );
                                    // The code is saved even when disconnected, but it is only
                                    // written when the BLE connection is up. The write is direct
                                    // during a manual sync and goes through the sync command
                                    // sequence otherwise.
                                    if (SPUtil.getInstance().getBleConnectStatus()) {
                                        if(GlobalVariable.SYNC_CLICK_ENABLE){
                                            WriteCommandToBLE.getInstance(mContext).setBpActivationCode(GBUtils.getInstance().hexStringToBytes(SPUtil.getInstance().getMoodActivationCodeSp()));
                                        }else {
                                            SyncParameterUtils.getInstance(mContext).addCommandIndex(178);
                                            SyncParameterUtils.getInstance(mContext).writeNextCommand();
                                        }
                                    }
                                }
                            }
                        });
                    }else {
                        LogBp.i("获取到申请码失败");
                    }
                }
                break;
            case 13: //查询是否激活成功
                int state = (frame[2] & 0xFF);
                // 0x11 means already activated; 0xFF means a request code is needed. Any other
                // state leaves the timeout pending.
                if (state == 0x11){//已激活算法
                    mCommandTimeOut.cancelCommandTimeOut();
                    LogBp.i("不需要激活算法");
                    // In a manual sync, SYNC_CLICK_ENABLE is true and the sequence is not advanced
                    // here.
                    if(!GlobalVariable.SYNC_CLICK_ENABLE) SyncParameterUtils.getInstance(mContext).writeNextCommand();
                }else if (state == 0xFF){//未激活算法
                    LogBp.i("未激活算法,需要APP发送请求获取手环申请码");
                    mCommandTimeOut.cancelCommandTimeOut();
                    if(GlobalVariable.SYNC_CLICK_ENABLE){
                        WriteCommandToBLE.getInstance(mContext).queryBpRequestCode();
                    }else {
                        SyncParameterUtils.getInstance(mContext).addCommandIndex(177);
                        SyncParameterUtils.getInstance(mContext).writeNextCommand();
                    }
                }
                break;
            case 238: //调试模式开关
                mCommandTimeOut.cancelCommandTimeOut();
                int debug_state = frame[2] & 0xFF;
                if (debug_state == 0x11) {// 调试模式
                    LogBp.i("Elbp 打开调试模式（ble不断返回ppg和中间值");
                    onElbpStatusResult(true, 11);
                } else if (debug_state == 0x00) {//普通模式
                    LogBp.i("Elbp 关闭调试模式");
                    onElbpStatusResult(true, 12);
                }
                break;
            case 170: //查询是否正在采样
                mCommandTimeOut.cancelCommandTimeOut();
                int status = frame[2] & 0xFF; //返回血压正在采样标志
                if (status == 0x11) {
                    LogBp.i("Elbp 当前正在采样");
                    onElbpStatusResult(true, 1);
                } else if (status == 0x00) {
                    LogBp.i("Elbp 当前没有在采样");
                    onElbpStatusResult(true, 2);
                }
                break;
            case 4:
                mCommandTimeOut.cancelCommandTimeOut();
                onElbpStatusResult(true, 13);
                break;
            case 5:
                mCommandTimeOut.cancelCommandTimeOut();
                onElbpStatusResult(true, 14);
                break;
            case 2: //APP确认请求获取PPG数据
                mCommandTimeOut.cancelCommandTimeOut();
                // Three frame shapes share this command. Frames longer than 4 bytes carry data, a
                // 4-byte frame carries the device's checksum, and a 3-byte frame acknowledges the
                // app's verdict.
                if (frame.length == 4) { // 设备通知校验结果
                    if ((frame[2] & 0xFF) == 0xFD) {
                        byte blePpgCrc = frame[3];

                        // appPpgCrc holds sign-extended byte XORs, so it matches the byte frame[3]
                        // after the same sign extension.
                        boolean ppgCrcResult = blePpgCrc == appPpgCrc;
                        LogBp.i("Elbp ble储存的PPG数据  ppgCrcResult=" + ppgCrcResult + ",appPpgCrc =" + appPpgCrc + ",blePpgCrc =" + blePpgCrc);
                        if (ppgCrcResult) {
                            LogBp.i("Elbp PPG数据 APP校验通过,准备通知设备端");
                        } else {
                            LogBp.i("Elbp PPG数据 APP不校验通过,准备通知设备端");
                        }
                        // The verdict is queued through mHandler rather than written here, so it
                        // waits until the device is no longer busy.
                        sendMessageDelayedForPush(ppgCrcResult ? ELBP_PPG_DATA_CRC_OK : ELBP_PPG_DATA_CRC_FAIL);
                        BpElPressureListenerManager.getInstance().onElbpPpgDataSyncing();

                        // Resetting these lets the next transfer start with a fresh first packet
                        // and a zero checksum.
                        lastPpgDataNum = -1;
                        appPpgCrc = 0x00;
                    }
                } else if (frame.length == 3) {
                    if ((frame[2] & 0xFF) == 0xFD) {
                        LogBp.i("Elbp PPG数据 APP校验通过,通知设备完成");
                        LogBp.i("Elbp PPG数据 APP校验通过,通知设备完成 blePpgDataByte = "+blePpgDataByte.length);
                        // The record still being filled was never added when the serial number
                        // changed, so it is added here before the list is parsed and replaced.
                        elbpBlePpgInfos.add(new ElbpBlePpgInfo(blePpgStartDate, blePpgDataByte));
                        doElbpBlePpgData(elbpBlePpgInfos);
                        elbpBlePpgInfos = new ArrayList<>();
                    } else if ((frame[2] & 0xFF) == 0xFF) {
                        LogBp.i("Elbp PPG数据 APP不校验通过,通知设备完成");
                        BpElPressureListenerManager.getInstance().onElbpPpgDataSyncFail();
                    }
                } else if (frame.length > 4) { //for循环儿处理 CRC校验和
                    // Each data packet restarts the timeout, so the timeout only fires when
                    // packets stop arriving.
                    mCommandTimeOut.setCommandTimeOut(175);
                    BpElPressureListenerManager.getInstance().onElbpPpgDataSyncing();


                    int total_num = frame[2] & 0xFF; // 数据总包数
                    int serialNum = frame[3] & 0xFF;

                    LogBp.i("Elbp ble储存的PPG数据 serialNum =" + serialNum + ",totalCount =" + total_num);
                    // A frame shorter than 10 bytes cannot hold the 6 date bytes, so it is
                    // accepted only as a continuation of the current serial number. Otherwise it
                    // is dropped before it reaches the checksum.
                    if (frame.length < 10 && lastPpgDataNum != serialNum) {
                        break;
                    }
                    // XORs every byte from index 2 onward, header bytes included, into the
                    // checksum that runs across the whole transfer.
                    for (int i = 2; i < frame.length; i++) { //第二个开始
                        appPpgCrc ^= frame[i];
                    }
                    // First packet of a transfer: it opens a record and clears the list of
                    // completed records.
                    if (lastPpgDataNum == -1) { //初始化数据
                        lastPpgDataNum = serialNum;
                        elbpBlePpgInfos = new ArrayList<>();

                        // Date bytes sit at 4 to 9 (year high, year low, month, day, hour,
                        // minute), and the payload starts at byte 10.
                        blePpgStartDate = getBleStartDate(2 + 2, frame);

                        byte[] ppgData = new byte[frame.length - 10];
                        System.arraycopy(frame, 10, ppgData, 0, ppgData.length);
                        blePpgDataByte = ppgData;
                    } else if (lastPpgDataNum != serialNum) {
                        lastPpgDataNum = serialNum;
                        LogBp.i("Elbp PPG数据 下一个数据 blePpgDataByte = "+blePpgDataByte.length);
                        elbpBlePpgInfos.add(new ElbpBlePpgInfo(blePpgStartDate, blePpgDataByte));

                        blePpgStartDate = getBleStartDate(2 + 2, frame);
                        byte[] ppgData = new byte[frame.length - 10];
                        System.arraycopy(frame, 10, ppgData, 0, ppgData.length);
                        blePpgDataByte = ppgData;
                    } else { //拼接之前的数据
                        // Continuation packets carry no date, so everything after the 4-byte
                        // header is appended to the open record.
                        byte[] ppgData = new byte[frame.length - 2 - 2];
                        System.arraycopy(frame, 2 + 2, ppgData, 0, ppgData.length);
                        blePpgDataByte = copyTwoArrays(blePpgDataByte, ppgData);
                    }
                }
                break;
            case 7: // 算法下发校正模型
                mCommandTimeOut.cancelCommandTimeOut();
                int cmdResult = frame[2] & 0xFF;
                // 0xFA acknowledges calibration segment n, and the next segment, n+1, is sent at
                // once.
                if (cmdResult == 0xFA) {
                    int reviseModelSerialNum = frame[3] & 0xFF;
                    LogBp.i("APP下发血压标定模型 ble返回序号 =" + reviseModelSerialNum);
                    WriteCommandToBLE.getInstance(mContext).sendElbsCalibrationModelDataSegments(reviseModelSerialNum+1);
                } else if (cmdResult == 0xFD) { // 算法下发校正模型 crc校验
                    // 0xFD carries the device's checksum of the whole model. Only a match marks
                    // the stored model as sent, and both outcomes report status 19.
                    int reviseModelCrc = WriteCommandToBLE.getInstance(mContext).getElbsCalibrationModelCrc();
                    if (reviseModelCrc == (frame[3] & 0xFF)) {
                        LogBp.i("APP下发血压标定模型 完成,校验成功 ");
                        SinkModelBean sinkModelBean = SPUtil.getInstance().getElSinkModel();
                        sinkModelBean.setHasSend(true);
                        SPUtil.getInstance().setElSinkModel(sinkModelBean);
                        onElbpStatusResult(true, 19);
                    } else {
                        LogBp.i("APP下发血压标定模型 完成,校验失败 ");
                        onElbpStatusResult(false, 19);
                    }
                }
                break;
            case 3:
                //APP确认请求血压中间值数据
                mCommandTimeOut.cancelCommandTimeOut();
                // Same three frame shapes and reassembly as command 2, applied to the middle-value
                // buffers and fields.
                if (frame.length == 4) { // 设备通知校验结果
                    if ((frame[2] & 0xFF) == 0xFD) {
                        byte bleMiddleCrc = frame[3];

                        boolean middleCrcResult = bleMiddleCrc == appMiddleCrc;
                        LogBp.i("Elbp ble储存的中间值数据  middleCrcResult=" + middleCrcResult + ",appMiddleCrc =" + appMiddleCrc + ",bleMiddleCrc =" + bleMiddleCrc);
                        if (middleCrcResult) {
                            LogBp.i("Elbp 中间值APP校验通过,准备通知设备端");
                        } else {
                            LogBp.i("Elbp 中间值APP不校验通过,准备通知设备端");
                        }
                        sendMessageDelayedForPush(middleCrcResult ? ELBP_MIDDLE_DATA_CRC_OK : ELBP_MIDDLE_DATA_CRC_FAIL);
                        BpElPressureListenerManager.getInstance().onElbpMiddleDataSyncing();

                        lastMiddleDataNum = -1;
                        appMiddleCrc = 0x00;
                    }
                } else if (frame.length == 3) {
                    if ((frame[2] & 0xFF) == 0xFD) {
                        LogBp.i("Elbp 中间值APP校验通过,通知设备完成");
                        elbpBleMiddleInfos.add(new ElbpBleMiddleInfo(bleMiddleStartDate, bleMiddleDataByte));
                        doElbpBleMiddleData(elbpBleMiddleInfos);
                        elbpBleMiddleInfos = new ArrayList<>();
                    } else if ((frame[2] & 0xFF) == 0xFF) {
                        LogBp.i("Elbp 中间值 APP校验不通过,通知设备完成");
                        BpElPressureListenerManager.getInstance().onElbpMiddleDataSyncFail();
                    }
                } else if (frame.length > 4) { //for循环儿处理 CRC校验和
                    // Middle-value transfers re-arm the timeout with 174 instead of 175.
                    mCommandTimeOut.setCommandTimeOut(174);
                    BpElPressureListenerManager.getInstance().onElbpMiddleDataSyncing();

                    int total_num = frame[2] & 0xFF; // 数据总包数
                    int serialNum = frame[3] & 0xFF;

                    LogBp.i("Elbp ble储存的中间值数据 serialNum =" + serialNum + ",totalCount =" + total_num);
                    if (frame.length < 10 && lastMiddleDataNum != serialNum) {
                        break;
                    }
                    // XOR checksum over bytes 2..end. It stays a sign-extended byte, so it
                    // compares with the device byte frame[3].
                    for (int i = 2; i < frame.length; i++) {
                        appMiddleCrc ^= frame[i];
                    }
                    // Same first-packet, new-serial and continuation handling as the PPG branch,
                    // using lastMiddleDataNum and bleMiddleDataByte.
                    if (lastMiddleDataNum == -1) { //初始化数据
                        lastMiddleDataNum = serialNum;
                        elbpBleMiddleInfos = new ArrayList<>();

                        bleMiddleStartDate = getBleStartDate(2 + 2, frame);

                        byte[] middleData = new byte[frame.length - 10];
                        System.arraycopy(frame, 10, middleData, 0, middleData.length);
                        bleMiddleDataByte = middleData;
                    } else if (lastMiddleDataNum != serialNum) {
                        lastMiddleDataNum = serialNum;
                        elbpBleMiddleInfos.add(new ElbpBleMiddleInfo(bleMiddleStartDate, bleMiddleDataByte));

                        bleMiddleStartDate = getBleStartDate(2 + 2, frame);
                        byte[] middleData = new byte[frame.length - 10];
                        System.arraycopy(frame, 10, middleData, 0, middleData.length);
                        bleMiddleDataByte = middleData;
                    } else { //拼接之前的数据
                        byte[] middleData = new byte[frame.length - 2 - 2];
                        System.arraycopy(frame, 2 + 2, middleData, 0, middleData.length);
                        bleMiddleDataByte = copyTwoArrays(bleMiddleDataByte, middleData);
                    }
                }
                break;
        }
    }

    /**
     * The only message type mHandler handles. arg1 carries one of the four checksum-verdict codes
     * below.
     */
    private final int WRITE_PUSH_COMMAND_MSG = 0;
    private final int delayWriteTime = 20; //写指令间隔 20ms

    /**
     * Verdict codes that pass through Message.arg1. sendCommandForPush maps each code to a PPG or
     * middle-value write with true or false.
     */
    private final int ELBP_PPG_DATA_CRC_OK = 1;
    private final int ELBP_PPG_DATA_CRC_FAIL = 2;
    private final int ELBP_MIDDLE_DATA_CRC_OK = 3;
    private final int ELBP_MIDDLE_DATA_CRC_FAIL = 4;

    /**
     * Running XOR over data packets. Each one is reset to 0 once the matching device checksum
     * frame has been handled.
     */
    private int appPpgCrc = 0x00;
    private int appMiddleCrc = 0x00;

    /**
     * -1 means no stored-PPG transfer is in progress. Otherwise it holds the serial number of the
     * record being filled.
     */
    int lastPpgDataNum = -1;
    /**
     * Payload of the record being filled. Each continuation packet replaces it with a longer copy.
     */
    private byte[] blePpgDataByte = new byte[0];
    private String blePpgStartDate ;

    /**
     * Middle-value counterpart of lastPpgDataNum, with the same -1 meaning.
     */
    int lastMiddleDataNum = -1;
    private byte[] bleMiddleDataByte = new byte[0];
    private String bleMiddleStartDate ;

    /**
     * Posts at once to the main looper. Any delay comes only from the busy retry in mHandler.
     */
    private void sendMessageDelayedForPush(int number) {
        Message message = new Message();
        message.what = WRITE_PUSH_COMMAND_MSG;
        message.arg1 = number;
        mHandler.sendMessage(message);
    }

    /**
     * Runs on the main thread, so a verdict from a BLE callback thread is written from the main
     * looper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WRITE_PUSH_COMMAND_MSG:
                    // While the device is busy the same verdict is reposted every 20 ms, with no
                    // retry limit, until the busy flag clears.
                    boolean deviceBusy = DeviceBusyLockUtils.getInstance().getDeviceBusy();
                    if (deviceBusy) {
                        LogBp.i("设备忙，等20ms");
                        Message message = new Message();
                        message.what = WRITE_PUSH_COMMAND_MSG;
                        message.arg1 = msg.arg1;
                        mHandler.sendMessageDelayed(message, delayWriteTime);
                    } else {
                        int number = msg.arg1;
                        sendCommandForPush(number);
                    }
                    break;
            }
        }
    };

    /**
     * 通知发送校验结果
     *
     * @param number
     */
    private void sendCommandForPush(int number) {
        // Unknown codes are ignored, so only the four verdict constants lead to a write.
        switch (number) {
            case ELBP_PPG_DATA_CRC_OK:
                WriteCommandToBLE.getInstance(mContext).sendDeviceElbpPpgDataCrcResults(true);
                break;
            case ELBP_PPG_DATA_CRC_FAIL:
                WriteCommandToBLE.getInstance(mContext).sendDeviceElbpPpgDataCrcResults(false);
                break;
            case ELBP_MIDDLE_DATA_CRC_OK:
                WriteCommandToBLE.getInstance(mContext).sendDeviceElbpMiddleDataCrcResults(true);
                break;
            case ELBP_MIDDLE_DATA_CRC_FAIL:
                WriteCommandToBLE.getInstance(mContext).sendDeviceElbpMiddleDataCrcResults(false);
                break;
        }
    }

    /**
     * 2^24 = 16777216, the range of a 24-bit sample. Raw values of half of that or more are read
     * as negative two's-complement numbers.
     */
    double DATA_HANDLE = (Math.pow(2, 24));

    /**
     * Set from CalendarUtil when a start notification arrives.
     */
    private String appStartDate;

    /**
     * offset is the index of the year's high byte. The result is 12 digits, yyyyMMddHHmm, with
     * each field except the year zero-padded.
     */
    public String getBleStartDate(int offset, byte[] frame) {
        int year = (frame[offset] << 8 & 0xFF00) | (frame[offset + 1] & 0xFF);
        int month = frame[offset + 2] & 0xFF;
        int day = frame[offset + 3] & 0xFF;
        int hour = frame[offset + 4] & 0xFF;
        int minute = frame[offset + 5] & 0xFF;
        // Pads every field except the year to two digits: month 3, day 5, hour 9 and minute 7 give
        // "03", "05", "09" and "07" after the year.
        try {
            return String.format(Locale.US, "%1$04d%2$02d%3$02d%4$02d%5$02d", year, month, day, hour, minute);
        } catch (Exception e) {
            LogBp.i("getBleStartDate Exception =" + e);

            String sM = String.valueOf(month);
            String sD = String.valueOf(day);
            String sH = String.valueOf(hour);
            String sMin = String.valueOf(minute);
            if (month < 10)
                sM = "0" + month;
            if (day < 10)
                sD = "0" + day;
            if (hour < 10)
                sH = "0" + hour;
            if (minute < 10)
                sMin = "0" + minute;

            return "" + year + sM + sD + sH + sMin;
        }
    }


    //  48字节 mode buffer
    // 血压数据类型之一：传感器数据  //就是PPG模式
    private synchronized List<Integer> ppgDataParsing(byte[] sensorData) {
        // Reads big-endian 24-bit signed samples, 3 bytes each. A 48-byte buffer gives 16 values,
        // and leftover bytes after the last full triple are ignored.
        int packagePart = sensorData.length;

        // 数据处理
        List<Integer> data = new ArrayList<Integer>();
        for (int i = 0; i + 2 < packagePart; i += 3) {
            // Example: 0xFF, 0xFF, 0xFE give t = 16777214. That is at least 8388608, so t becomes
            // 16777214 - 16777216 = -2.
            int t = ((sensorData[i] & 0xFF) << 16L) + ((sensorData[i + 1] & 0xFF) << 8) + ((sensorData[i + 2] & 0xFF));

            if (t >= DATA_HANDLE / 2) {
                t = (int) (t - DATA_HANDLE);
            }

            data.add(t);
        }

        List<Integer> result = new ArrayList<>();

        // DATA_HANDLE is a non-final field, so it is set back to 2^24 before the second pass tests
        // against it.
        DATA_HANDLE = (Math.pow(2, 24));
        // 数据处理

        for (int i = 0; i < data.size(); i++) {
            // Values from the first pass already lie below 2^23, so this sign test copies each one
            // into result unchanged.
            int v = data.get(i);
            if (v >= DATA_HANDLE / 2) {
                v = (int) (v - DATA_HANDLE);
            }
            result.add(v);
        }
        return result;
    }

    //32字节8个浮点类型 8路AD
    // 血压数据类型之二：输入数据
    private List<Double> middleDataParsing(byte[] middleData) {
        // Reads up to 8 big-endian IEEE-754 floats, 4 bytes each, and widens them to double.
        List<Double> d = new ArrayList<Double>();//电压值
        // Stops early on short input. 10 bytes give 2 floats, because the third float would need
        // index 11.
        for (int i = 0; i < 8 && 4 * i + 3 < middleData.length; i++) {
            float fl = getFloat(middleData, 4 * i);
            d.add((double) fl);
        }
        return d;
    }
    private static byte[] copyTwoArrays(byte[] array1, byte[] array2) {
        // Each call copies the whole accumulated buffer, so appending n packets costs time that
        // grows with the total record size.
        byte[] destinationArray = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, destinationArray, 0, array1.length);
        System.arraycopy(array2, 0, destinationArray, array1.length, array2.length);
        return destinationArray;
    }
    public float getFloat(byte[] b, int index) {
        // Reinterprets the int's bits as a float: 0x3F, 0x80, 0x00, 0x00 give 0x3F800000, which is
        // 1.0f.
        return Float.intBitsToFloat(getInt(b, index));
    }
    public int getInt(byte[] bytes,int index) {//convert a big-endian byte[] to interger
        // Each byte is masked after shifting, so sign bits from a negative byte cannot leak into
        // the higher bytes.
        int high = (bytes[index + 0] << 24 & 0xFF000000) | (bytes[index + 1] << 16 & 0xFF0000) | (bytes[index + 2] << 8 & 0xFF00);
        return (bytes[index + 3] & 0xFF) | high;
    }


    private void onElbpStatusResult(boolean status, int type) {
        // Every status goes to the listener first. Start codes 4 and 5 disable BP_CLICK_ENABLE,
        // stop codes 6 to 10 enable it again, and other codes leave it unchanged.
        BpElPressureListenerManager.getInstance().onElbpStatus(status, type);
        if (type == 4 || type == 5) {
            GlobalVariable.BP_CLICK_ENABLE = false;
        }else if (type == 8 || type == 6
                || type == 7 || type == 9
                || type == 10) {
            GlobalVariable.BP_CLICK_ENABLE = true;
        }
    }

    /**
     * 处理BLE返回的血压ppg数据
     *
     * @param bleElbpPpgInfos
     */
    private void doElbpBlePpgData(List<ElbpBlePpgInfo> bleElbpPpgInfos) {
        // Splits each record's payload into 48-byte chunks, parses each chunk into 16 samples,
        // stores them on the record itself and then delivers all records together.
        int lengthPer = 48;
        List<ElbpBlePpgInfo> mList = new ArrayList<>();

        for (int i = 0; i < bleElbpPpgInfos.size(); i++) {
            ElbpBlePpgInfo elbpBlePpgInfo = bleElbpPpgInfos.get(i);

            byte[] ppgData = elbpBlePpgInfo.getPpgData();
            // Integer division drops any tail shorter than 48 bytes. A 100-byte record gives 2
            // chunks, and its last 4 bytes are not parsed.
            int length = ppgData.length / lengthPer;

            List<List<Integer>> mOutList = new ArrayList<>();
            for (int j = 0; j < length; j++) { //按照48个字节进行分割
                byte[] data = new byte[lengthPer];
                System.arraycopy(ppgData, j * lengthPer, data, 0, data.length);
                List<Integer> outList = ppgDataParsing(data);
                mOutList.add(outList);
            }
            elbpBlePpgInfo.setPpgDataList(mOutList);

            LogBp.i("doElbpBlePpgData getStartDate =" + elbpBlePpgInfo.getStartDate() + "，ppgData.length =" + ppgData.length
                    +  "," + elbpBlePpgInfo.getPpgDataList().size());
            mList.add(elbpBlePpgInfo);
        }
        // Called once per transfer, only after the device has acknowledged the app's passing
        // verdict.
        BpElPressureListenerManager.getInstance().onElbpPpgDataSyncSuccess(mList);
    }

    /**
     * 处理BLE返回的血压中间值数据
     *
     * @param elbpBleMiddleInfos
     */
    private void doElbpBleMiddleData(List<ElbpBleMiddleInfo> elbpBleMiddleInfos) {
        // Middle-value counterpart: 32-byte chunks, each parsed into 8 floats.
        int lengthPer = 32;
        List<ElbpBleMiddleInfo> mList = new ArrayList<>();

        for (int i = 0; i < elbpBleMiddleInfos.size(); i++) {
            ElbpBleMiddleInfo elbpBleMiddleInfo = elbpBleMiddleInfos.get(i);

            byte[] middleData = elbpBleMiddleInfo.getMiddleData();
            // A 70-byte record gives 2 chunks, and its last 6 bytes are not parsed.
            int length = middleData.length / lengthPer;

            List<List<Double>> mOutList = new ArrayList<>();
            for (int j = 0; j < length; j++) { //按照32个字节进行分割
                byte[] data = new byte[lengthPer];
                System.arraycopy(middleData, j * lengthPer, data, 0, data.length);
                List<Double> outList = middleDataParsing(data);
                mOutList.add(outList);
            }
            elbpBleMiddleInfo.setMiddleDataList(mOutList);

            LogBp.i("doElbpBleMiddleData getStartDate =" + elbpBleMiddleInfo.getStartDate() + "，middleData.length =" + middleData.length
                   +  "," + elbpBleMiddleInfo.getMiddleDataList().size());
            mList.add(elbpBleMiddleInfo);
        }
        BpElPressureListenerManager.getInstance().onElbpMiddleDataSyncSuccess(mList);
    }

    private List<MoodPressureFatigueInfo> moodInfoList = new ArrayList<>();
    private int moodCRCCount = 0;
    private int moodCRC = 0;
    private String moodTestMedian = "";
    private int moodTestMedianCount = 0;

    private String startDateMood = "";
    private String endDateMood = "";
    private String startDateCalendar = "";
    private int startDateMunite = 0;
}
