/*
 * A dialog fragment that offers to open the system Bluetooth settings. show(View) picks a host
 * activity and sets the static isDialogShowing flag, and onDismiss clears the flag again. The
 * positive button starts the settings screen, and the negative button only closes the dialog.
 */
package com.yc.pedometer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.yc.gloryfit.R;

/** Guides the user to pair the band's classic Bluetooth in the phone's settings. */
public class BtConnectGuideMainDialogFragment extends DialogFragment {
    /**
     * A process-wide flag for whether a guide is up. It is set just before showing, and cleared on
     * dismiss or when no usable host exists.
     */
    public static boolean isDialogShowing = false;
    private FragmentActivity mHost;

    /**
     * The framework needs this empty constructor to recreate the fragment. An instance made this
     * way finds its host through the anchor view.
     */
    public BtConnectGuideMainDialogFragment() {
    }

    public BtConnectGuideMainDialogFragment(Activity host) {
        if (host instanceof FragmentActivity) mHost = (FragmentActivity) host;
    }

    /** Shows the guide over the host that holds anchor. */
    public void show(View anchor) {
        // A host passed to the constructor takes priority. Otherwise the anchor's context is used,
        // but only if it is a FragmentActivity. A finishing host is skipped, so nothing is shown
        // on an activity that is going away.
        FragmentActivity host = mHost != null ? mHost
                : anchor.getContext() instanceof FragmentActivity ? (FragmentActivity) anchor.getContext() : null;
        if (host == null || host.isFinishing()) {
            isDialogShowing = false;
            return;
        }
        isDialogShowing = true;
        show(host.getSupportFragmentManager(), "bt_connect_guide");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.bt_connect_guide_title)
                .setMessage(R.string.bt_connect_guide_message)
                .setPositiveButton(R.string.go_to_settings, (dialog, which) ->
                        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The flag is cleared on every dismiss, whichever button or path closed the dialog.
        isDialogShowing = false;
    }
}
