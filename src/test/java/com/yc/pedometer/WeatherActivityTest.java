/*
 * Drives WeatherActivity with forecasts either saved straight into the database or written through
 * the test rule under weather/<city>.json. The Geocoder is shadowed, and the location manager and
 * dialogs are driven and read through Robolectric shadows. Each test clears the app's singletons
 * first, and the default locale is restored afterwards because some tests switch to a Chinese
 * locale. The tests cover text and background derived from a stored forecast, pull-to-refresh
 * through to the band write, switching cities, the temperature unit that needs a connected band,
 * and the no-network and failure dialogs.
 */
package com.yc.pedometer;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.yc.gloryfit.R;
import com.yc.pedometer.customview.SwitchCityDialog;
import com.yc.pedometer.customview.WeatherExceptionDialog;
import com.yc.pedometer.info.SevenDayWeatherInfo;
import com.yc.pedometer.sdk.BleCommands;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.utils.CalendarUtil;
import com.yc.pedometer.utils.SPUtil;
import com.yc.pedometer.weather.CityInfo;
import com.yc.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherActivityTest.ShadowGeo.class)
public class WeatherActivityTest {
    /**
     * A fixed update time, so the expected text can be built with CalendarUtil from the same
     * value.
     */
    private static final long UPDATED = 1765958400000L;
    @Rule
    public StandInRule standIn = new StandInRule();
    private final Application app = ApplicationProvider.getApplicationContext();
    private final LocationManager lm = app.getSystemService(LocationManager.class);
    /**
     * Captured when each test instance is created, before any test changes the locale.
     */
    private final Locale locale = Locale.getDefault();

    /** The platform geocoder: every point lies in Nanshan, Shenzhen. */
    @Implements(Geocoder.class)
    public static class ShadowGeo {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.US);
            a.setCountryName("China");
            a.setCountryCode("CN");
            a.setAdminArea("Guangdong");
            a.setLocality("Shenzhen");
            a.setSubLocality("Nanshan");
            List<Address> list = new ArrayList<>();
            list.add(a);
            return list;
        }
    }

    @Before
    public void setUp() {
        FakeBand.resetSingletons();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** A forecast as the weather server serves it (today 15..24 °C, now light rain, PM2.5 80, UV 7). */
    private static String json(String city, int current, String sunrise, String sunset) {
        // Current conditions are the same in every forecast; only the city, the current
        // temperature and the sunrise and sunset times vary.
        StringBuilder s = new StringBuilder("{\"cityName\":\"" + city + "\",\"updateTime\":" + UPDATED
                + ",\"nowWeatherTxt\":\"Light rain\",\"nowWeatherCode\":\"13\",\"todayTmpCurrent\":" + current
                + ",\"todayPm25\":80,\"hum\":65,\"uv\":7,\"todaySunrise\":\"" + sunrise + "\",\"todaySunset\":\"" + sunset + "\"");
        String[] days = {"today", "secondDay", "thirdDay", "fourthDay"};
        for (int i = 0; i < 4; i++) {
            // Day i has maximum 24+i and minimum 15-i. For example, the fourth cell (i=3) gets
            // maximum 27 and minimum 12, and its date ends in month 12, day 20.
            s.append(",\"").append(days[i]).append("Date\":\"2026-12-").append(17 + i).append("\",\"").append(days[i])
                    .append("WeatherTxt\":\"Cloudy\",\"").append(days[i]).append("WeatherCode\":\"4\",\"").append(days[i])
                    .append("TmpMax\":").append(24 + i).append(",\"").append(days[i]).append("TmpMin\":").append(15 - i);
        }
        return s.append('}').toString();
    }

    private void store(String json) {
        // Goes through Gson into SevenDayWeatherInfo, so the stored row has the same shape as a
        // server answer parsed the same way.
        UTESQLOperate.getInstance(app).saveSevenDayWeather(new Gson().fromJson(json, SevenDayWeatherInfo.class));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Fixed coordinates with the current time.
     */
    private static Location fix(String provider) {
        Location l = new Location(provider);
        l.setLatitude(22.53);
        l.setLongitude(113.93);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private WeatherActivity open() {
        return Robolectric.buildActivity(WeatherActivity.class).setup().get();
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int bgTop(WeatherActivity a) {
        // The first gradient colour is the top of the background, which tells day from night.
        return ((GradientDrawable) ((ImageView) a.findViewById(R.id.iv_weather_bg)).getDrawable()).getColors()[0];
    }

    @Test
    public void opensWithStoredForecastByDayAndNight() {
        // A sunrise at 00:00 and a sunset at 23:59 put almost every moment in daytime.
        store(json("Nanshan", 21, "00:00", "23:59"));
        WeatherActivity a = open();
        assertEquals("21°", text(a, R.id.temperature));
        assertEquals("24°", text(a, R.id.tv_weather_temperature_highest));
        assertEquals("15°", text(a, R.id.tv_weather_temperature_lowest));
        assertEquals("Nanshan", text(a, R.id.weather_address));
        assertEquals(CalendarUtil.displayDateTimeSecond2(UPDATED), text(a, R.id.weather_update_time));
        assertEquals("Light rain", text(a, R.id.climate));
        assertEquals(R.drawable.weather_icon_rain, shadowOf(((ImageView) a.findViewById(R.id.iv_climate)).getDrawable()).getCreatedFromResId());
        // PM2.5 of 80 is expected to read "Lightly polluted", and UV 7 "Very high".
        assertEquals("Lightly polluted", text(a, R.id.pm2_5));
        assertEquals("65%", text(a, R.id.humidity));
        assertEquals("Very high", text(a, R.id.uv));
        assertEquals(app.getColor(R.color.weather_day_top), bgTop(a));
        RecyclerView cells = a.findViewById(R.id.mRecyclerView);
        assertEquals(4, cells.getChildCount());
        assertEquals("12-20", ((TextView) cells.getChildAt(3).findViewById(R.id.tv_weather_day_date)).getText().toString());
        assertEquals("27°", ((TextView) cells.getChildAt(3).findViewById(R.id.tv_weather_day_max)).getText().toString());

        SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.US);
        Calendar c = Calendar.getInstance();
        // For example, at 22:00 sunrise is stored as 01:00 and sunset as 04:00.
        c.add(Calendar.HOUR_OF_DAY, 3); // sunrise 3 h from now, sunset 3 h later: now is night at any hour
        String sunrise = hm.format(c.getTime());
        c.add(Calendar.HOUR_OF_DAY, 3);
        store(json("Nanshan", 21, sunrise, hm.format(c.getTime())));
        // The broadcast makes the open activity reload the stored forecast.
        app.sendBroadcast(new Intent("get_weather_ok_action_gloryme"));
        idle();
        assertEquals(app.getColor(R.color.weather_night_top), bgTop(a));
    }

    private static boolean wrote(FakeBand band, byte command) {
        for (byte[] f : band.writtenFrames()) {
            // The first byte of each frame is its command.
            if (f[0] == command) return true;
        }
        return false;
    }

    private static Dialog latest(Class<?> type) {
        // Dialogs appear after asynchronous work, so this waits until the newest dialog is of the
        // given type and showing.
        StandInRule.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pullToRefreshFetchesLocatedCityStoresShowsAndWritesBand() throws Exception {
        standIn.write("weather/Nanshan.json", json("Nanshan", 18, "00:00", "23:59"));
        // The band is bound and connected before the activity opens, so the weather sync can write
        // to it.
        FakeBand band = FakeBand.install(app, "TM01 Band", "11:22:33:44:55:66").bind().connect();
        WeatherActivity a = open();
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        a.onRefresh();
        idle();
        // Delivers a network location to the request that onRefresh started; the shadowed geocoder
        // then names the city.
        shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
        StandInRule.waitFor(() -> "18°".equals(text(a, R.id.temperature)) && wrote(band, BleCommands.WEATHER));
        assertFalse(swipe.isRefreshing());
        assertEquals("Nanshan", UTESQLOperate.getInstance(app).querySevenDayWeather().getCityName());
        assertEquals("Nanshan", SPUtil.getInstance().getLastCityInfo().getCityZh());
        for (byte[] f : band.writtenFrames()) {
            // The third byte of the weather frame carries the current temperature, 18 here.
            if (f[0] == BleCommands.WEATHER) assertEquals(18, f[2]);
        }
    }

    @Test
    public void locatedCityOtherThanLastAsksToSwitch() throws Exception {
        Locale.setDefault(Locale.CHINA); // AMap locates in China
        standIn.write("weather/Nanshan.json", json("Nanshan", 18, "00:00", "23:59"));
        standIn.write("weather/Futian.json", json("Futian", 12, "00:00", "23:59"));
        CityInfo last = new CityInfo();
        last.setCityZh("Futian");
        SPUtil.getInstance().setLastCityInfo(last);
        grantLocation();
        // A last known GPS location is present, so the activity can locate without a simulated
        // update.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER));
        WeatherActivity a = open();
        Dialog d = latest(SwitchCityDialog.class);
        assertEquals("You are in Nanshan", text(d, R.id.tv_weather_dialog_title));
        d.findViewById(R.id.btn_weather_dialog_positive).performClick();
        StandInRule.waitFor(() -> "18°".equals(text(a, R.id.temperature)));
        assertEquals("Nanshan", SPUtil.getInstance().getLastCityInfo().getCityZh());

        // The last city is set back to Futian, so the next refresh asks again; declining keeps
        // Futian and its 12°.
        SPUtil.getInstance().setLastCityInfo(last);
        a.onRefresh();
        Dialog again = latest(SwitchCityDialog.class);
        again.findViewById(R.id.btn_weather_dialog_negative).performClick();
        StandInRule.waitFor(() -> "12°".equals(text(a, R.id.temperature)));
        assertFalse(again.isShowing());
        assertEquals("Futian", SPUtil.getInstance().getLastCityInfo().getCityZh());
    }

    @Test
    public void unitSwitchNeedsTheBand() {
        store(json("Nanshan", 21, "00:00", "23:59"));
        WeatherActivity a = open();
        a.findViewById(R.id.settings).performClick();
        // Without a connected band, the unit switch only shows the notice, and the unit and
        // temperature stay as they were.
        assertEquals(app.getString(R.string.have_not_connect_ble), text(ShadowDialog.getLatestDialog(), R.id.tv_auto_quit_message));
        assertEquals(0, SPUtil.getInstance().getTemperatureUnitStatus());
        assertEquals("21°", text(a, R.id.temperature));

        // Installing the band resets the singletons mid-test, and clearWritten drops the frames
        // written while connecting, so the last frame comes from the click.
        FakeBand band = FakeBand.install(app, "TM01 Band", "11:22:33:44:55:66").bind().connect();
        band.clearWritten();
        a.findViewById(R.id.settings).performClick();
        idle();
        // Fahrenheit: 21 °C gives 21*9/5+32 = 69.8, shown as 70°, and the maximum of 24 gives
        // 75.2, shown as 75°.
        assertEquals("70°", text(a, R.id.temperature));
        assertEquals("75°", text(a, R.id.tv_weather_temperature_highest));
        RecyclerView cells = a.findViewById(R.id.mRecyclerView);
        assertEquals("75°", ((TextView) cells.getChildAt(0).findViewById(R.id.tv_weather_day_max)).getText().toString());
        assertEquals(1, SPUtil.getInstance().getTemperatureUnitStatus());
        assertEquals(BleCommands.STEP_LEN_WEIGHT, band.lastWritten()[0]);
        // The unit goes to the band in the STEP_LEN_WEIGHT frame, with 1 at byte 3.
        assertEquals(1, band.lastWritten()[3]);
    }

    @Test
    public void noNetworkShowsNoticeAndStopsSpinner() {
        // A null active network makes the activity see no network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        grantLocation();
        WeatherActivity a = open();
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        a.onRefresh();
        idle();
        assertEquals(app.getString(R.string.network_disable), text(ShadowDialog.getLatestDialog(), R.id.tv_auto_quit_message));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void failedFetchAndFailedLocationShowTheirDialogsAndUploadTheLog() throws Exception {
        grantLocation();
        WeatherActivity a = open();
        a.onRefresh();
        idle();
        // Nothing was written for Nanshan, so the fetch fails with HTTP 404 and the message starts
        // with that code.
        shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER)); // Nanshan: the server has no forecast
        Dialog d = latest(WeatherExceptionDialog.class);
        assertTrue(text(d, R.id.tv_weather_dialog_message).startsWith(app.getString(R.string.get_weather_fail) + "(1,HTTP 404"));
        // The log path is named after today's date and is read through the test rule.
        String log = "uploads/weatherLog/" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "_weather.txt";
        StandInRule.waitFor(() -> standIn.read(log).contains("syncWeatherToBLE failed"));
        d.findViewById(R.id.btn_weather_dialog_positive).performClick();

        a.onRefresh();
        idle();
        // A null location given to the one registered listener counts as a failed location, with
        // code -1.
        shadowOf(lm).getLocationUpdateListeners().get(0).onLocationChanged((Location) null);
        Dialog located = latest(WeatherExceptionDialog.class);
        assertEquals(app.getString(R.string.location_fail) + "(-1)", text(located, R.id.tv_weather_dialog_message));
    }

    @Test
    public void leavingBeforeAFixEndsTheLocationRequest() {
        grantLocation();
        ActivityController<WeatherActivity> screen = Robolectric.buildActivity(WeatherActivity.class).setup();
        idle();
        // The activity asks for location updates on its own once started, so exactly one listener
        // is registered.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void chineseLocaleAddressOpensSwitchCityWhoseResultIsSynced() throws Exception {
        Locale.setDefault(Locale.CHINA);
        standIn.write("weather/Futian.json", json("Futian", 12, "00:00", "23:59"));
        WeatherActivity a = open();
        a.findViewById(R.id.weather_address).performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySwitchCity.class.getName(), started.getComponent().getClassName());
        // The activity is started with the intent MainActivity requested, as the system would
        // start it.
        ActivitySwitchCity s = Robolectric.buildActivity(ActivitySwitchCity.class, started).setup().get();
        ((EditText) s.findViewById(R.id.et_city_name)).setText("Futian");
        s.findViewById(R.id.btn_switch_city_ok).performClick();
        assertTrue(s.isFinishing());
        // Result code 10 with the chosen city is handed back to the weather screen, which then
        // loads Futian's forecast.
        assertEquals(10, shadowOf(s).getResultCode());
        shadowOf(a).receiveResult(started, 10, shadowOf(s).getResultIntent());
        StandInRule.waitFor(() -> "12°".equals(text(a, R.id.temperature)));
        assertEquals("Futian", text(a, R.id.weather_address));
    }
}
