/*
 * Binds a list of daily forecasts to grid cells that show the date, a weather icon and the high
 * and low temperature. Each icon comes from WeatherUtil by numeric weather code. Temperatures are
 * converted from Celsius only when the unit is 1. updateData replaces both the list reference and
 * the unit, then redraws every cell.
 */
package com.yc.pedometer.weather;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.gloryfit.R;
import com.yc.pedometer.column.TempratureUtils;
import com.yc.pedometer.info.WeartherInfo;

import java.util.List;

/*天气预报格子：日期、图标、最高、最低温度。unit 0 摄氏，1 华氏*/
public class WeatherRecyclerAdapter extends RecyclerView.Adapter<WeatherRecyclerAdapter.ViewHolder> {
    private Context mContext;
    private List<WeartherInfo> mList;
    private int mUnit;

    public WeatherRecyclerAdapter(Context context, List<WeartherInfo> list, int unit) {
        mContext = context;
        mList = list;
        mUnit = unit;
    }

    public void updateData(List<WeartherInfo> list, int unit) {
        mList = list;
        mUnit = unit;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_weather_day, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WeartherInfo info = mList.get(position);
        String date = info.getDate();
        // 只显示月-日
        holder.tv_date.setText(date != null && date.length() == 10 ? date.substring(5) : date);
        String code = info.getWeatherCode();
        // A null or empty code becomes -1, which WeatherUtil maps to the unknown icon; a code that
        // is not numeric throws NumberFormatException here.
        int weatherCode = TextUtils.isEmpty(code) ? -1 : Integer.parseInt(code);
        // Passing false asks for the day icon, yet clear-weather codes 1 and 3 still get the night
        // icon.
        holder.iv_icon.setImageResource(WeatherUtil.getInstance(mContext).getWeatherIconID(weatherCode, false));
        holder.iv_icon.setContentDescription(info.getWeatherTxt());
        holder.tv_max.setText(toUnit(info.getTmpMax()) + "°");
        holder.tv_min.setText(toUnit(info.getTmpMin()) + "°");
    }

    private int toUnit(int celsius) {
        // Any unit other than 1 keeps the value in Celsius.
        return mUnit == 1 ? TempratureUtils.getInstance().celsiusToFahrenheit(celsius) : celsius;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero cells, so onBindViewHolder is never asked to read from it.
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date;
        ImageView iv_icon;
        TextView tv_max;
        TextView tv_min;

        ViewHolder(View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.tv_weather_day_date);
            iv_icon = itemView.findViewById(R.id.iv_weather_day_icon);
            tv_max = itemView.findViewById(R.id.tv_weather_day_max);
            tv_min = itemView.findViewById(R.id.tv_weather_day_min);
        }
    }
}
