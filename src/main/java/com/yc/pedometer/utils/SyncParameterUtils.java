package com.yc.pedometer.utils;

import android.content.Context;

import com.yc.pedometer.log.LogSync;
import com.yc.pedometer.sdk.WriteCommandToBLE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Commands asked for while a sync runs (GlobalVariable.SYNC_CLICK_ENABLE false), kept by their
 * index and written one by one through writeNextCommand.
 */
public class SyncParameterUtils {
    private static SyncParameterUtils instance;
    private final Context mContext;
    private final List<Integer> mCommandIndex = new ArrayList<>();
    private final Map<Integer, Boolean> mCommandFlag = new HashMap<>();

    private SyncParameterUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SyncParameterUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SyncParameterUtils(context);
        }
        return instance;
    }

    public synchronized void addCommandIndex(int index) {
        mCommandIndex.add(index);
    }

    /** flag is the argument the command is later written with (3: sendStepLenAndWeightToBLE(flag)). */
    public synchronized void addCommandIndex(int index, boolean flag) {
        mCommandFlag.put(index, flag);
        mCommandIndex.add(index);
    }

    /** The live queue; callers may append to it. */
    public List<Integer> getCommandIndex() {
        return mCommandIndex;
    }

    public synchronized void removeCommandAll() {
        mCommandIndex.clear();
        mCommandFlag.clear();
    }

    /** Writes the head of the queue; indexes no command stands for are dropped on the way. */
    public synchronized void writeNextCommand() {
        WriteCommandToBLE write = WriteCommandToBLE.getInstance(mContext);
        while (!mCommandIndex.isEmpty()) {
            int index = mCommandIndex.remove(0);
            LogSync.i("writeNextCommand index=" + index + ", left=" + mCommandIndex.size());
            switch (index) {
                case 3:
                    Boolean flag = mCommandFlag.remove(3);
                    write.sendStepLenAndWeightToBLE(flag == null || flag);
                    break;
                case 57:
                    write.startEcgTest();
                    break;
                case 105:
                    write.syncBpProtocol(0);
                    break;
                case 145:
                    write.sendBt3AgreementCommand();
                    break;
                case 177:
                    write.queryBpRequestCode();
                    break;
                case 178:
                    write.setBpActivationCode(GBUtils.getInstance().hexStringToBytes(SPUtil.getInstance().getMoodActivationCodeSp()));
                    break;
                default:
                    continue;
            }
            CommandTimeOut.getInstance().setCommandTimeOut(index);
            return;
        }
    }
}
