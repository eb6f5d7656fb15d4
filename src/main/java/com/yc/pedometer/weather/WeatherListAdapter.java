package com.yc.pedometer.weather;

/*旧的天气列表适配器，天气界面只保留其字段类型，列表改用 WeatherRecyclerAdapter*/
public class WeatherListAdapter {
}
