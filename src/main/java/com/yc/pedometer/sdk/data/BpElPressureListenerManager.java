/*
 * Keeps a list of listeners and, for each callback method, calls that method on every listener in
 * registration order. The list is a CopyOnWriteArrayList, so a listener may register or unregister
 * listeners during a dispatch without breaking the loop; the change takes effect from the next
 * dispatch. A listener that throws stops delivery to the listeners after it for that call.
 */
package com.yc.pedometer.sdk.data;

import com.yc.pedometer.bpprotocol.el.bean.ElbpBleMiddleInfo;
import com.yc.pedometer.bpprotocol.el.bean.ElbpBlePpgInfo;
import com.yc.pedometer.bpprotocol.el.bean.ElbpMiddleDataInfo;
import com.yc.pedometer.bpprotocol.el.bean.ElbpPpgDataInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every EL blood-pressure callback of BpElPressureProcessing to all registered listeners.
 */
public class BpElPressureListenerManager {

    /**
     * Callbacks for the EL blood-pressure status, real-time middle and PPG data, and the start,
     * failure and result of each data sync.
     */
    public interface BpElPressureListener {
        void onElbpStatus(boolean status, int type);

        void onElbpMiddleRealTime(List<ElbpMiddleDataInfo> list);

        void onElbpPpgRealTime(ElbpPpgDataInfo info);

        void onElbpPpgDataSyncing();

        void onElbpPpgDataSyncFail();

        void onElbpPpgDataSyncSuccess(List<ElbpBlePpgInfo> list);

        void onElbpMiddleDataSyncing();

        void onElbpMiddleDataSyncFail();

        void onElbpMiddleDataSyncSuccess(List<ElbpBleMiddleInfo> list);
    }

    private static BpElPressureListenerManager instance;
    /**
     * Copy-on-write: each add or remove copies the array, while dispatch iterates a snapshot
     * without locking.
     */
    private final List<BpElPressureListener> listeners = new CopyOnWriteArrayList<>();

    public static BpElPressureListenerManager getInstance() {
        if (instance == null) {
            instance = new BpElPressureListenerManager();
        }
        return instance;
    }

    public void registerListener(BpElPressureListener listener) {
        // A listener that is already present, by equals, is not added again, so it is called once
        // per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(BpElPressureListener listener) {
        // Removing a listener that is not registered does nothing.
        listeners.remove(listener);
    }

    public void onElbpStatus(boolean status, int type) {
        for (BpElPressureListener l : listeners) l.onElbpStatus(status, type);
    }

    public void onElbpMiddleRealTime(List<ElbpMiddleDataInfo> list) {
        for (BpElPressureListener l : listeners) l.onElbpMiddleRealTime(list);
    }

    public void onElbpPpgRealTime(ElbpPpgDataInfo info) {
        for (BpElPressureListener l : listeners) l.onElbpPpgRealTime(info);
    }

    public void onElbpPpgDataSyncing() {
        for (BpElPressureListener l : listeners) l.onElbpPpgDataSyncing();
    }

    public void onElbpPpgDataSyncFail() {
        for (BpElPressureListener l : listeners) l.onElbpPpgDataSyncFail();
    }

    public void onElbpPpgDataSyncSuccess(List<ElbpBlePpgInfo> list) {
        // The same list object is passed to every listener, so any change one listener makes to it
        // is seen by the listeners after it.
        for (BpElPressureListener l : listeners) l.onElbpPpgDataSyncSuccess(list);
    }

    public void onElbpMiddleDataSyncing() {
        for (BpElPressureListener l : listeners) l.onElbpMiddleDataSyncing();
    }

    public void onElbpMiddleDataSyncFail() {
        for (BpElPressureListener l : listeners) l.onElbpMiddleDataSyncFail();
    }

    public void onElbpMiddleDataSyncSuccess(List<ElbpBleMiddleInfo> list) {
        for (BpElPressureListener l : listeners) l.onElbpMiddleDataSyncSuccess(list);
    }
}
