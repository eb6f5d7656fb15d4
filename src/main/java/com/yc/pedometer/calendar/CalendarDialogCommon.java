/*
 * Shows a month calendar in an AlertDialog for one of six health pages, chosen by dialogType, with
 * a header and weekday row painted in BG_COLOR. onCreateDialog restores type, color and data days,
 * inflates the shared date layout and installs the date-click callback, and setOnlistener wires
 * the arrow, today and cancel buttons. A pick with a non-negative day distance from today, or the
 * today button, writes that distance or 0 into a GlobalVariable page counter and sends an action
 * broadcast picked by the type. The dialog then dismisses itself after a short delay through
 * mRunnable. Type and color can be set before showing through setDialogType and
 * setBackgroundColor.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yc.gloryfit.R;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.utils.CalendarUtil;

import java.util.ArrayList;
import java.util.List;

public class CalendarDialogCommon extends DialogFragment {

    /**
     * Values for dialogType; each selects one counter and one broadcast action in the click
     * handlers.
     */
    public static final int TYPE_STEP = 0;
    public static final int TYPE_SLEEP = 1;
    public static final int TYPE_RATE = 2;
    public static final int TYPE_BP = 3;
    public static final int TYPE_TEMPERATURE = 4;
    public static final int TYPE_OXYGEN = 5;

    private final String TAG = "CalendarDialogCommon";

    private MonthDateView monthDateView;
    private ImageView iv_left, iv_right;
    private Button tv_today;
    private Button cancel;
    private Context mContext;
    private AlertDialog.Builder builder;
    private RelativeLayout rl_bg;
    private TextView tv_date, tv_week;
    private WeekDayView mWeekDayView;

    private Handler mHandler;
    /**
     * Days handed to MonthDateView as having data; replaced wholesale by the constructor or the
     * saved state, so it may be null after a restore with no saved list.
     */
    private List<String> dateList = new ArrayList<>();

    /**
     * Read at click time, not at creation, so only TYPE_ values produce a broadcast.
     */
    private int dialogType = TYPE_STEP;
    /**
     * Opaque ARGB default background used when neither the three-argument constructor nor
     * setBackgroundColor supplies one.
     */
    private int BG_COLOR = 0xFF1FD36D;

    public CalendarDialogCommon() {
        //系统重建 Fragment 时需要默认无参构造函数，不可删除。
        mHandler = new Handler();
    }

    /**
     * The dialog type stays TYPE_STEP unless setDialogType is called.
     */
    public CalendarDialogCommon(Context context, List<String> list, int bg_color) {
        mContext = context;
        BG_COLOR = bg_color;
        mHandler = new Handler();
        dateList = list;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Re-created by the system: the host sends the broadcasts, and the type, color and days
        // come back from onSaveInstanceState.
        if (mContext == null) {
            mContext = getActivity();
        }
        if (savedInstanceState != null) {
            // Type and color are always written by onSaveInstanceState, so the restored values
            // match the ones in use before recreation.
            dialogType = savedInstanceState.getInt("dialogType");
            BG_COLOR = savedInstanceState.getInt("bgColor");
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

        this.rl_bg = view.findViewById(R.id.rl_bg);
        this.mWeekDayView = view.findViewById(R.id.mWeekDayView);

        // The color is applied only here, so calling setBackgroundColor after the dialog is
        // created does not repaint it.
        rl_bg.setBackgroundColor(BG_COLOR);
        mWeekDayView.setBackgroundColor(BG_COLOR);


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
                // Builds yyyyMMdd with month and day zero-padded, e.g. month 11 and day 5 become
                // "1105" after the four-digit year.
                String dateString = year + (month < 10 ? "0" + month : "" + month) + (day < 10 ? "0" + day : "" + day);
                // A year that is not four digits gives a length other than 8, and the click is
                // dropped.
                if (dateString.length() != 8){
                    return;
                }

                // Only a non-negative distance from today's calendar string is acted on; any other
                // pick leaves the dialog open with nothing sent.
                int dayDistance = CalendarUtil.getDayDistance(CalendarUtil.getCalendar(0), dateString);
                if (dayDistance >= 0){
                    // Each type writes its page counter before broadcasting, so receivers read the
                    // new offset; the counter and action pair must be changed together.
                    if (dialogType == TYPE_STEP) {
                        GlobalVariable.stepDayPageCount = dayDistance;
                        mContext.sendBroadcast(new Intent("step_calendar_action_gloryme"));
                    } else if (dialogType == TYPE_SLEEP) {
                        GlobalVariable.sleepDayPageCount = dayDistance;
                        mContext.sendBroadcast(new Intent("sleep_calendar_action_gloryme"));
                    } else if (dialogType == TYPE_RATE) {
                        GlobalVariable.rateDayPageCount = dayDistance;
                        mContext.sendBroadcast(new Intent("rate_calendar_action_gloryme"));
                    } else if (dialogType == TYPE_BP) {
                        GlobalVariable.bpDayPageCount = dayDistance;
                        mContext.sendBroadcast(new Intent("Bp_calendar_action_gloryme"));
                    } else if (dialogType == TYPE_TEMPERATURE) {
                        GlobalVariable.rateDayPageCount = dayDistance;
                        mContext.sendBroadcast(new Intent("temperature_calendar_action_gloryme"));
                    } else if (dialogType == TYPE_OXYGEN) {
                        GlobalVariable.rateDayPageCount = dayDistance;
                        mContext.sendBroadcast(new Intent("oxygen_calendar_action_gloryme"));
                    }
                    // Runs for any dialogType, so an unknown type still dismisses after 100 ms but
                    // sends nothing.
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
                // Today is offset 0, written into the same counter and broadcast as a date click
                // of the same type.
                monthDateView.setTodayToView();
                if (dialogType == TYPE_STEP) {
                    GlobalVariable.stepDayPageCount = 0;
                    mContext.sendBroadcast(new Intent("step_calendar_action_gloryme"));
                } else if (dialogType == TYPE_SLEEP) {
                    GlobalVariable.sleepDayPageCount = 0;
                    mContext.sendBroadcast(new Intent("sleep_calendar_action_gloryme"));
                } else if (dialogType == TYPE_RATE) {
                    GlobalVariable.rateDayPageCount = 0;
                    mContext.sendBroadcast(new Intent("rate_calendar_action_gloryme"));
                } else if (dialogType == TYPE_BP) {
                    GlobalVariable.bpDayPageCount = 0;
                    mContext.sendBroadcast(new Intent("Bp_calendar_action_gloryme"));
                } else if (dialogType == TYPE_TEMPERATURE) {
                    GlobalVariable.rateDayPageCount = 0;
                    mContext.sendBroadcast(new Intent("temperature_calendar_action_gloryme"));
                } else if (dialogType == TYPE_OXYGEN) {
                    GlobalVariable.rateDayPageCount = 0;
                    mContext.sendBroadcast(new Intent("oxygen_calendar_action_gloryme"));
                }
                // This path waits 200 ms before dismissing, against 100 ms for a date click, and
                // also runs for an unknown type.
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
        outState.putInt("dialogType", dialogType);
        outState.putInt("bgColor", BG_COLOR);
        // putStringArrayList needs an ArrayList, so the list is copied; a null list is not saved
        // and is restored as null.
        if (dateList != null) {
            outState.putStringArrayList("dateList", new ArrayList<>(dateList));
        }
    }

    /**
     * Replaces the context used for sendBroadcast; without it onCreateDialog uses the activity.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Also saved in onSaveInstanceState, so it survives recreation once set.
     */
    public void setDialogType(int type) {
        dialogType = type;
    }

    public void setBackgroundColor(int bg_color) {
        BG_COLOR = bg_color;
    }

}
