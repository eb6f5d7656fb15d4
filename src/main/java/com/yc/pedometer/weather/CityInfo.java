/*
 * Data holder for a weather location. It keeps the district, its city and its province names, a
 * country code and an in-China flag, plus GPS latitude and longitude. New instances default to
 * "CN" and inChina true, so a caller outside China must set both fields. Those two fields have
 * setters and no getters.
 */
package com.yc.pedometer.weather;

/*天气城市：cityZh 为区/县，leaderZh 为所属城市*/
public class CityInfo {
    private String cityZh;
    private String leaderZh;
    private String provinceZh;
    private String countryCode = "CN";
    private boolean inChina = true;
    private double gpsLat;
    private double gpsLon;

    public String getCityZh() {
        return cityZh;
    }

    public void setCityZh(String cityZh) {
        this.cityZh = cityZh;
    }

    public String getLeaderZh() {
        return leaderZh;
    }

    public void setLeaderZh(String leaderZh) {
        this.leaderZh = leaderZh;
    }

    public String getProvinceZh() {
        return provinceZh;
    }

    public void setProvinceZh(String provinceZh) {
        this.provinceZh = provinceZh;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setInChina(boolean inChina) {
        this.inChina = inChina;
    }

    public double getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(double gpsLat) {
        this.gpsLat = gpsLat;
    }

    public double getGpsLon() {
        return gpsLon;
    }

    public void setGpsLon(double gpsLon) {
        this.gpsLon = gpsLon;
    }
}
