/*
 * Keeps the app's records in one SQLite database with seven tables, opened through
 * SQLiteOpenHelper, which calls onCreate on first open and onUpgrade when DB_VERSION rises. Most
 * writers insert with CONFLICT_REPLACE on each table's primary key, so saving a record whose key
 * already exists overwrites it; the weather table holds a single row at id 1. Readers close their
 * cursors on every path, and yes/no checks count rows through DatabaseUtils.queryNumEntries.
 * TABLES lists all the tables and drives both the upgrade drop and the full wipe.
 */
package com.yc.pedometer.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yc.pedometer.bpprotocol.BpTimedTestInfo;
import com.yc.pedometer.info.SevenDayWeatherInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store: one table for each kind of record.
 */
public class UTESQLOperate extends SQLiteOpenHelper {
    private static final String DB_NAME = "pedometer.db";
    /**
     * Raising this makes onUpgrade drop and recreate every table, which loses all stored rows.
     */
    private static final int DB_VERSION = 1;
    public static final String TABLE_WEATHER = "seven_day_weather";
    public static final String TABLE_ECG = "ecg_record";
    public static final String TABLE_TRAINING_PLAN = "training_plan";
    public static final String TABLE_BP_TIMED_TEST = "bp_timed_test";
    public static final String TABLE_ALARM_CLOCK = "alarm_clock";
    public static final String TABLE_EVENT = "event_remind";
    public static final String TABLE_OTHER_APP = "other_app_remind";
    /**
     * A table missing from this list is left untouched by both onUpgrade and isDeleteAllSQLTable.
     */
    private static final String[] TABLES = {TABLE_WEATHER, TABLE_ECG, TABLE_TRAINING_PLAN,
            TABLE_BP_TIMED_TEST, TABLE_ALARM_CLOCK, TABLE_EVENT, TABLE_OTHER_APP};

    private static UTESQLOperate instance;
    private final Context mContext;

    /**
     * One store per application; a new application (a fresh process) opens its own.
     */
    public static synchronized UTESQLOperate getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The contexts are compared by reference: the same application context reuses the helper,
        // and any other context builds a new one bound to it.
        if (instance == null || instance.mContext != app) {
            instance = new UTESQLOperate(app);
        }
        return instance;
    }

    private UTESQLOperate(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The weather columns hold today, the current conditions and the three following days.
        db.execSQL("CREATE TABLE " + TABLE_WEATHER + " (id INTEGER PRIMARY KEY, city_name TEXT, update_time INTEGER,"
                + " today_date TEXT, today_weather_txt TEXT, today_weather_code TEXT, today_tmp_max INTEGER,"
                + " today_tmp_min INTEGER, today_tmp_current INTEGER, now_weather_txt TEXT, now_weather_code TEXT,"
                + " today_pm25 INTEGER, hum INTEGER, uv INTEGER, today_sunrise TEXT, today_sunset TEXT,"
                + " second_day_date TEXT, second_day_weather_txt TEXT, second_day_weather_code TEXT,"
                + " second_day_tmp_max INTEGER, second_day_tmp_min INTEGER,"
                + " third_day_date TEXT, third_day_weather_txt TEXT, third_day_weather_code TEXT,"
                + " third_day_tmp_max INTEGER, third_day_tmp_min INTEGER,"
                + " fourth_day_date TEXT, fourth_day_weather_txt TEXT, fourth_day_weather_code TEXT,"
                + " fourth_day_tmp_max INTEGER, fourth_day_tmp_min INTEGER)");
        // The ECG key is the test's time string, and person starts at 0.
        db.execSQL("CREATE TABLE " + TABLE_ECG + " (calendar_time TEXT PRIMARY KEY, heart_rate INTEGER,"
                + " valid INTEGER, person INTEGER DEFAULT 0)");
        // This table has only an id, because trainingHasBeenSet just counts its rows.
        db.execSQL("CREATE TABLE " + TABLE_TRAINING_PLAN + " (id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE " + TABLE_BP_TIMED_TEST + " (id INTEGER PRIMARY KEY, status INTEGER, hour INTEGER, minute INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_ALARM_CLOCK + " (id INTEGER PRIMARY KEY, status INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_EVENT + " (id INTEGER PRIMARY KEY, status INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_OTHER_APP + " (package_name TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped before being rebuilt, so an upgrade keeps no data.
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /**
     * Replaces the stored forecast with this one.
     */
    public void saveSevenDayWeather(SevenDayWeatherInfo info) {
        ContentValues v = new ContentValues();
        // The fixed id 1 with CONFLICT_REPLACE keeps at most one forecast row; each save removes
        // the old row and inserts this one.
        v.put("id", 1);
        v.put("city_name", info.getCityName());
        v.put("update_time", info.getUpdateTime());
        v.put("today_date", info.getTodayDate());
        v.put("today_weather_txt", info.getTodayWeatherTxt());
        v.put("today_weather_code", info.getTodayWeatherCode());
        v.put("today_tmp_max", info.getTodayTmpMax());
        v.put("today_tmp_min", info.getTodayTmpMin());
        v.put("today_tmp_current", info.getTodayTmpCurrent());
        v.put("now_weather_txt", info.getNowWeatherTxt());
        v.put("now_weather_code", info.getNowWeatherCode());
        v.put("today_pm25", info.getTodayPm25());
        v.put("hum", info.getHum());
        v.put("uv", info.getUv());
        v.put("today_sunrise", info.getTodaySunrise());
        v.put("today_sunset", info.getTodaySunset());
        v.put("second_day_date", info.getSecondDayDate());
        v.put("second_day_weather_txt", info.getSecondDayWeatherTxt());
        v.put("second_day_weather_code", info.getSecondDayWeatherCode());
        v.put("second_day_tmp_max", info.getSecondDayTmpMax());
        v.put("second_day_tmp_min", info.getSecondDayTmpMin());
        v.put("third_day_date", info.getThirdDayDate());
        v.put("third_day_weather_txt", info.getThirdDayWeatherTxt());
        v.put("third_day_weather_code", info.getThirdDayWeatherCode());
        v.put("third_day_tmp_max", info.getThirdDayTmpMax());
        v.put("third_day_tmp_min", info.getThirdDayTmpMin());
        v.put("fourth_day_date", info.getFourthDayDate());
        v.put("fourth_day_weather_txt", info.getFourthDayWeatherTxt());
        v.put("fourth_day_weather_code", info.getFourthDayWeatherCode());
        v.put("fourth_day_tmp_max", info.getFourthDayTmpMax());
        v.put("fourth_day_tmp_min", info.getFourthDayTmpMin());
        getWritableDatabase().insertWithOnConflict(TABLE_WEATHER, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored forecast, or null before the first one is stored.
     */
    public SevenDayWeatherInfo querySevenDayWeather() {
        // Limit 1 reads the single stored row; an empty table gives a cursor with no first row, so
        // null is returned.
        Cursor c = getReadableDatabase().query(TABLE_WEATHER, null, null, null, null, null, null, "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            SevenDayWeatherInfo info = new SevenDayWeatherInfo();
            info.setCityName(str(c, "city_name"));
            // Read as long so that values beyond int range survive.
            info.setUpdateTime(c.getLong(c.getColumnIndexOrThrow("update_time")));
            info.setTodayDate(str(c, "today_date"));
            info.setTodayWeatherTxt(str(c, "today_weather_txt"));
            info.setTodayWeatherCode(str(c, "today_weather_code"));
            info.setTodayTmpMax(num(c, "today_tmp_max"));
            info.setTodayTmpMin(num(c, "today_tmp_min"));
            info.setTodayTmpCurrent(num(c, "today_tmp_current"));
            info.setNowWeatherTxt(str(c, "now_weather_txt"));
            info.setNowWeatherCode(str(c, "now_weather_code"));
            info.setTodayPm25(num(c, "today_pm25"));
            info.setHum(num(c, "hum"));
            info.setUv(num(c, "uv"));
            info.setTodaySunrise(str(c, "today_sunrise"));
            info.setTodaySunset(str(c, "today_sunset"));
            info.setSecondDayDate(str(c, "second_day_date"));
            info.setSecondDayWeatherTxt(str(c, "second_day_weather_txt"));
            info.setSecondDayWeatherCode(str(c, "second_day_weather_code"));
            info.setSecondDayTmpMax(num(c, "second_day_tmp_max"));
            info.setSecondDayTmpMin(num(c, "second_day_tmp_min"));
            info.setThirdDayDate(str(c, "third_day_date"));
            info.setThirdDayWeatherTxt(str(c, "third_day_weather_txt"));
            info.setThirdDayWeatherCode(str(c, "third_day_weather_code"));
            info.setThirdDayTmpMax(num(c, "third_day_tmp_max"));
            info.setThirdDayTmpMin(num(c, "third_day_tmp_min"));
            info.setFourthDayDate(str(c, "fourth_day_date"));
            info.setFourthDayWeatherTxt(str(c, "fourth_day_weather_txt"));
            info.setFourthDayWeatherCode(str(c, "fourth_day_weather_code"));
            info.setFourthDayTmpMax(num(c, "fourth_day_tmp_max"));
            info.setFourthDayTmpMin(num(c, "fourth_day_tmp_min"));
            return info;
        } finally {
            // Closing in finally releases the cursor on the null return and also when a column
            // lookup throws.
            c.close();
        }
    }

    /**
     * Stores one ECG test's record under its time key (yyyyMMddHHmmss).
     */
    public void saveEcgRecord(String calendarTime, int heartRate, boolean valid) {
        ContentValues v = new ContentValues();
        v.put("calendar_time", calendarTime);
        v.put("heart_rate", heartRate);
        v.put("valid", valid ? 1 : 0);
        // person is reset to 0 on every save, so saving the same time key again discards any
        // earlier changeEcgPerson.
        v.put("person", 0);
        getWritableDatabase().insertWithOnConflict(TABLE_ECG, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void changeEcgPerson(String calendarTime, int person) {
        ContentValues v = new ContentValues();
        v.put("person", person);
        // Only the row with that exact key changes; an unknown key updates nothing and raises no
        // error.
        getWritableDatabase().update(TABLE_ECG, v, "calendar_time = ?", new String[]{calendarTime});
    }

    /** The heart rate of the ECG record, 0 when there is none. */
    public int queryEcgHeartRate(String calendarTime) {
        // Try-with-resources closes the cursor, and when no row matches the method returns 0
        // instead of throwing.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT heart_rate FROM " + TABLE_ECG + " WHERE calendar_time = ?", new String[]{calendarTime})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public boolean trainingHasBeenSet() {
        // Any row at all counts as set.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_TRAINING_PLAN) > 0;
    }

    public void saveBpTimedTest(BpTimedTestInfo info) {
        ContentValues v = new ContentValues();
        // id is the key, so saving a test with an existing id replaces its status and time.
        v.put("id", info.getTimedTestId());
        v.put("status", info.getTimedTestStatus());
        v.put("hour", info.getHour());
        v.put("minute", info.getMinute());
        getWritableDatabase().insertWithOnConflict(TABLE_BP_TIMED_TEST, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveBpTimedTest(List<BpTimedTestInfo> list) {
        // getWritableDatabase hands back the same open database that saveBpTimedTest(info) writes
        // to, so every insert joins this transaction.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (BpTimedTestInfo info : list) {
                saveBpTimedTest(info);
            }
            // This line is reached only when no insert threw; otherwise endTransaction rolls the
            // whole list back, so the table gets all of the list or none of it. An empty list
            // commits nothing.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every stored timed test in id order, as a list the caller may change.
     */
    public List<BpTimedTestInfo> queryBpTimedTestAll() {
        List<BpTimedTestInfo> list = new ArrayList<>();
        // Rows are sorted by id ascending, and an empty table gives an empty list.
        Cursor c = getReadableDatabase().query(TABLE_BP_TIMED_TEST, null, null, null, null, null, "id ASC");
        try {
            while (c.moveToNext()) {
                list.add(new BpTimedTestInfo(num(c, "id"), num(c, "status"), num(c, "hour"), num(c, "minute")));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public boolean isAlarmClockOpen() {
        // True when at least one alarm row has status 1.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_ALARM_CLOCK, "status = ?", new String[]{"1"}) > 0;
    }

    public boolean isEventOpen() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_EVENT, "status = ?", new String[]{"1"}) > 0;
    }

    public void deleteAllAlarmClock() {
        // A null where clause deletes every row.
        getWritableDatabase().delete(TABLE_ALARM_CLOCK, null, null);
    }

    /**
     * Empties every table (factory reset); false when the deletion failed and nothing was removed.
     */
    public boolean isDeleteAllSQLTable() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String table : TABLES) {
                // Rows are deleted but the tables are kept, unlike in onUpgrade.
                db.delete(table, null, null);
            }
            db.setTransactionSuccessful();
            // The return still passes through finally, and that endTransaction commits because the
            // transaction was marked successful.
            return true;
        } catch (SQLException e) {
            // A failed delete skips setTransactionSuccessful, so endTransaction also restores the
            // tables that were already emptied.
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Whether the app is in the "other apps" reminder list.
     */
    public boolean isPackageNameExit(String packageName) {
        // package_name is the key, so the count is 0 or 1.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_OTHER_APP, "package_name = ?", new String[]{packageName}) > 0;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for a column name the cursor lacks,
     * instead of reading index -1.
     */
    private static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static int num(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }
}
