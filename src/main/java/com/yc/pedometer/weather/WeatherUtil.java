/*
 * Maps the numeric weather codes described below to drawable icons, and a PM2.5 concentration to a
 * localized air-quality grade. Both methods walk ascending upper bounds, so each band starts just
 * after the previous bound. The grade is resolved through StringUtil. The instance holds no state,
 * and getInstance does not use the Context it is given.
 */
package com.yc.pedometer.weather;

import android.content.Context;

import com.yc.gloryfit.R;
import com.yc.pedometer.utils.StringUtil;

/*天气代码：0-3 晴(1、3 为夜间)，4-9 多云/阴，10-12 雷阵雨，13-19 雨，20-25 雪，26-29 沙尘，30-31 雾/霾，32-36 风，其他未知*/
public class WeatherUtil {
    private static WeatherUtil instance;

    public static WeatherUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherUtil();
        }
        return instance;
    }

    /**
     * @param isNight 夜间时晴天显示月亮图标
     */
    public int getWeatherIconID(int weatherCode, boolean isNight) {
        // Codes below 0, such as the -1 the forecast adapter uses for a missing code, and codes
        // above 36 get the unknown icon.
        if (weatherCode < 0 || weatherCode > 36) {
            return R.drawable.weather_icon_unknown;
        } else if (weatherCode <= 3) {
            // Within 0 to 3, odd codes always show the moon, while 0 and 2 show the sun unless
            // isNight is set; code 2 with isNight false, for example, gives the sunny icon.
            return isNight || weatherCode % 2 == 1 ? R.drawable.weather_icon_clear_night : R.drawable.weather_icon_sunny;
        } else if (weatherCode <= 9) {
            return R.drawable.weather_icon_cloudy;
        } else if (weatherCode <= 12) {
            return R.drawable.weather_icon_thunder;
        } else if (weatherCode <= 19) {
            return R.drawable.weather_icon_rain;
        } else if (weatherCode <= 25) {
            return R.drawable.weather_icon_snow;
        } else if (weatherCode <= 29) {
            return R.drawable.weather_icon_sand;
        } else if (weatherCode <= 31) {
            return R.drawable.weather_icon_fog;
        }
        // Only codes 32 to 36 reach this line, and all of them show the wind icon.
        return R.drawable.weather_icon_wind;
    }

    /*PM2.5 (µg/m³) 空气质量等级*/
    public String gradeOfPm25(int ugm3) {
        int resId;
        // Each bound is inclusive: 35 is excellent, 36 is good, 151 is heavy pollution, anything
        // over 250 is severe, and negative values count as excellent.
        if (ugm3 <= 35) {
            resId = R.string.pm25_excellent;
        } else if (ugm3 <= 75) {
            resId = R.string.pm25_good;
        } else if (ugm3 <= 115) {
            resId = R.string.pm25_light_pollution;
        } else if (ugm3 <= 150) {
            resId = R.string.pm25_moderate_pollution;
        } else if (ugm3 <= 250) {
            resId = R.string.pm25_heavy_pollution;
        } else {
            resId = R.string.pm25_severe_pollution;
        }
        return StringUtil.getInstance().getStringResources(resId);
    }
}
