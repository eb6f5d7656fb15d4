/*
 * Binds a list of BpTimedTestInfo to rows. Click listeners are attached once per holder and read
 * the holder's current position on each click, so they stay correct after rows move. A partial
 * rebind carrying the payload "UTE" redraws only the switch image and leaves the time text alone.
 */
package com.yc.pedometer.bpprotocol;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.gloryfit.R;
import com.yc.pedometer.utils.SPUtil;

import java.util.List;
import java.util.Locale;

/**
 * The timed blood-pressure tests, a row each: the time and an on/off switch. A tap on the row
 * reports clickType 0, on the switch 1; while the band is not connected either reports 2.
 */
public class BpTimedTestRecyclerAdapter extends RecyclerView.Adapter<BpTimedTestRecyclerAdapter.ViewHolder> {
    public static final int CLICK_ITEM = 0;
    public static final int CLICK_SWITCH = 1;
    public static final int CLICK_NOT_CONNECTED = 2;
    /**
     * Held by reference; later changes to this list appear only after notifyData or another notify
     * call.
     */
    private List<BpTimedTestInfo> mList;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, int clickType);
    }

    public BpTimedTestRecyclerAdapter(List<BpTimedTestInfo> list) {
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void notifyData(List<BpTimedTestInfo> list) {
        mList = list;
        // Rebinds every row, with no per-item change animation.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bp_timed_test, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(v, holder, CLICK_ITEM);
            }
        });
        holder.iv_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(v, holder, CLICK_SWITCH);
            }
        });
        return holder;
    }

    private void report(View v, ViewHolder holder, int clickType) {
        // The position is read at click time. NO_POSITION means the row is being removed or
        // rebound, so the click is dropped, just as when no listener is set.
        int position = holder.getBindingAdapterPosition();
        if (mOnItemClickListener == null || position == RecyclerView.NO_POSITION) return;
        // Connection state is read on each click, so while disconnected both row taps and switch
        // taps report 2.
        mOnItemClickListener.onItemClick(v, position,
                SPUtil.getInstance().getBleConnectStatus() ? clickType : CLICK_NOT_CONNECTED);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BpTimedTestInfo info = mList.get(position);
        // Example: hour 7 and minute 5 show as 07:05.
        holder.tv_time.setText(String.format(Locale.US, "%02d:%02d", info.getHour(), info.getMinute()));
        bindSwitch(holder, info);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // Any payload list containing "UTE" takes the image-only path; an empty payload list means
        // a full bind.
        if (payloads.contains("UTE")) {
            bindSwitch(holder, mList.get(position));
        } else {
            onBindViewHolder(holder, position);
        }
    }

    private void bindSwitch(ViewHolder holder, BpTimedTestInfo info) {
        // Only status 1 shows the on image; 0 or any other value shows off.
        holder.iv_switch.setImageResource(info.getTimedTestStatus() == 1
                ? R.drawable.bp_timed_switch_on : R.drawable.bp_timed_switch_off);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_time;
        ImageView iv_switch;

        ViewHolder(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_bp_timed_time);
            iv_switch = itemView.findViewById(R.id.iv_bp_timed_switch);
        }
    }
}
