/*
 * Shows a month calendar in an AlertDialog that opens at the menstruation start date held by
 * SPUtil. onCreateDialog inflates the shared date layout, sets the start date on MonthDateView and
 * installs the date-click callback, and setOnlistener wires the arrow, today and cancel buttons. A
 * picked day whose distance from today is between 0 and 365 sets
 * GlobalVariable.isMenstruationChange and menstruationDayPageCount, sends
 * menstruation_calendar_action_gloryme and dismisses the dialog after 100 ms through mRunnable.
 * Nothing is saved in onSaveInstanceState.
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
import com.yc.pedometer.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class CalendarDialogMenstruation extends DialogFragment {

    private String TAG = "Menstruation";
    private MonthDateView monthDateView;
    private ImageView iv_left,iv_right;
    private Button tv_today;
    private Button cancel;
    private Context mContext;
    private AlertDialog.Builder builder;
    private TextView tv_date, tv_week;

    private Handler mHandler;

    public CalendarDialogMenstruation() {
        //系统重建 Fragment 时需要默认无参构造函数，不可删除。
        mHandler = new Handler();
    }

    /**
     * The dialog keeps only the context; the days shown come from SPUtil, not from the caller.
     */
    public CalendarDialogMenstruation(Context context) {
        mContext = context;
        mHandler = new Handler();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Re-created by the system: the host sends the broadcast.
        if (mContext == null) {
            mContext = getActivity();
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
        monthDateView.setDaysHasThingList(agoList);

        // Integer.valueOf throws NumberFormatException if a stored part is not a decimal integer,
        // so the stored start date must be numeric before the dialog is created.
        int currentYear = Integer.valueOf(SPUtil.getInstance().getMenstruationStartTimeYear());
        int currentMonth = Integer.valueOf(SPUtil.getInstance().getMenstruationStartTimeMonth());
        int currentDay = Integer.valueOf(SPUtil.getInstance().getMenstruationStartTimeDay());
        monthDateView.setInitDate(currentYear, currentMonth, currentDay);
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
                // Builds yyyyMMdd with month and day zero-padded, e.g. month 9 and day 30 become
                // "0930" after the four-digit year.
                String dateString = year + (month < 10 ? "0" + month : "" + month) + (day < 10 ? "0" + day : "" + day);
                // A year that is not four digits gives a length other than 8, and the click is
                // dropped.
                if (dateString.length() != 8){
                    return;
                }

                int dayDistance = CalendarUtil.getDayDistance(CalendarUtil.getCalendar(0), dateString);
                // Both ends are inclusive: a distance of 365 is accepted and 366 is ignored,
                // leaving the dialog open.
                if (dayDistance >= 0 && dayDistance <= 365) {
                    // The flag and counter are set before the broadcast so receivers see both.
                    GlobalVariable.isMenstruationChange = true;
                    GlobalVariable.menstruationDayPageCount = dayDistance;
                    mContext.sendBroadcast(new Intent("menstruation_calendar_action_gloryme"));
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
     * post does not call dismiss again.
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
                // Moves the view to today and sets the counter to offset 0.
                monthDateView.setTodayToView();
                GlobalVariable.menstruationDayPageCount = 0;
            }
        });
        this.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Replaces the context used for sendBroadcast; without it onCreateDialog uses the activity.
     */
    public void setContext(Context context){
        mContext = context;
    }
}
