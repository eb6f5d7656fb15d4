/*
 * Stores the app settings, the bound band's reported state and the user's profile as typed getters
 * and setters over one private SharedPreferences file, each getter naming its own default. Every
 * setter writes with apply, so a value is readable at once in memory and reaches disk later; every
 * call reopens the file through the application context, which must exist before first use. Some
 * values are JSON objects serialized with Gson, and the band's function list is a family of keys
 * sharing one prefix that clearFunctionList removes together.
 */
package com.yc.pedometer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.yc.gloryfit.R;
import com.yc.pedometer.MyApplication;
import com.yc.pedometer.bpprotocol.el.bean.SinkModelBean;
import com.yc.pedometer.weather.CityInfo;

import java.util.Calendar;
import java.util.Locale;

/**
 * The app's settings and the bound band's state, kept in SharedPreferences. Defaults describe a
 * fresh app: no band bound, not connected, nothing known about the band.
 */
public class SPUtil {
    /**
     * The file name every getter and setter reads; renaming it loses all saved settings.
     */
    private static final String SP_NAME = "gloryfit_sp";
    /**
     * Prefix for the numbered function-list keys; clearFunctionList relies on every such key
     * starting with it.
     */
    private static final String FUNCTION_LIST = "function_list_";
    /**
     * Default for both last-connected addresses, returned when no band has been saved.
     */
    private static final String NO_ADDRESS = "00:00:00:00:00:00";
    private static SPUtil instance;

    /**
     * Created lazily on first use; the instance holds no state, so each method goes straight to
     * the preferences file.
     */
    public static SPUtil getInstance() {
        if (instance == null) {
            instance = new SPUtil();
        }
        return instance;
    }

    private SharedPreferences sp() {
        // Fetched on every call instead of cached; the platform returns the same preferences
        // object for a name, so the cost is a lookup.
        return MyApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private boolean getBoolean(String key, boolean def) { return sp().getBoolean(key, def); }
    /**
     * Each put opens its own editor and applies one key, so two setters called in a row are two
     * separate asynchronous writes.
     */
    private void putBoolean(String key, boolean value) { sp().edit().putBoolean(key, value).apply(); }
    private int getInt(String key, int def) { return sp().getInt(key, def); }
    private void putInt(String key, int value) { sp().edit().putInt(key, value).apply(); }
    private float getFloat(String key, float def) { return sp().getFloat(key, def); }
    private void putFloat(String key, float value) { sp().edit().putFloat(key, value).apply(); }
    private String getString(String key, String def) { return sp().getString(key, def); }
    private void putString(String key, String value) { sp().edit().putString(key, value).apply(); }
    /**
     * Removal applies like the puts; the getter's default is returned right after.
     */
    private void remove(String key) { sp().edit().remove(key).apply(); }

    // The bound band and its link
    public int getBindDeviceStatus() { return getInt("bind_device_status", 0); }
    /**
     * 0 is the default for an app that has never bound a band.
     */
    public void setBindDeviceStatus(int value) { putInt("bind_device_status", value); }
    /**
     * Writes bind_device_type, a key separate from the device_type that getDeviceType reads.
     */
    public void setBindDeviceType(int value) { putInt("bind_device_type", value); }
    public int getDeviceType() { return getInt("device_type", 0); }
    public void setDeviceType(int value) { putInt("device_type", value); }
    /**
     * Read by Updates to tell listeners whether the band is connected; false until something sets
     * it.
     */
    public boolean getBleConnectStatus() { return getBoolean("ble_connect_status", false); }
    public void setBleConnectStatus(boolean value) { putBoolean("ble_connect_status", value); }
    public String getLastConnectDeviceAddress() { return getString("last_connect_device_address", NO_ADDRESS); }
    /**
     * Saving an empty or malformed address makes GattDeviveConnection.isConnect report false, as
     * it checks the address format first.
     */
    public void setLastConnectDeviceAddress(String value) { putString("last_connect_device_address", value); }
    public String getLastConnectDeviceAddressBt3() { return getString("last_connect_device_address_bt3", NO_ADDRESS); }
    public void setLastConnectDeviceAddressBt3(String value) { putString("last_connect_device_address_bt3", value); }
    /**
     * The caller supplies the default, so each screen picks what to show before any name is saved.
     */
    public String getConnectDeviceName(String defaultName) { return getString("connect_device_name", defaultName); }
    public void setConnectDeviceName(String value) { putString("connect_device_name", value); }
    public String getConnectDeviceNameBt3() { return getString("connect_device_name_bt3", ""); }
    public void setConnectDeviceNameBt3(String value) { putString("connect_device_name_bt3", value); }
    /**
     * The band firmware version string; the default "0" has no 'V', so Updates.getBLEVersionStatus
     * reports no update until a real version is saved.
     */
    public String getImgLocalVersion() { return getString("img_local_version", "0"); }
    public void setImgLocalVersion(String value) { putString("img_local_version", value); }
    public String getImgLocalVersion2() { return getString("img_local_version2", "0"); }
    public void setImgLocalVersion2(String value) { putString("img_local_version2", value); }
    public int getBleBatteryValue() { return getInt("ble_battery_value", 0); }
    public void setBleBatteryValue(int value) { putInt("ble_battery_value", value); }
    public int getBleCustomBloodBbattery() { return getInt("ble_custom_blood_battery", 0); }
    public void setExitRestartService(boolean value) { putBoolean("exit_restart_service", value); }
    public boolean getSuportBpTimedTest12() { return getBoolean("suport_bp_timed_test12", false); }
    public boolean getSupportDynamicStatic() { return getBoolean("support_dynamic_static", false); }
    public boolean getSupportWechat() { return getBoolean("support_wechat", false); }

    /** The band's function-list words, by word number (1 = isSupportFunction, 2 = _Second, ...). */
    public int getFunctionList(int index) { return getInt(FUNCTION_LIST + index, 0); }
    /**
     * Word n lives under key function_list_n, so word 1 is function_list_1; unset words read as 0,
     * with no bit set, and writing one word touches only its key.
     */
    public void setFunctionList(int index, int value) { putInt(FUNCTION_LIST + index, value); }

    public void clearFunctionList() {
        // Collects all removals in one editor so they apply together; the map from getAll is only
        // read while iterating.
        SharedPreferences.Editor editor = sp().edit();
        for (String key : sp().getAll().keySet()) {
            // Matches by prefix, so every saved word is removed without knowing how many were
            // written.
            if (key.startsWith(FUNCTION_LIST)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public void setBandLanguageDisplay1(int value) { putInt("band_language_display1", value); }
    public void setBandLanguageDisplay2(int value) { putInt("band_language_display2", value); }
    public void setBandLanguageDisplay3(int value) { putInt("band_language_display3", value); }
    public void setBandLanguageDisplay4(int value) { putInt("band_language_display4", value); }
    public void setBandLanguageDisplay5(int value) { putInt("band_language_display5", value); }
    /**
     * Bit masks tested by PushMessageUtil; with the default 0 no app counts as supported until the
     * band's words are saved.
     */
    public int getPushMessageDisplay1() { return getInt("push_message_display1", 0); }
    public void setPushMessageDisplay1(int value) { putInt("push_message_display1", value); }
    public int getPushMessageDisplay2() { return getInt("push_message_display2", 0); }
    public void setPushMessageDisplay2(int value) { putInt("push_message_display2", value); }
    /**
     * Tested bit by bit in QuickSwitchUtils; with the default 0 every switch reads as unsupported.
     */
    public int getQuickSwitchList() { return getInt("quick_switch_list", 0); }
    public void setQuickSwitchList(int value) { putInt("quick_switch_list", value); }
    /**
     * Sport lists are stored as plain strings whose format the callers decide.
     */
    public void setSupSport(String value) { putString("sup_sport", value); }
    public void setSelectedSport(String value) { putString("selected_sport", value); }
    public void setSportManagementSelectedSports(String value) { putString("sport_management_selected_sports", value); }
    public void setSportManagementSupLists(String value) { putString("sport_management_sup_lists", value); }
    public void setLastPassWord(String value) { putString("last_pass_word", value); }
    public void setBpHasSetPersonalInfo(boolean value) { putBoolean("bp_has_set_personal_info", value); }
    public void setAccountID(int value) { putInt("account_id", value); }
    public void removeBodyConfirmNoLongerRemind() { remove("body_confirm_no_longer_remind"); }
    public void removeHomeItemManageJson() { remove("home_item_manage_json"); }

    // Today's activity as the band last reported it
    public int getYcPedSteps() { return getInt("yc_ped_steps", 0); }
    /**
     * Steps are an int, distance and calories are floats; all three read 0 until a report is
     * saved.
     */
    public void setYcPedSteps(int value) { putInt("yc_ped_steps", value); }
    public float getYcPedDistance() { return getFloat("yc_ped_distance", 0f); }
    public void setYcPedDistance(float value) { putFloat("yc_ped_distance", value); }
    public float getYcPedCalories() { return getFloat("yc_ped_calories", 0f); }
    public void setYcPedCalories(float value) { putFloat("yc_ped_calories", value); }

    // The user
    public String getPersonageNicks() { return getString("personage_nicks", ""); }
    public void setPersonageNicks(String value) { putString("personage_nicks", value); }
    /**
     * Until the user enters a profile these read gender true, age 25, height 170 and weight 60.
     */
    public boolean getPersonageGender() { return getBoolean("personage_gender", true); }
    public int getPersonageAge() { return getInt("personage_age", 25); }
    public int getPersonageHeight() { return getInt("personage_height", 170); }
    public int getPersonageWeight() { return getInt("personage_weight", 60); }
    /**
     * The step goal is kept as a string, default "10000"; callers parse it themselves.
     */
    public String getTodayStepsTarget() { return getString("today_steps_target", "10000"); }
    public void setTodayStepsTarget(String value) { putString("today_steps_target", value); }
    public boolean isLogin() { return getBoolean("is_login", false); }
    public String getTmallGenieID() { return getString("tmall_genie_id", ""); }
    /**
     * Both physiological flags default to true, unlike most switches here, so the feature shows
     * and counts as first opened until set false.
     */
    public boolean getShowPhysiological() { return getBoolean("show_physiological", true); }
    public void setShowPhysiological(boolean value) { putBoolean("show_physiological", value); }
    public boolean getFirstOpenPhysiological() { return getBoolean("first_open_physiological", true); }
    public void setFirstOpenPhysiological(boolean value) { putBoolean("first_open_physiological", value); }
    public void setPhysiologicalSwitch(boolean value) { putBoolean("physiological_switch", value); }
    public int getTemperatureUnitStatus() { return getInt("temperature_unit_status", 0); }
    public void setTemperatureUnitStatus(int value) { putInt("temperature_unit_status", value); }

    /** Whether the phone's country is China (then AMap locates). */
    public boolean getUserInChina() { return "CN".equalsIgnoreCase(Locale.getDefault().getCountry()); }

    /** The menstruation start date as number strings, month 1 to 12; today until one is saved. */
    public String getMenstruationStartTimeYear() { return getString("menstruation_start_year", String.valueOf(Calendar.getInstance().get(Calendar.YEAR))); }
    public String getMenstruationStartTimeMonth() { return getString("menstruation_start_month", String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1)); }
    public String getMenstruationStartTimeDay() { return getString("menstruation_start_day", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))); }

    // Switches
    /** setRate24HightSwitch and getRate24HourSwitch are one setting. */
    public boolean getRate24HourSwitch() { return getBoolean("rate_24_hour_switch", false); }
    /**
     * Both names use key rate_24_hour_switch; changing one key string alone would split the
     * setting.
     */
    public void setRate24HightSwitch(boolean value) { putBoolean("rate_24_hour_switch", value); }
    /**
     * These switch keys use capitalized names, unlike the snake_case keys above; every one
     * defaults to off.
     */
    public boolean getCallRemindSwitch() { return getBoolean("CallRemind", false); }
    public boolean getSmsRemindSwitch() { return getBoolean("SmsRemind", false); }
    public boolean getSittingRemindSwitch() { return getBoolean("SittingRemind", false); }
    public boolean getRaiseHandBrightScreenSwitch() { return getBoolean("RaiseHandBrightScreen", false); }
    public boolean getDoNotDisturbTimeSwitch() { return getBoolean("DoNotDisturbTime", false); }
    public boolean getDoNotDisturbMotorSwitch() { return getBoolean("DoNotDisturbMotor", false); }
    public boolean getDoNotDisturbMessageSwitch() { return getBoolean("DoNotDisturbMessage", false); }
    public boolean getTemperatureAutoSwitch() { return getBoolean("TemperatureAuto", false); }
    public boolean getOxygenAutoSwitch() { return getBoolean("OxygenAuto", false); }
    public boolean getMoodAutoSwitch() { return getBoolean("MoodAuto", false); }
    public boolean getDrinkWaterRemindSwitch() { return getBoolean("DrinkWaterRemind", false); }
    public boolean getWashHandsRemindSwitch() { return getBoolean("WashHandsRemind", false); }
    public boolean getEndCallReplySmsSwitch() { return getBoolean("EndCallReplySms", false); }

    // Message reminders
    public boolean getLinkedinRemindSwitch() { return getBoolean("LinkedinRemind", false); }
    /**
     * One off-by-default switch per messaging app, each under that app's own key.
     */
    public boolean getInstagramRemindSwitch() { return getBoolean("InstagramRemind", false); }
    public boolean getViberRemindSwitch() { return getBoolean("ViberRemind", false); }
    public boolean getKakaoTalkRemindSwitch() { return getBoolean("KakaoTalkRemind", false); }
    public boolean getVkontakteRemindSwitch() { return getBoolean("VkontakteRemind", false); }
    public boolean getSnapchatRemindSwitch() { return getBoolean("SnapchatRemind", false); }
    public boolean getGooglePlusRemindSwitch() { return getBoolean("GooglePlusRemind", false); }
    public boolean getGmailRemindSwitch() { return getBoolean("GmailRemind", false); }
    public boolean getQQRemindSwitch() { return getBoolean("QQRemind", false); }
    public boolean getWechatRemindSwitch() { return getBoolean("WechatRemind", false); }
    public boolean getFacebookRemindSwitch() { return getBoolean("FacebookRemind", false); }
    public boolean getFacebookMessengerRemindSwitch() { return getBoolean("FacebookMessengerRemind", false); }
    public boolean getTwitterRemindSwitch() { return getBoolean("TwitterRemind", false); }
    public boolean getWhatsappRemindSwitch() { return getBoolean("WhatsappRemind", false); }
    public boolean getLineRemindSwitch() { return getBoolean("LineRemind", false); }
    public boolean getSkypeRemindSwitch() { return getBoolean("SkypeRemind", false); }
    public boolean getHangoutsRemindSwitch() { return getBoolean("HangoutsRemind", false); }
    public boolean getFlickrRemindSwitch() { return getBoolean("FlickrRemind", false); }
    public boolean getTumblrRemindSwitch() { return getBoolean("TumblrRemind", false); }
    public boolean getPinterestRemindSwitch() { return getBoolean("PinterestRemind", false); }
    public boolean getYoutubeRemindSwitch() { return getBoolean("YoutubeRemind", false); }
    public boolean getTelegramRemindSwitch() { return getBoolean("TelegramRemind", false); }
    public boolean getTruecallerRemindSwitch() { return getBoolean("TruecallerRemind", false); }
    public boolean getPaytmRemindSwitch() { return getBoolean("PaytmRemind", false); }
    public boolean getZaloRemindSwitch() { return getBoolean("ZaloRemind", false); }
    public boolean getImoRemindSwitch() { return getBoolean("ImoRemind", false); }
    public boolean getMicrosoftTeamsRemindSwitch() { return getBoolean("MicrosoftTeamsRemind", false); }
    public void setQqContent(String value) { putString("qq_content", value); }
    public void setWechatContent(String value) { putString("wechat_content", value); }
    public void setOtherAppContent(String value) { putString("other_app_content", value); }

    // Server, weather, blood pressure
    public String getServerBaseUrl() { return getString("server_base_url", MyApplication.getContext().getString(R.string.server_base_url)); }
    /**
     * The base address for NetworkUtils.request; until one is saved it falls back to the string
     * resource, read afresh on each call.
     */
    public void setServerBaseUrl(String value) { putString("server_base_url", value); }

    /** The last city whose weather went to the band; an empty CityInfo when none. */
    public CityInfo getLastCityInfo() {
        // A saved JSON is rebuilt with Gson; saving null stores the text "null", which reads back
        // as null rather than an empty CityInfo.
        String json = getString("last_city_info", "");
        return json.isEmpty() ? new CityInfo() : new Gson().fromJson(json, CityInfo.class);
    }

    /**
     * Serializes the whole object with Gson into one string key, replacing the previous city.
     */
    public void setLastCityInfo(CityInfo cityInfo) { putString("last_city_info", new Gson().toJson(cityInfo)); }

    /** The blood-pressure algorithm's activation code (hex). */
    public String getMoodActivationCodeSp() { return getString("mood_activation_code", ""); }
    public void setMoodActivationCodeSp(String value) { putString("mood_activation_code", value); }

    /**
     * Same scheme as the city: an empty string gives a new SinkModelBean, and saved JSON is
     * rebuilt with Gson.
     */
    public SinkModelBean getElSinkModel() {
        String json = getString("el_sink_model", "");
        return json.isEmpty() ? new SinkModelBean() : new Gson().fromJson(json, SinkModelBean.class);
    }

    public void setElSinkModel(SinkModelBean bean) { putString("el_sink_model", new Gson().toJson(bean)); }
    /**
     * Removing the key makes getElSinkModel return a fresh default bean again.
     */
    public void removeElSinkModel() { remove("el_sink_model"); }
}
