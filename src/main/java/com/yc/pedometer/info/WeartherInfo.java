/*
 * An immutable holder for one day's forecast. All five values are set once in the constructor and
 * only read afterwards through the getters.
 */
package com.yc.pedometer.info;

/*一天的天气预报，温度为摄氏度*/
public class WeartherInfo {
    private String date;
    private String weatherTxt;
    private String weatherCode;
    private int tmpMax;
    private int tmpMin;

    /**
     * No checks are made: nulls, and a low above the high, are stored as given.
     */
    public WeartherInfo(String date, String weatherTxt, String weatherCode, int tmpMax, int tmpMin) {
        this.date = date;
        this.weatherTxt = weatherTxt;
        this.weatherCode = weatherCode;
        this.tmpMax = tmpMax;
        this.tmpMin = tmpMin;
    }

    public String getDate() {
        return date;
    }

    public String getWeatherTxt() {
        return weatherTxt;
    }

    public String getWeatherCode() {
        return weatherCode;
    }

    public int getTmpMax() {
        return tmpMax;
    }

    public int getTmpMin() {
        return tmpMin;
    }
}
