/*
 * Holds the current temperature and PM2.5 reading for the sport screens in one lazily created
 * instance that the setters fill.
 */
package com.yc.pedometer.sports.db;

/*运动界面共用的当前天气数据*/
public class DataRepo {
    private static DataRepo instance;
    private int currentWeather;
    private int currentWeatherQuality;

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static DataRepo getInstance() {
        if (instance == null) {
            instance = new DataRepo();
        }
        return instance;
    }

    /*当前温度，摄氏度*/
    public void setCurrentWeather(int currentWeather) {
        this.currentWeather = currentWeather;
    }

    /*PM2.5，µg/m³*/
    public void setCurrentWeatherQuality(int currentWeatherQuality) {
        this.currentWeatherQuality = currentWeatherQuality;
    }
}
