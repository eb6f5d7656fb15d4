/*
 * A dialog that runs classic Bluetooth discovery while it is started and lists each device found.
 * onStart registers a receiver for found-device broadcasts and starts the scan, and onStop undoes
 * both. mDevices and the adapter are filled in the same order, so a list position maps straight to
 * a device. A tapped device goes to the host's listener.
 */
package com.yc.pedometer.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;


import com.yc.gloryfit.R;
import com.yc.pedometer.utils.ScanPairingBtUtil;

import java.util.ArrayList;

/**
 * Lists the classic Bluetooth devices that discovery finds while it is shown; the one tapped goes
 * to the host's OnDeviceSelectedListener.
 */
@SuppressLint("MissingPermission")
public class ScannerFragment extends DialogFragment {
    /**
     * Runs parallel to mAdapter's rows: index i here is row i in the list.
     */
    private final ArrayList<BluetoothDevice> mDevices = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private OnDeviceSelectedListener mListener;

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(BluetoothDevice device);
    }

    /**
     * The context argument is not used; each call returns a new fragment.
     */
    public static ScannerFragment getInstance(Context context) {
        return new ScannerFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host activity that implements the listener is notified. Otherwise a selection
        // just closes the dialog.
        if (context instanceof OnDeviceSelectedListener) mListener = (OnDeviceSelectedListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            BluetoothDevice device = mDevices.get(position);
            // Stops discovery and closes the dialog before handing the chosen device to the
            // listener.
            ScanPairingBtUtil.getInstance(getActivity()).stopScan();
            dismiss();
            if (mListener != null) mListener.onDeviceSelected(device);
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.scanner_title)
                .setView(list)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED. Older
        // versions have no flag argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else getActivity().registerReceiver(mReceiver, filter);
        ScanPairingBtUtil.getInstance(getActivity()).startScan();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration and scan start in onStart, so both are undone each time the
        // dialog stops.
        getActivity().unregisterReceiver(mReceiver);
        ScanPairingBtUtil.getInstance(getActivity()).stopScan();
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Discovery can report the same device more than once. BluetoothDevice equality is by
            // address, so each address is listed only once.
            if (device == null || mDevices.contains(device)) return;
            mDevices.add(device);
            String name = device.getName();
            // A device with no name shows only its address. Otherwise the row shows the name and
            // address on two lines.
            mAdapter.add(name == null ? device.getAddress() : name + "\n" + device.getAddress());
        }
    };
}
