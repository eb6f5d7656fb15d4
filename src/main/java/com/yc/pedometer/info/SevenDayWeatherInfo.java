/*
 * A plain data holder for one stored forecast, with a getter and setter per field and no checks.
 * Today has the most detail: text, code, high, low, current temperature, current conditions,
 * PM2.5, humidity, UV, sunrise and sunset, and the city. The second to fourth days carry only
 * date, text, code, high and low. Fields start as null or zero until set, so a reader cannot tell
 * an unset number from a real zero.
 */
package com.yc.pedometer.info;

/**
 * The stored forecast: today (temperatures in °C) and the next three days. updateTime is in
 * milliseconds since the epoch.
 */
public class SevenDayWeatherInfo {
    /**
     * The date string is kept as the setter gives it; no format is parsed or checked here.
     */
    private String todayDate;
    private String todayWeatherTxt;
    /**
     * The weather code is stored as a string, alongside the readable text in todayWeatherTxt.
     */
    private String todayWeatherCode;
    /**
     * Today's high and low are separate from the current reading in todayTmpCurrent. Nothing
     * ensures the low is at or below the high.
     */
    private int todayTmpMax;
    private int todayTmpMin;
    private int todayTmpCurrent;
    /**
     * The conditions right now, as opposed to the day's summary in todayWeatherTxt and
     * todayWeatherCode.
     */
    private String nowWeatherTxt;
    private String nowWeatherCode;
    /**
     * Stored as a whole number; a value that was never set reads as 0.
     */
    private int todayPm25;
    /**
     * Humidity and UV are plain ints with no range checks.
     */
    private int hum;
    private int uv;
    /**
     * Sunrise and sunset are kept as strings, in whatever form the setter received.
     */
    private String todaySunrise;
    private String todaySunset;
    /**
     * Stays at 0 until setUpdateTime is called.
     */
    private long updateTime;
    /**
     * The city the forecast belongs to. It is null until set, and nothing ties it to the dates
     * below.
     */
    private String cityName;
    /**
     * The next three days each repeat one group of date, text, code, high and low. They do not
     * have today's current-condition and air fields.
     */
    private String secondDayDate;
    private String secondDayWeatherTxt;
    private String secondDayWeatherCode;
    /**
     * As with today, the second day's high and low are stored as given, with no ordering between
     * them.
     */
    private int secondDayTmpMax;
    private int secondDayTmpMin;
    /**
     * The same five fields as the second-day group, for the third slot.
     */
    private String thirdDayDate;
    private String thirdDayWeatherTxt;
    private String thirdDayWeatherCode;
    private int thirdDayTmpMax;
    private int thirdDayTmpMin;
    /**
     * The same five fields as the second-day group, for the fourth and last slot.
     */
    private String fourthDayDate;
    private String fourthDayWeatherTxt;
    private String fourthDayWeatherCode;
    private int fourthDayTmpMax;
    private int fourthDayTmpMin;

    /**
     * Returns null if setTodayDate was never called.
     */
    public String getTodayDate() {
        return todayDate;
    }

    public void setTodayDate(String todayDate) {
        this.todayDate = todayDate;
    }

    public String getTodayWeatherTxt() {
        return todayWeatherTxt;
    }

    public void setTodayWeatherTxt(String todayWeatherTxt) {
        this.todayWeatherTxt = todayWeatherTxt;
    }

    public String getTodayWeatherCode() {
        return todayWeatherCode;
    }

    public void setTodayWeatherCode(String todayWeatherCode) {
        this.todayWeatherCode = todayWeatherCode;
    }

    /**
     * Returns 0 if never set, which cannot be told apart from a real reading of 0.
     */
    public int getTodayTmpMax() {
        return todayTmpMax;
    }

    public void setTodayTmpMax(int todayTmpMax) {
        this.todayTmpMax = todayTmpMax;
    }

    public int getTodayTmpMin() {
        return todayTmpMin;
    }

    public void setTodayTmpMin(int todayTmpMin) {
        this.todayTmpMin = todayTmpMin;
    }

    /**
     * Returns 0 if never set, the same as the high and the low.
     */
    public int getTodayTmpCurrent() {
        return todayTmpCurrent;
    }

    public void setTodayTmpCurrent(int todayTmpCurrent) {
        this.todayTmpCurrent = todayTmpCurrent;
    }

    public String getNowWeatherTxt() {
        return nowWeatherTxt;
    }

    public void setNowWeatherTxt(String nowWeatherTxt) {
        this.nowWeatherTxt = nowWeatherTxt;
    }

    public String getNowWeatherCode() {
        return nowWeatherCode;
    }

    public void setNowWeatherCode(String nowWeatherCode) {
        this.nowWeatherCode = nowWeatherCode;
    }

    /**
     * Returns 0 if never set, like every other int field here.
     */
    public int getTodayPm25() {
        return todayPm25;
    }

    public void setTodayPm25(int todayPm25) {
        this.todayPm25 = todayPm25;
    }

    public int getHum() {
        return hum;
    }

    public void setHum(int hum) {
        this.hum = hum;
    }

    public int getUv() {
        return uv;
    }

    public void setUv(int uv) {
        this.uv = uv;
    }

    public String getTodaySunrise() {
        return todaySunrise;
    }

    public void setTodaySunrise(String todaySunrise) {
        this.todaySunrise = todaySunrise;
    }

    public String getTodaySunset() {
        return todaySunset;
    }

    public void setTodaySunset(String todaySunset) {
        this.todaySunset = todaySunset;
    }

    /**
     * Returns 0 until a time has been set.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Stores the value as given; it is not checked against the clock.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getSecondDayDate() {
        return secondDayDate;
    }

    public void setSecondDayDate(String secondDayDate) {
        this.secondDayDate = secondDayDate;
    }

    public String getSecondDayWeatherTxt() {
        return secondDayWeatherTxt;
    }

    public void setSecondDayWeatherTxt(String secondDayWeatherTxt) {
        this.secondDayWeatherTxt = secondDayWeatherTxt;
    }

    public String getSecondDayWeatherCode() {
        return secondDayWeatherCode;
    }

    public void setSecondDayWeatherCode(String secondDayWeatherCode) {
        this.secondDayWeatherCode = secondDayWeatherCode;
    }

    /**
     * Returns 0 if never set, just as the today fields do.
     */
    public int getSecondDayTmpMax() {
        return secondDayTmpMax;
    }

    public void setSecondDayTmpMax(int secondDayTmpMax) {
        this.secondDayTmpMax = secondDayTmpMax;
    }

    public int getSecondDayTmpMin() {
        return secondDayTmpMin;
    }

    public void setSecondDayTmpMin(int secondDayTmpMin) {
        this.secondDayTmpMin = secondDayTmpMin;
    }

    public String getThirdDayDate() {
        return thirdDayDate;
    }

    public void setThirdDayDate(String thirdDayDate) {
        this.thirdDayDate = thirdDayDate;
    }

    public String getThirdDayWeatherTxt() {
        return thirdDayWeatherTxt;
    }

    public void setThirdDayWeatherTxt(String thirdDayWeatherTxt) {
        this.thirdDayWeatherTxt = thirdDayWeatherTxt;
    }

    public String getThirdDayWeatherCode() {
        return thirdDayWeatherCode;
    }

    public void setThirdDayWeatherCode(String thirdDayWeatherCode) {
        this.thirdDayWeatherCode = thirdDayWeatherCode;
    }

    /**
     * Returns 0 if never set, just as the today fields do.
     */
    public int getThirdDayTmpMax() {
        return thirdDayTmpMax;
    }

    public void setThirdDayTmpMax(int thirdDayTmpMax) {
        this.thirdDayTmpMax = thirdDayTmpMax;
    }

    public int getThirdDayTmpMin() {
        return thirdDayTmpMin;
    }

    public void setThirdDayTmpMin(int thirdDayTmpMin) {
        this.thirdDayTmpMin = thirdDayTmpMin;
    }

    public String getFourthDayDate() {
        return fourthDayDate;
    }

    public void setFourthDayDate(String fourthDayDate) {
        this.fourthDayDate = fourthDayDate;
    }

    public String getFourthDayWeatherTxt() {
        return fourthDayWeatherTxt;
    }

    public void setFourthDayWeatherTxt(String fourthDayWeatherTxt) {
        this.fourthDayWeatherTxt = fourthDayWeatherTxt;
    }

    public String getFourthDayWeatherCode() {
        return fourthDayWeatherCode;
    }

    public void setFourthDayWeatherCode(String fourthDayWeatherCode) {
        this.fourthDayWeatherCode = fourthDayWeatherCode;
    }

    /**
     * Returns 0 if never set, just as the today fields do.
     */
    public int getFourthDayTmpMax() {
        return fourthDayTmpMax;
    }

    public void setFourthDayTmpMax(int fourthDayTmpMax) {
        this.fourthDayTmpMax = fourthDayTmpMax;
    }

    public int getFourthDayTmpMin() {
        return fourthDayTmpMin;
    }

    public void setFourthDayTmpMin(int fourthDayTmpMin) {
        this.fourthDayTmpMin = fourthDayTmpMin;
    }
}
