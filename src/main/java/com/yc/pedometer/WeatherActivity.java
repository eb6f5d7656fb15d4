/*
 * Shows the weather screen and keeps the watch's weather city up to date. Each redraw re-reads the
 * cached seven-day forecast from the local database and fills in today's figures, a four-day grid
 * and a day or night background. A refresh first gets the location, through the AMap client when
 * SPUtil says the user is in China and through the platform LocationManager otherwise. Each
 * location result and each broadcast about weather or location ends up as a message on one
 * main-thread Handler. On a location result the Handler compares the district with the last cached
 * city, then either asks the user whether to switch or passes the city to
 * WriteCommandToBLE.syncWeatherToBLE. The Celsius/Fahrenheit toggle is saved in SPUtil and pushed
 * to the device.
 */
package com.yc.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.yc.gloryfit.R;
import com.yc.pedometer.amap.map3d.Utils;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.column.TempratureUtils;
import com.yc.pedometer.customview.CustomAutoQuitDialog;
import com.yc.pedometer.customview.SwitchCityDialog;
import com.yc.pedometer.customview.VpSwipeRefreshLayout;
import com.yc.pedometer.customview.WeatherExceptionDialog;
import com.yc.pedometer.info.SevenDayWeatherInfo;
import com.yc.pedometer.info.WeartherInfo;
import com.yc.pedometer.log.LogWeather;
import com.yc.pedometer.log.upload.OssUploadFile;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.sdk.WriteCommandToBLE;
import com.yc.pedometer.sports.db.DataRepo;
import com.yc.pedometer.sports.widget.DensityUtil;
import com.yc.pedometer.utils.CalendarUtil;
import com.yc.pedometer.utils.GPSUtils;
import com.yc.pedometer.utils.NetworkUtils;
import com.yc.pedometer.utils.PermissoinUploadUtil;
import com.yc.pedometer.utils.SPUtil;
import com.yc.pedometer.utils.StringUtil;
import com.yc.pedometer.utils.SyncParameterUtils;
import com.yc.pedometer.utils.UtePermissionsUtils;
import com.yc.pedometer.utils.recycleview.MarginDecoration;
import com.yc.pedometer.utils.recycleview.MyGridLayoutManager;
import com.yc.pedometer.weather.CityInfo;
import com.yc.pedometer.weather.WeatherListAdapter;
import com.yc.pedometer.weather.WeatherRecyclerAdapter;
import com.yc.pedometer.weather.WeatherUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.functions.Action1;

/*天气预报*/
public class WeatherActivity extends BaseActivity  implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,AMapLocationListener {
    /**
     * Only active while the scroll view sits at the top (see the scroll listener in
     * mfindViewById), so a pull in mid-page scrolls the content instead of refreshing.
     */
    private VpSwipeRefreshLayout swipeRefreshLayout; //下拉刷新控件
    private ListView MyListView;//预测多少天天气
    private WeatherListAdapter adapter;
    private RecyclerView mRecyclerView;
    private WeatherRecyclerAdapter myRecyclerAdapter;

    private NestedScrollView scrollView;
    private Context mContext;
    private final String IS_CELSIUS_SP = "is_celsius_sp";

    private ImageView iv_weather_bg; //天气背景
    private TextView weather_address; //地址
    private TextView weather_update_time; //刷新时间
    private TextView temperature; //当前温度
    private TextView tv_weather_temperature_highest; //最高气温
    private TextView tv_weather_temperature_lowest; //最低气温

    private TextView climate; //气候描述
    private ImageView iv_climate; //气候图标
    private ImageView iv_weather_sun_moon;

    private TextView pm2_5;
    private TextView humidity;
    private TextView uv;

    /**
     * 摄氏/华氏控件
     */
    private ImageView celsiusFahrenheit;
    /**
     * 摄氏：0 华氏：1
     */
    private int celsiusFahrenheitValue = 0;

    /**
     * These five codes are the only ones mHandler acts on; the broadcast receiver and both
     * location listeners turn their results into them.
     */
    private final int UPDATE_UI_MSG = 0; //更新天气界面
    private final int GET_WEATHER_FAIL_MSG = 1; //获取天气失败
    private final int GET_LOCATION_FAIL_MSG = 2; //获取定位失败
    private final int USE_GOOGLE_TO_LOCATION_MSG = 3; //使用google定位
    private final int LOCATION_OK_MSG = 4; //定位成功

    /**
     * Replaced from SPUtil on each LOCATION_OK_MSG. The Cancel button of the switch-city dialog
     * sends this city back to the device, so it holds the city in use before the new fix.
     */
    private CityInfo mLastCityInfo = new CityInfo();

    /**
     * Chooses between the day and night icon sets in setUnitIcon. It starts true and is set from
     * sunrise and sunset in updateWeatherUI.
     */
    private boolean weatherDay = true;
    /**
     * Bound to the main looper, so the work for the broadcasts and both location callbacks
     * (dialogs, spinner, view updates) always runs on the UI thread, whatever thread posted the
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case UPDATE_UI_MSG: //更新ui
                    // The spinner is stopped first so it also stops when updateWeatherUI returns
                    // early because nothing is cached.
                    swipeRefreshLayout.setRefreshing(false);
                    updateWeatherUI();
                    break;
                case GET_WEATHER_FAIL_MSG: //获取天气失败
                    LogWeather.i("4");
                    swipeRefreshLayout.setRefreshing(false);
                    // Set by the receiver; the code is -2 when the broadcast carried no error code
                    // extra, and the description may be null.
                    int getWeatherErrorCode = msg.arg1; //获取天气失败
                    String getWeatherErrorDes = (String) msg.obj; //获取天气失败
                    // Type 41 makes showExceptionDialog use the weather-failure text with both
                    // code and description, while 40 below uses the location-failure text with the
                    // code only.
                    showExceptionDialog(41,getWeatherErrorCode,getWeatherErrorDes);
                    LogWeather.i("获取天气失败" +getWeatherErrorCode);
                    // Each weather or location failure tries to upload that day's weather log.
                    upLoadWeatherLog();
                    break;
                case GET_LOCATION_FAIL_MSG: //获取定位失败
                    LogWeather.i("5");
                    swipeRefreshLayout.setRefreshing(false);
                    int errorCode = msg.arg1;
                    showExceptionDialog(40,errorCode,"");
                    LogWeather.i("定位失败" +errorCode);
                    upLoadWeatherLog();
                    break;
                case USE_GOOGLE_TO_LOCATION_MSG: //使用google定位
                    // The message may still be queued after finish() was called, and a location
                    // request started then would outlive the screen.
                    if(!isFinishing()){
                        startGoolgeLocation();
                    }
                    break;
                case LOCATION_OK_MSG: //定位成功
                    CityInfo cityInfo = (CityInfo) msg.obj;
                    LogWeather.i("定位成功，CityInfo ="+new Gson().toJson(cityInfo));
                    //保存缓存的最后一次的定位服务城市数据
                    mLastCityInfo = SPUtil.getInstance().getLastCityInfo();
                    //定位成功后，对比上一次的数据和这一次的数据是不是一样
                    String lastCityName = mLastCityInfo.getCityZh();
                    String currentCityName = cityInfo.getCityZh();
                    // True only when both names are non-empty and differ ignoring case. Cached
                    // "A", new "B": the user is asked. No cached city (empty name): the new city
                    // is sent at once with no dialog.
                    boolean isNeedShowTips = false; //是否需要显示弹窗
                    if(!TextUtils.isEmpty(currentCityName) && !TextUtils.isEmpty(lastCityName)){
                        isNeedShowTips = !currentCityName.equalsIgnoreCase(lastCityName);
                    }

                    //如果两次定位的区或者县相同，不弹出弹框，如果不相同就弹出弹框
                    if(isNeedShowTips){
                        showSwitchCityDialog(cityInfo);
                    }else{
                        // Same name as last time, or no earlier city: the city is sent without
                        // asking.
                        WriteCommandToBLE.getInstance(mContext).syncWeatherToBLE(cityInfo);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Turns the three weather broadcasts into mHandler messages, so the UI work happens on the
     * main thread. Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("get_weather_ok_action_gloryme".equals(action)){ //获取天气信息成功
                mHandler.sendEmptyMessage(UPDATE_UI_MSG);
            }else if("get_weather_fail_action_gloryme".equals(action)){ //获取天气信息失败
                LogWeather.i("3");
                // -2 marks a failure broadcast that had no code extra.
                int getWeatherErrorCode = intent.getIntExtra("get_weather_error_code_key",-2); //获取天气失败
                String getWeatherErrorDes = intent.getStringExtra("get_weather_error_des_key"); //获取天气失败
                Message msg = new Message();
                msg.what = GET_WEATHER_FAIL_MSG;
                msg.arg1 = getWeatherErrorCode;
                msg.obj = getWeatherErrorDes;
                mHandler.sendMessage(msg);
            }
            else if("get_location_fail_action_gloryme".equals(action)){ //获取定位信息失败
                LogWeather.i("2");
                // -2 marks a missing extra; the platform listener below sends -1 when it gets no
                // location.
                int errorCode = intent.getIntExtra("amap_location_error_code_key",-2); //定位错误码：-1，失败
                Message msg = new Message();
                msg.what = GET_LOCATION_FAIL_MSG;
                msg.arg1 = errorCode;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Registered with the activity, so these broadcasts are only heard while the screen exists.
     */
    private void registerReceiverMethod(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_weather_ok_action_gloryme");
        filter.addAction("get_weather_fail_action_gloryme");
        filter.addAction("get_location_fail_action_gloryme");
        registerReceiver(mReceiver,filter);
    }

    /**
     * Must be paired with registerReceiverMethod; onDestroy calls it once.
     */
    private void unRegisterReceiverMethod(){
        unregisterReceiver(mReceiver);
    }

    /**
     * Besides binding the views, this sets up pull-to-refresh and, once location permission is
     * granted, starts the first location and weather request.
     */
    private void mfindViewById() {
        // Locale.toString gives values such as "zh_CN" or "zh_CN_#Hans", so contains() matches
        // with or without a script suffix. The address opens the city picker only in these four
        // Chinese locales.
        String language = Locale.getDefault().toString();

        weather_address = findViewById(R.id.weather_address);
        if (language.contains("zh_CN")
                || language.contains("zh_TW")
                || language.contains("zh_MO")
                || language.contains("zh_HK")) {
            weather_address.setOnClickListener(this);
        }
        weather_update_time = findViewById(R.id.weather_update_time);
        temperature = findViewById(R.id.temperature);
        tv_weather_temperature_highest = findViewById(R.id.tv_weather_temperature_highest);
        tv_weather_temperature_lowest = findViewById(R.id.tv_weather_temperature_lowest);
        climate = findViewById(R.id.climate);
        iv_climate = findViewById(R.id.iv_climate);
        iv_weather_sun_moon = findViewById(R.id.iv_weather_sun_moon);

        pm2_5 = findViewById(R.id.pm2_5);
        humidity = findViewById(R.id.humidity);
        uv = findViewById(R.id.uv);

        ((TextView)findViewById(R.id.tv_title)).setText(
                StringUtil.getInstance().getStringResources(R.string.weather));
        findViewById(R.id.back).setOnClickListener(this);
        celsiusFahrenheit = findViewById(R.id.settings);
        celsiusFahrenheit.setOnClickListener(this);
        iv_weather_bg = findViewById(R.id.iv_weather_bg);
        MyListView=findViewById(R.id.MyListView);
        scrollView = findViewById(R.id.scrollView);

        // This must run before the permission request, because getCityNameforWeather calls
        // setRefreshing on swipeRefreshLayout and the grant callback may reach it quickly.
        initonRefresh();
        String[] permissions = UtePermissionsUtils.getInstance().locationPermissionsForeground();

        RxPermissions rxPermissions = new RxPermissions(this);
        // If permission is denied nothing is fetched; the screen keeps the cached data drawn in
        // onCreate.
        rxPermissions.request(permissions)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isGrand) {
                        if (isGrand) {
                            getCityNameforWeather();
                        }
                    }
                });
        // Refresh is enabled at scrollY 0 and disabled at any other offset. The isEnabled checks
        // keep it from being set again on every scroll frame.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (null != swipeRefreshLayout) {
                    if (scrollView.getScrollY() == 0) {
                        if (!swipeRefreshLayout.isEnabled()) {
                            swipeRefreshLayout.setEnabled(true);
                        }
                    } else {
                        if (swipeRefreshLayout.isEnabled()) {
                            swipeRefreshLayout.setEnabled(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Order matters: the views must exist before setUnitIcon uses celsiusFahrenheit, and the saved
     * unit must be read before the grid adapter is built with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather );
        mContext = this.getApplicationContext();
        mfindViewById();
        //获取保存的摄氏/华氏：0 摄氏，1华氏
        celsiusFahrenheitValue = SPUtil.getInstance().getTemperatureUnitStatus();

        // weatherDay is still true here, so the day icons show until updateWeatherUI has compared
        // the time with sunrise and sunset.
        setUnitIcon();
        registerReceiverMethod();

        mRecyclerView = findViewById(R.id.mRecyclerView);
        // Starts with no data; updateWeatherUI fills it through updateData.
        myRecyclerAdapter = new WeatherRecyclerAdapter(mContext,null,celsiusFahrenheitValue);
        // Four columns hold the four forecast days in one row.
        MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(this,4);
        mRecyclerView.addItemDecoration(new MarginDecoration(DensityUtil.dp2px(mContext, 7)));
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(myRecyclerAdapter);

        // It draws whatever weather is already in the database before any location or network
        // request finishes.
        mHandler.sendEmptyMessage(UPDATE_UI_MSG);
    }

    /**
     * 设置单位 摄氏/华氏
     */
    private void setUnitIcon() {
        // Picks one of four icons from (day or night, unit). A unit value other than 0 or 1 leaves
        // the icon as it was.
        if(weatherDay){
            if (celsiusFahrenheitValue == 0) { //摄氏
                celsiusFahrenheit.setImageResource(R.drawable.icon_day_celsius);
            } else if (celsiusFahrenheitValue == 1) { //华氏
                celsiusFahrenheit.setImageResource(R.drawable.icon_day_fahrenheit);
            }
        }else{
            if (celsiusFahrenheitValue == 0) { //摄氏
                celsiusFahrenheit.setImageResource(R.drawable.icon_night_celsius);
            } else if (celsiusFahrenheitValue == 1) { //华氏
                celsiusFahrenheit.setImageResource(R.drawable.icon_night_fahrenheit);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiverMethod();
        // A location request still waiting for its fix must not outlive the screen.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        // The AMap client of the last refresh is released here; getCityNameforWeather releases
        // older ones when it makes a new one.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            // All three ids open the city picker. Its answer comes back through onActivityResult,
            // which acts on result code 10 whatever the request code was.
            case R.id.ll_weather_address:
            case R.id.ll_weather_update_time:
            case R.id.weather_address:
                // Below Lollipop the click does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(mContext, ActivitySwitchCity.class);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.settings: //摄氏/华氏切换
                // Turns pull-to-refresh back on even if the page is scrolled; the next scroll
                // event sets it again from the scroll position.
                swipeRefreshLayout.setEnabled(true);
                // With no watch connected the unit is not changed. Dialog type 1 says whether a
                // connection is in progress or there is none.
                boolean isConn = SPUtil.getInstance().getBleConnectStatus();
                if(!isConn){
                    showAlphaDismissDialog(1);
                    return;
                }
                // A toggle: 0 becomes 1, and any other value becomes 0.
                if (celsiusFahrenheitValue == 0) {
                    celsiusFahrenheitValue = 1;
                } else {
                    celsiusFahrenheitValue = 0;
                }
                setUnitIcon();
                //保存摄氏/华氏界面：0 摄氏，1华氏
                SPUtil.getInstance().setTemperatureUnitStatus(celsiusFahrenheitValue);
                //发送命令步长、体重、温度单位
                if(SPUtil.getInstance().getDeviceType() != 1){
                    if (GlobalVariable.SYNC_CLICK_ENABLE) {
                        WriteCommandToBLE.getInstance(mContext).sendStepLenAndWeightToBLE(true);
                    }else{
                        SyncParameterUtils.getInstance(mContext).addCommandIndex(3,true);
                    }
                }
                // Type 28 is a short, image-only confirmation that fades over 500 ms.
                showAlphaDismissDialog(28);
                // The stored figures are treated as Celsius and converted at display time, so a
                // redraw is enough to show the new unit.
                mHandler.sendEmptyMessage(UPDATE_UI_MSG);
                break;
        }
    }

    /**
     * Sets the spinner colours and makes this activity receive onRefresh.
     */
    private void initonRefresh() {
        // 获取SwipeRefreshLayout
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        // 设置下拉进度的主题颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // 下拉时触发SwipeRefreshLayout的下拉动画，动画完毕之后就会回调这个方法
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Each pull asks for permission again and starts a new location fix, which in turn leads to a
     * new city sync.
     */
    @Override
    public void onRefresh() {
        LogWeather.i("下拉刷新页面");
        String[] permissions = UtePermissionsUtils.getInstance().locationPermissionsForeground();
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(permissions)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isGrand) {
                        // Without permission nothing is fetched, so the pull's spinner stops here.
                        if (isGrand) {
                            getCityNameforWeather();//获取城市名字，请求天气api
                        } else {
                            // Only the denied case stops the spinner here; on a grant it stops
                            // once the outcome arrives as a handler message, or at once in
                            // getCityNameforWeather when there is no network.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Everything shown comes from the local database, not from the location request. A missing
     * record, or one without today's date or text, leaves the views as they were, for example when
     * C/F is toggled before any weather was ever fetched.
     */
    private void updateWeatherUI() {
        SevenDayWeatherInfo allWeatherForecastBeans = UTESQLOperate.getInstance(mContext).querySevenDayWeather();
        LogWeather.i("updateWeatherUI info =" + allWeatherForecastBeans+","+new Gson().toJson(allWeatherForecastBeans));
        if (allWeatherForecastBeans == null) {
            return;
        }

        if (allWeatherForecastBeans.getTodayDate() == null || allWeatherForecastBeans.getTodayWeatherTxt() == null) {
            LogWeather.i("第一次进入天气界面，没获取到天气信息就点击C/F切换");
            return;
        }
        // Today through the fourth day become the four grid cells, in order; later days in the
        // record are not shown here.
        List<WeartherInfo> weatherList = new ArrayList<>();
        WeartherInfo weartherInfo1 = new WeartherInfo(allWeatherForecastBeans.getTodayDate(),
                allWeatherForecastBeans.getTodayWeatherTxt(),
                allWeatherForecastBeans.getTodayWeatherCode(),
                allWeatherForecastBeans.getTodayTmpMax(),
                allWeatherForecastBeans.getTodayTmpMin());
        weatherList.add(weartherInfo1);
        WeartherInfo weartherInfo2 = new WeartherInfo(allWeatherForecastBeans.getSecondDayDate(),
                allWeatherForecastBeans.getSecondDayWeatherTxt(),
                allWeatherForecastBeans.getSecondDayWeatherCode(),
                allWeatherForecastBeans.getSecondDayTmpMax(),
                allWeatherForecastBeans.getSecondDayTmpMin());
        weatherList.add(weartherInfo2);
        WeartherInfo weartherInfo3= new WeartherInfo(allWeatherForecastBeans.getThirdDayDate(),
                allWeatherForecastBeans.getThirdDayWeatherTxt(),
                allWeatherForecastBeans.getThirdDayWeatherCode(),
                allWeatherForecastBeans.getThirdDayTmpMax(),
                allWeatherForecastBeans.getThirdDayTmpMin());
        weatherList.add(weartherInfo3);
        WeartherInfo weartherInfo4 = new WeartherInfo(allWeatherForecastBeans.getFourthDayDate(),
                allWeatherForecastBeans.getFourthDayWeatherTxt(),
                allWeatherForecastBeans.getFourthDayWeatherCode(),
                allWeatherForecastBeans.getFourthDayTmpMax(),
                allWeatherForecastBeans.getFourthDayTmpMin());
        weatherList.add(weartherInfo4);

        // The unit is passed along so the grid can show its own converted temperatures.
        myRecyclerAdapter.updateData(weatherList,celsiusFahrenheitValue);

        int currentDegrees = allWeatherForecastBeans.getTodayTmpCurrent();
        int maxDegrees = allWeatherForecastBeans.getTodayTmpMax();
        int minDegrees = allWeatherForecastBeans.getTodayTmpMin();
        // DataRepo receives the current temperature before any Fahrenheit conversion, so it always
        // holds the stored value.
        DataRepo.getInstance().setCurrentWeather(currentDegrees);

        // Only the three numbers in the header are converted; the database record is not changed.
        if (celsiusFahrenheitValue == 1) { //华氏
            currentDegrees = TempratureUtils.getInstance().celsiusToFahrenheit(currentDegrees);
            maxDegrees = TempratureUtils.getInstance().celsiusToFahrenheit(maxDegrees);
            minDegrees = TempratureUtils.getInstance().celsiusToFahrenheit(minDegrees);
        }
        temperature.setText(currentDegrees + "°");
        tv_weather_temperature_highest.setText(maxDegrees + "°");
        tv_weather_temperature_lowest.setText(minDegrees + "°");
        weather_address.setText(allWeatherForecastBeans.getCityName());
        weather_update_time.setText(CalendarUtil.displayDateTimeSecond2(allWeatherForecastBeans.getUpdateTime()));
        climate.setText(allWeatherForecastBeans.getNowWeatherTxt());
        String nowWeatherCode = allWeatherForecastBeans.getNowWeatherCode();
        // A null or empty code falls back to 0 for the icon lookup. A non-numeric code would make
        // parseInt throw NumberFormatException.
        int weatherCode = 0;
        if(nowWeatherCode != null && !nowWeatherCode.equals("")){
            weatherCode = Integer.parseInt(nowWeatherCode);
        }
        int weatherIconID = WeatherUtil.getInstance(mContext).getWeatherIconID(weatherCode, false);

        Drawable drawable = getResources().getDrawable(weatherIconID);
        // Bounds are set to the drawable's minimum size, so the icon is drawn at its own
        // dimensions.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        iv_climate.setImageDrawable(drawable);
        // The raw PM2.5 figure goes to DataRepo, and its text grade from WeatherUtil goes to the
        // view.
        int ugm3 = allWeatherForecastBeans.getTodayPm25();
        DataRepo.getInstance().setCurrentWeatherQuality(ugm3);
        pm2_5.setText(WeatherUtil.getInstance(mContext).gradeOfPm25(ugm3));

        humidity.setText(StringUtil.getInstance().getStringResourcesPercent(allWeatherForecastBeans.getHum()));
        uv.setText(gradeOfUV(allWeatherForecastBeans.getUv()));

        //更新日出日落时间，并判断当前时间更换UI背景
        String todaySunrise = allWeatherForecastBeans.getTodaySunrise(); //日出时间
        String todaySunset = allWeatherForecastBeans.getTodaySunset(); //日落时间
        LogWeather.i("天气界面 todaySunrise="+todaySunrise+",todaySunset ="+todaySunset);
        // Sunrise, sunset and the phone clock are turned into minute values and compared. With
        // sunrise at 360 and sunset at 1110, a phone minute of 1110 still counts as day because
        // both ends are inclusive, while 1111 counts as night.
        int todaySunriseMinite = TempratureUtils.getInstance().timeStringToMinite(todaySunrise);
        int todaySunsetMinite = TempratureUtils.getInstance().timeStringToMinite(todaySunset);
        int phoneTimeMinite = TempratureUtils.getInstance().getPhoneCurrentMinute();
        LogWeather.i("天气界面 todaySunriseMinite="+todaySunriseMinite+",todaySunsetMinite ="+todaySunsetMinite+",phoneTimeMinite ="+phoneTimeMinite);
        if(phoneTimeMinite >= todaySunriseMinite && phoneTimeMinite <= todaySunsetMinite){ //现在是白天时间
            iv_weather_bg.setImageResource(R.drawable.weather_day_bg);
            setUnitIcon();
            weatherDay = true;
            LogWeather.i("天气界面 现在是白天时间");
        }else{  //现在是夜间时间
            iv_weather_bg.setImageResource(R.drawable.weather_night_bg);
            weatherDay = false;
            setUnitIcon();
            LogWeather.i("天气界面 现在是夜间时间");
        }
    }

    /**
     * 判断紫外线强度
     * @param ultraviolet 紫外线值
     */
    private String gradeOfUV(int ultraviolet) {
        // Bands: up to 2 low, 3 to 4 middle, 5 to 6 high, 7 to 9 higher, above 9 highest. For
        // example, 7 gives uv_highter_status, and negative values count as low.
        if (ultraviolet <= 2) {
            return getStringResource(R.string.uv_low_status);
        } else if (ultraviolet > 2 && ultraviolet <= 4) {
            return getStringResource(R.string.uv_middle_status);
        } else if (ultraviolet > 4 && ultraviolet <= 6) {
            return getStringResource(R.string.uv_hight_status);
        } else if (ultraviolet > 6 && ultraviolet <= 9) {
            return getStringResource(R.string.uv_highter_status);
        } else if (ultraviolet > 9) {
            return getStringResource(R.string.uv_hightest_status);
        }
        return getStringResource(R.string.uv_middle_status);
    }

    /**
     * All texts come from StringUtil rather than the activity's own resources.
     */
    private String getStringResource(int resourceID) {

        return StringUtil.getInstance().getStringResources(resourceID);
    }

    /**
     * Keeps failure dialogs from stacking up when several failures arrive. Only the OK button
     * clears it.
     */
    private boolean isShowExceptionDialog = false;

    //获取天气异常提示
    private void showExceptionDialog(int typeException, int errorCode,String errorDes) {
        // While a failure dialog is open, later failures are only logged and uploaded, not shown.
        if (isShowExceptionDialog) {
            return;
        }
        WeatherExceptionDialog.Builder builder = new WeatherExceptionDialog.Builder(WeatherActivity.this);
        builder.setPositiveButton(StringUtil.getInstance().getStringResources(R.string.hao),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        isShowExceptionDialog = false;
                        dialog.dismiss();
                    }
                });

        builder.create().show();
        // The error is shown in brackets after the text: code -2 with no description becomes
        // "(-2,null)", since string concatenation prints null as "null".
        switch (typeException) {
            case 41: //获取天气失败
                LogWeather.i("7");
                builder.setMessage(getStringResource(R.string.get_weather_fail)+"("+errorCode+","+errorDes+")");
                break;
            case 40: //定位失败
                LogWeather.i("6");
                builder.setMessage(getStringResource(R.string.location_fail)+"("+errorCode+")");
                break;
        }
        isShowExceptionDialog = true;
    }

    /**
     * Result code 10 carries the picked city as CityInfo JSON under select_city_info_key. It is
     * sent to the device only when the network is up; otherwise the network-disabled notice is
     * shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogWeather.i("requestCode ="+requestCode+",resultCode ="+resultCode);
        if (resultCode == 10) {
            boolean isNetOk = NetworkUtils.getInstance(mContext).isNetworkAvailable();
            if (isNetOk) {
                String cityInfoJsonStr = data.getStringExtra("select_city_info_key");
                CityInfo cityInfo  = new Gson().fromJson(cityInfoJsonStr,CityInfo.class);
                LogWeather.i("onActivityResult cityInfo ="+new Gson().toJson(cityInfo));
                //设置地址
                WriteCommandToBLE.getInstance(mContext).syncWeatherToBLE(cityInfo);
            }else{
                showAlphaDismissDialog(2);
                LogWeather.i(" onActivityResult 没有网络");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops right away when there is no network. SPUtil's in-China flag picks the locator: outside
     * China the platform provider is used; inside, a one-shot, high-accuracy AMap request is made.
     */
    private void getCityNameforWeather() {
        boolean isNetOk = NetworkUtils.getInstance(mContext).isNetworkAvailable();
        if(!isNetOk){ //没有网络
            showAlphaDismissDialog(2);
            LogWeather.i(" 配置定位信息 没有网络");
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        LogWeather.i("weather配置定位信息");
        boolean isChina = SPUtil.getInstance().getUserInChina();
        if(!isChina){ //不在中国，使用google定位
            mHandler.sendEmptyMessage(USE_GOOGLE_TO_LOCATION_MSG);
            return;
        }

        // A failure while creating or starting the AMap client falls back to the platform
        // provider, as an AMap location error does.
        try{
            // The client of an earlier refresh is released before a new one is made.
            if (mlocationClient != null) {
                // Each refresh makes a new client, so the one from an earlier pull is destroyed
                // first and only one listener stays live.
                mlocationClient.onDestroy();
            }
            //初始化客户端
            mlocationClient = new AMapLocationClient(mContext);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // One-shot mode means the client reports a single fix and then stops.
            mLocationOption.setOnceLocation(true);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            LogWeather.i("启动定位");

            // Both flags are reset so that the first callback of this request is passed on; see
            // the flag fields.
            isFirstLocationChanged = true;
            isFirstLocationChangedIN = true;
            //启动定位
            mlocationClient.startLocation();
        }catch (Exception e){
            e.printStackTrace();
            // A failure while setting up AMap is handled like an AMap location error: it falls
            // back to the platform provider.
            mHandler.sendEmptyMessage(USE_GOOGLE_TO_LOCATION_MSG);
        }
    }

    /*****定位监听 start***/
    private AMapLocationClient mlocationClient = null;
    /**
     * Rebuilt on every refresh together with the client.
     */
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Used with isFirstLocationChangedIN, set to true before each request. The first callback is
     * passed on and clears this flag; the second only sets it back to true; from the third on,
     * every callback is passed on. AMap runs in one-shot mode and the platform listener stops
     * itself, so usually only the first callback occurs.
     */
    private boolean isFirstLocationChanged = true; //第一次定位回调
    /**
     * True only until the first callback of a request has run.
     */
    private boolean isFirstLocationChangedIN = true; //第一次定位回调

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                LogWeather.i("定位成功 onLocationChanged");
                String province = amapLocation.getProvince();
                String city = amapLocation.getCity();
                String country = amapLocation.getCountry();
                String district = amapLocation.getDistrict();
                double geoLng = amapLocation.getLongitude();
                double geoLat = amapLocation.getLatitude();
                LogWeather.i("AMap country1 ="+country+",city = "+city+",district ="+district+",province ="+province);

                //先判断高德地图地址返回的字段是否为空，都为空切换到Google地图
                if(TextUtils.isEmpty(city) && TextUtils.isEmpty(district)){
                    LogWeather.i("高德地图定位，城市和区都为空，切换到Google地图定位");
                    mHandler.sendEmptyMessage(USE_GOOGLE_TO_LOCATION_MSG);
                    return;
                }
                //判断国家名称是否为空，为空再用经纬度重新定位下
                String countryCode = null;
                boolean isUserInChina = true; //是否在中国
                // The country name counts as China when it contains the localized "china" string
                // or equals "china", ignoring case.
                if (!TextUtils.isEmpty(country)) {
                    if(country.contains(StringUtil.getInstance().getStringResources(R.string.china))||"china".equalsIgnoreCase(country)){
                        isUserInChina =  true;
                    }else{
                        isUserInChina =  false;
                    }
                }else{
                    // With no country name, the coordinates are reverse-geocoded. A failed lookup
                    // or an empty country code is treated as being in China.
                    Address address = null;
                    try{
                        address = GPSUtils.getInstance().getAddress(mContext, amapLocation,Locale.getDefault());
                    }catch (Exception e){
                        LogWeather.i("AMapLocation onLocationChanged Exception ="+e);
                    }

                    if(address != null){
                        countryCode = address.getCountryCode(); //国家代码
                    }
                    //如果国家代码为空，就认为在中国
                    if (!TextUtils.isEmpty(countryCode)) {
                        isUserInChina = "CN".equals(countryCode);
                    }else{
                        isUserInChina = true;
                    }
                }
                //判断放回的定位是否在中国
                if(TextUtils.isEmpty(countryCode) && isUserInChina){
                    countryCode = "CN";
                }

                if(!isUserInChina){ //不在中国，使用google定位
                    mHandler.sendEmptyMessage(USE_GOOGLE_TO_LOCATION_MSG);
                    return;
                }

                if(isFirstLocationChanged){
                    if(isFirstLocationChangedIN){
                        isFirstLocationChanged = false;
                    }
                    CityInfo cityInfo = new CityInfo();
                    cityInfo.setInChina(isUserInChina);
                    cityInfo.setCountryCode(countryCode);
                    // The district is stored as CityZh, which LOCATION_OK_MSG compares and the
                    // switch dialog shows; the city goes into LeaderZh.
                    cityInfo.setCityZh(district);
                    cityInfo.setLeaderZh(city);
                    cityInfo.setProvinceZh(province);
                    cityInfo.setGpsLat(geoLat);
                    cityInfo.setGpsLon(geoLng);
                    LogWeather.i("AMap 获取定位结果 CityInfo ="+new Gson().toJson(cityInfo));
                    Message cityInfoMsg = new Message();
                    cityInfoMsg.obj = cityInfo;
                    cityInfoMsg.what = LOCATION_OK_MSG;
                    mHandler.sendMessage(cityInfoMsg);
                }else{
                    isFirstLocationChanged = true;
                }
                isFirstLocationChangedIN = false;
            } else {
                LogWeather.i("1");
                // Any AMap error code other than 0 goes to the platform provider, so AMap errors
                // never reach GET_LOCATION_FAIL_MSG.
                mHandler.sendEmptyMessage(USE_GOOGLE_TO_LOCATION_MSG);
                //定位失败
                LogWeather.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        } else {
            // A null result is handled like an AMap error.
            mHandler.sendEmptyMessage(USE_GOOGLE_TO_LOCATION_MSG);
        }
    }
    /*****定位监听 end***/

    private boolean isShowSwitchCityDialog = false;

    /**
     * Asks whether to use the newly found district. OK sends the new city and Cancel sends the
     * previous one from mLastCityInfo. Both need the network and skip sending for device type 1.
     * The show flag is cleared on every button path, so one dialog shows at a time.
     */
    private void showSwitchCityDialog(CityInfo currentCityInfo) {
        if (isShowSwitchCityDialog) {
            return;
        }
        SwitchCityDialog.Builder builder = new SwitchCityDialog.Builder(WeatherActivity.this);

        String shiDingClickText = StringUtil.getInstance().getStringResources(R.string.hao);
        String shiFouQieHuanText = StringUtil.getInstance().getStringResources(R.string.whether_to_switch);
        // The title is the "you are in" text followed by the new district name.
        String individualCityName = StringUtil.getInstance().getStringResources(R.string.you_are_in) + currentCityInfo.getCityZh();

        builder.setPositiveButton(shiDingClickText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //检测到有网络，同步天气网络
                        boolean isNetOk = NetworkUtils.getInstance(mContext).isNetworkAvailable();
                        if(!isNetOk){ //没有网络
                            showAlphaDismissDialog(2);
                            LogWeather.i(" showSwitchCityDialog 没有网络");
                            dialog.dismiss();
                            isShowSwitchCityDialog = false;
                            return;
                        }
                        //如果是手环类型，就不给手环发送指令了
                        if(SPUtil.getInstance().getDeviceType() != 1){
                            WriteCommandToBLE.getInstance(mContext).syncWeatherToBLE(currentCityInfo);
                        }
                        dialog.dismiss();
                        isShowSwitchCityDialog = false;
                    }
                });

        builder.setNegativeButton(StringUtil.getInstance().getStringResources(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //检测到有网络，同步天气网络
                        boolean isNetOk = NetworkUtils.getInstance(mContext).isNetworkAvailable();
                        if(!isNetOk){ //没有网络
                            showAlphaDismissDialog(2);
                            LogWeather.i(" showSwitchCityDialog 没有网络");
                            dialog.dismiss();
                            isShowSwitchCityDialog = false;
                            return;
                        }

                        //如果是手环类型，就不给手环发送指令了
                        if(SPUtil.getInstance().getDeviceType() != 1){
                            // Cancel sends the city cached before this fix again, so the device
                            // keeps its earlier city.
                            WriteCommandToBLE.getInstance(mContext).syncWeatherToBLE(mLastCityInfo);
                        }
                        dialog.dismiss();
                        isShowSwitchCityDialog = false;
                    }
                });

        builder.create().show();
        builder.setMessage(shiFouQieHuanText);
        builder.setTitle(individualCityName);
        isShowSwitchCityDialog = true;
    }

    /***google定位****/
    private LocationManager locationManager;  //定位相关的

    private void startGoolgeLocation() {
        LogWeather.i("startGoolgeLocation");

        // Resets the flags so the first platform fix is passed on, as for AMap.
        isFirstLocationChanged = true;
        isFirstLocationChangedIN = true;

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);// 设置低精度
        criteria.setAltitudeRequired(false);// 不要求海拔
        criteria.setBearingRequired(false);// 不要求方位
        criteria.setCostAllowed(false);// 不允许有话费
        criteria.setPowerRequirement(Criteria.POWER_LOW);// 低功耗

        // Assigned before the permission request, so stopGoolgeLocation and onDestroy find it once
        // the listener has been registered.
        locationManager = (LocationManager) getSystemService(
                Context.LOCATION_SERVICE);

        // A request that is already queued is not started once the screen is finishing.
        if(!isFinishing()) {
            String[] permissions = UtePermissionsUtils.getInstance().locationPermissionsForeground();
            PermissoinUploadUtil.getInstance().requestPermission("2", WeatherActivity.this,
                    permissions, new PermissoinUploadUtil.PermissionCallback() {
                        @Override
                        public void OnPermissionCallback(boolean isSetted) {
                            if (isSetted) {
                                try {
                                    // The network provider reports at most once every 3 s, with no
                                    // minimum distance. A SecurityException is only logged; no
                                    // failure message is sent for it.
                                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                            3 * 1000, 0, locationListener);
                                } catch (SecurityException e){
                                    LogWeather.i("onMapReady SecurityException ="+e);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Only called from the listener, which is registered only after startGoolgeLocation has set
     * locationManager.
     */
    private void stopGoolgeLocation() {
        LogWeather.i("stopGoolgeLocation");
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Reverse-geocodes each fix: the locality becomes the city and the sub-locality the district,
     * to match the AMap fields. It then stops updates after every callback, with or without a
     * location.
     */
    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (location != null) {
                double geoLat = location.getLatitude();
                double geoLng = location.getLongitude();
                double altitude = location.getAltitude();
                float accuracy = location.getAccuracy();
                Address address = null;
                try {
                    address = GPSUtils.getInstance().getAddress(mContext, location,Locale.getDefault());
                }catch (Exception e){
                    LogWeather.i("GoolgeLocation onLocationChanged Exception ="+e);
                }
                String countryName = null;
                String countryCode = null;
                String city = null; //对应高德地图的城市 city
                String district = null; //对应高德地图的区 district
                // Province defaults to "" while the other fields stay null when the address lookup
                // gives nothing.
                String province = "";
                if(address != null){
                    countryName = address.getCountryName();
                    countryCode = address.getCountryCode(); //国家代码
                    city = address.getLocality();
                    district = address.getSubLocality();
                    province = address.getAdminArea();
                }
                LogWeather.i("provider="+location.getProvider() + ",geoLat =" + geoLat + ",geoLng ="+geoLng
                +",altitude =" + altitude+",accuracy ="+accuracy+"，outOfChina ="+ Utils.outOfChina(geoLat,geoLng));
                LogWeather.i("Google country ="+countryName+",countryCode = "+countryCode+",city = "+city+",district ="+district+",province ="+province);
                // The country name decides first and the country code second; with neither, the
                // user is taken to be in China.
                boolean isUserInChina = true; //是否在中国
                if(isFirstLocationChanged){
                    if(isFirstLocationChangedIN){
                        isFirstLocationChanged = false;
                    }
                    if(!TextUtils.isEmpty(countryName)){
                        if(countryName.contains(StringUtil.getInstance().getStringResources(R.string.china))|| "china".equalsIgnoreCase(countryName)){
                            isUserInChina =  true;
                        }else{
                            isUserInChina =  false;
                        }
                    }else if(!TextUtils.isEmpty(countryCode)){
                        isUserInChina = "CN".equals(countryCode);
                    }
                    //如果国家代码为空，就认为在中国
                    if(TextUtils.isEmpty(countryCode) && isUserInChina){
                        countryCode = "CN";
                    }
                    CityInfo cityInfo = new CityInfo();
                    cityInfo.setInChina(isUserInChina);
                    cityInfo.setCountryCode(countryCode);
                    cityInfo.setCityZh(district);
                    cityInfo.setLeaderZh(city);
                    cityInfo.setProvinceZh(province);
                    cityInfo.setGpsLat(geoLat);
                    cityInfo.setGpsLon(geoLng);
                    LogWeather.i("Google 获取定位结果 CityInfo ="+new Gson().toJson(cityInfo));
                    //停止定位
                    stopGoolgeLocation();
                    Message cityInfoMsg = new Message();
                    cityInfoMsg.obj = cityInfo;
                    cityInfoMsg.what = LOCATION_OK_MSG;
                    mHandler.sendMessage(cityInfoMsg);
                }else{
                    isFirstLocationChanged = true;
                }
                isFirstLocationChangedIN = false;
            }else{
                //没有位置信息
                Intent intent = new Intent("get_location_fail_action_gloryme");
                intent.putExtra("amap_location_error_code_key",-1); //定位错误码：-1，没有定位数据
                mContext.sendBroadcast(intent);
            }
            stopGoolgeLocation();
        }

        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };


    /**
     * @param type 提示弹窗
     */
    private void showAlphaDismissDialog(int type) {
        CustomAutoQuitDialog.Builder builder = new CustomAutoQuitDialog.Builder(this);
        // The duration is set before create(), so type 28 gets the 500 ms fade.
        if(type == 28){
            builder.setAnimDuration(500);
        }
        builder.create().show();

        switch (type) {
            case 1:
                builder.setMessage(GlobalVariable.CONNECTION_STATUS == 1 ?
                        StringUtil.getInstance().getStringResources(R.string.YC_Dolen_connecting) : StringUtil.getInstance().getStringResources(R.string.have_not_connect_ble));
                break;
            case 2:
                builder.setMessage(StringUtil.getInstance().getStringResources(R.string.network_disable));
                break;
            case 4:
                builder.setMessage(StringUtil.getInstance().getStringResources(R.string.syncing_in_background));
                break;
            case 5:
                builder.setMessage(StringUtil.getInstance().getStringResources(R.string.setting_successful));
                builder.setImageRes(R.drawable.icon_gou);
                break;
            case 21: //正在测心率
                builder.setMessage(StringUtil.getInstance().getStringResources(R.string.rate_detecting));
                break;
            case 28:
                builder.setMessageVisible(false);
                builder.setImageRes(R.drawable.icon_gou);
                break;
        }
    }

    /**
     * Runs only when the network is up. It uploads today's log, named yyyy-MM-dd_weather.txt under
     * the app's logs/weather external files folder, if that file exists. Locale.US keeps the date
     * digits ASCII.
     */
    private void upLoadWeatherLog(){
        boolean isNetOk = NetworkUtils.getInstance(mContext).isNetworkAvailable();
        if(isNetOk){ //检测到有网络
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // getExternalFilesDir may return null, which becomes the text "null"; the file check
            // then fails and nothing is uploaded.
            String filePath = getExternalFilesDir("logs/weather")+"";
            String fileName = sdf.format(new Date()) +"_weather.txt";
            boolean isFile = isFileExists(filePath+"/"+fileName);
            LogWeather.i("uploadFile filePath="+filePath+",fileName="+fileName+",isFile="+ isFile);

            if (!TextUtils.isEmpty(filePath)
                    && !TextUtils.isEmpty(fileName)
                    && isFile) { //日志文件存在
                new ossTask().execute(filePath+"/"+fileName,fileName);
            }
        }
    }

    /**
     * Runs the upload off the main thread. params[0] is the full path, params[1] the file name,
     * and the result is only logged.
     */
    private class ossTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            boolean isSuccess = OssUploadFile.getInstance(mContext).uploadFile(params[0],params[1],"weatherLog");
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            LogWeather.i("result="+ isSuccess);
        }

    }

    /**
     * Only a regular file counts; a directory with that name gives false.
     */
    private boolean isFileExists(String strFile) {
        File f = new File(strFile);

        return f.isFile() && f.exists();
    }

    private boolean isActivityRunning(){
        return !isFinishing();
    }
}
