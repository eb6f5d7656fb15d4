/*
 * Shows a month calendar in an AlertDialog for picking a day for the 24-hour rate page.
 * onCreateDialog inflates the shared date layout, gives MonthDateView its marked-day lists and
 * installs the date-click callback, and setOnlistener wires the arrow, today and cancel buttons.
 * Picking a day with a non-negative distance from today, or pressing today, stores that distance
 * in GlobalVariable.stepDayPageCount and sends the rate_24_hour_calendar_action_gloryme broadcast.
 * The dialog then dismisses itself after a short delay through mRunnable on mHandler. The list of
 * days with data is carried across recreation by onSaveInstanceState.
 */
package com.yc.pedometer.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.gloryfit.R;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.utils.CalendarUtil;

import java.util.ArrayList;
import java.util.List;

public class CalendarDialog24HourRate extends DialogFragment {

    private MonthDateView monthDateView;
    private ImageView iv_left,iv_right;
    private Button tv_today;
    private Button cancel;
    private Context mContext;
    private AlertDialog.Builder builder;
    private TextView tv_date, tv_week;

    private Handler mHandler;
    /**
     * Days handed to MonthDateView as having data; the constructor or the saved state replaces it
     * wholesale, so after a restore with no saved list it is null.
     */
    private List<String> dateList=new ArrayList<>();

    /**
     * Leaves mContext null and dateList empty; onCreateDialog later falls back to the activity for
     * the context.
     */
    public CalendarDialog24HourRate() {
        //系统重建 Fragment 时需要默认无参构造函数，不可删除。
        mHandler = new Handler();
    }

    public CalendarDialog24HourRate(Context context, List<String> list) {
        mContext = context;
        mHandler = new Handler();
        dateList = list;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Re-created by the system: the host sends the broadcasts, and the days come back from
        // onSaveInstanceState.
        if (mContext == null) {
            mContext = getActivity();
        }
        if (savedInstanceState != null) {
            dateList = savedInstanceState.getStringArrayList("dateList");
        }
        // Fixed day numbers passed unchanged to setDaysHasThingList, the same values in every
        // dialog of this package.
        List<Integer> agoList = new ArrayList<>();
        agoList.add(10);
        agoList.add(12);
        agoList.add(15);
        agoList.add(16);

        builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_date, null);

        this.iv_left = view.findViewById(R.id.iv_left);
        this.iv_right = view.findViewById(R.id.iv_right);
        this.monthDateView = view.findViewById(R.id.monthDateView);
        this.tv_date = view.findViewById(R.id.date_text);
        this.tv_week = view.findViewById(R.id.week_text);
        this.tv_today = view.findViewById(R.id.tv_today);
        this.cancel = view.findViewById(R.id.cancel);


        monthDateView.setTextView(tv_date, tv_week);
        monthDateView.setmCircleColor(getResources().getColor(R.color.blue));
        monthDateView.setDaysHasThingList(agoList);
        monthDateView.setDaysHasDataList(dateList);

        monthDateView.setDateClick(new MonthDateView.DateClick() {
            @Override
            public void onClickOnDate() {
                // Ignores the click while getmSelDay returns 0.
                if (monthDateView.getmSelDay() == 0){
                    return;
                }

                int year = monthDateView.getmSelYear();
                // getmSelMonth is zero-based, so 1 is added before formatting.
                int month = monthDateView.getmSelMonth() + 1;
                int day = monthDateView.getmSelDay();
                // Builds yyyyMMdd with month and day zero-padded, e.g. month 3 and day 7 become
                // "0307" after the four-digit year.
                String dateString = year + (month < 10 ? "0" + month : "" + month) + (day < 10 ? "0" + day : "" + day);
                // A year that is not four digits gives a length other than 8, and the click is
                // dropped.
                if (dateString.length() != 8){
                    return;
                }

                // Only a non-negative distance from today's calendar string is acted on; any other
                // pick leaves the dialog open with nothing sent.
                int dayDistance = CalendarUtil.getDayDistance(CalendarUtil.getCalendar(0), dateString);
                if (dayDistance >= 0) {
                    // The shared page counter is written before the broadcast, so receivers read
                    // the new offset.
                    GlobalVariable.stepDayPageCount = dayDistance;
                    mContext.sendBroadcast(new Intent("rate_24_hour_calendar_action_gloryme"));
                    mHandler.postDelayed(mRunnable, 100);
                }
            }
        });

        builder.setView(view);
        setOnlistener();
        return builder.create();
    }

    /**
     * Dismisses the dialog and then removes any still-queued post of itself, so a second pending
     * post, e.g. from a date click followed by today, does not call dismiss again.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
            mHandler.removeCallbacks(mRunnable);
        }
    };

    private void setOnlistener() {
        this.iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthDateView.onLeftClick();
            }
        });
        this.iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthDateView.onRightClick();
            }
        });
        this.tv_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthDateView.setTodayToView();
                // Today is offset 0; this path waits 200 ms before dismissing, against 100 ms for
                // a date click.
                GlobalVariable.stepDayPageCount = 0;
                mContext.sendBroadcast(new Intent("rate_24_hour_calendar_action_gloryme"));
                mHandler.postDelayed(mRunnable, 200);
            }
        });
        this.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dateList != null) {
            // putStringArrayList needs an ArrayList, so the list is copied; a null list is not
            // saved and is restored as null.
            outState.putStringArrayList("dateList", new ArrayList<>(dateList));
        }
    }

    /**
     * Replaces the context used for sendBroadcast; without it onCreateDialog uses the activity.
     */
    public void setContext(Context context){
        mContext = context;
    }

}
