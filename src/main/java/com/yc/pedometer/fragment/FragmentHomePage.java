/*
 * The home tab, showing the band's link state and the day's steps, distance and calories.
 * getInstance gives one shared instance. onCreateView binds the views and fills them from SPUtil,
 * and later outside calls go through updateConnectStatus and updateSteps. Each update returns
 * early while its views are null, which is the case before the first onCreateView.
 */
package com.yc.pedometer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.yc.gloryfit.R;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.utils.SPUtil;
import com.yc.pedometer.utils.StringUtil;

import java.util.Locale;

/**
 * Tab 0: the band's connection state and today's steps, distance and calories. The instance
 * outlives its views, so every refresh is skipped while no view exists.
 */
public class FragmentHomePage extends Fragment {
    /**
     * Created lazily on the first getInstance call and then kept in this static field.
     */
    private static FragmentHomePage instance;
    private ImageView iv_connect_state;
    private TextView tv_connect_state, tv_steps, tv_distance, tv_calories;
    private LinearLayout ll_data;

    public static FragmentHomePage getInstance() {
        if (instance == null) {
            instance = new FragmentHomePage();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        iv_connect_state = view.findViewById(R.id.iv_home_connect_state);
        tv_connect_state = view.findViewById(R.id.tv_home_connect_state);
        tv_steps = view.findViewById(R.id.tv_home_steps);
        tv_distance = view.findViewById(R.id.tv_home_distance);
        tv_calories = view.findViewById(R.id.tv_home_calories);
        ll_data = view.findViewById(R.id.ll_home_data);
        SPUtil sp = SPUtil.getInstance();
        // Fills the new views right away from the saved values, so the tab is not blank until the
        // next outside update.
        updateSteps(sp.getYcPedSteps(), sp.getYcPedDistance(), sp.getYcPedCalories());
        updateConnectStatus();
        return view;
    }

    /** Shows not bound, connected, connecting or disconnected, and the data items while bound. */
    public void updateConnectStatus() {
        if (tv_connect_state == null) {
            return;
        }
        SPUtil sp = SPUtil.getInstance();
        int textId;
        // The order matters. A bind status other than 1 wins over any connection flag. Next comes
        // a live BLE connection, then GlobalVariable.CONNECTION_STATUS of 1 as connecting.
        // Anything else reads as disconnected.
        if (sp.getBindDeviceStatus() != 1) {
            textId = R.string.home_not_bound;
        } else if (sp.getBleConnectStatus()) {
            textId = R.string.home_connected;
        } else if (GlobalVariable.CONNECTION_STATUS == 1) {
            textId = R.string.YC_Dolen_connecting;
        } else {
            textId = R.string.disconnect;
        }
        tv_connect_state.setText(StringUtil.getInstance().getStringResources(textId));
        // Only the connected state gets the connected icon. Not bound, connecting and disconnected
        // all share the other icon.
        iv_connect_state.setImageResource(textId == R.string.home_connected ? R.drawable.home_icon_connection_band : R.drawable.home_icon_disconnection_band);
        setItemVisible();
    }

    public void updateSteps(int steps, float distance, float calories) {
        if (tv_steps == null) {
            return;
        }
        tv_steps.setText(String.valueOf(steps));
        // Shows two decimals using Locale.US. For example, 1.234 shows as 1.23, with a point in
        // every locale.
        tv_distance.setText(String.format(Locale.US, "%.2f", distance));
        // Calories are rounded to the nearest whole number, so 12.5 gives 13.
        tv_calories.setText(String.valueOf(Math.round(calories)));
    }

    public void setItemVisible() {
        if (ll_data == null) {
            return;
        }
        // Shows the data row only when the bind status is exactly 1.
        ll_data.setVisibility(SPUtil.getInstance().getBindDeviceStatus() == 1 ? View.VISIBLE : View.GONE);
    }
}
