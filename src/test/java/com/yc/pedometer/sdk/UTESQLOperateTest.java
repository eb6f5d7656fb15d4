package com.yc.pedometer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.yc.pedometer.bpprotocol.BpTimedTestInfo;
import com.yc.pedometer.info.SevenDayWeatherInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The store's rules: replace by key, id order, one forecast, per-record updates. */
@RunWith(RobolectricTestRunner.class)
public class UTESQLOperateTest {
    private final UTESQLOperate store = UTESQLOperate.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void timedTestsAreReplacedByIdAndListedInIdOrder() {
        store.saveBpTimedTest(Arrays.asList(new BpTimedTestInfo(3, 0, 16, 0), new BpTimedTestInfo(1, 0, 10, 0)));
        store.saveBpTimedTest(new BpTimedTestInfo(1, 1, 11, 45));
        List<BpTimedTestInfo> all = store.queryBpTimedTestAll();
        assertEquals(2, all.size());
        assertEquals(1, all.get(0).getTimedTestId());
        assertEquals(1, all.get(0).getTimedTestStatus());
        assertEquals(11, all.get(0).getHour());
        assertEquals(45, all.get(0).getMinute());
        assertEquals(3, all.get(1).getTimedTestId());
        all.add(new BpTimedTestInfo(4, 0, 18, 0));
    }

    @Test
    public void forecastIsReplacedAndEcgPersonChangesOnlyItsRecord() {
        assertNull(store.querySevenDayWeather());
        SevenDayWeatherInfo first = new SevenDayWeatherInfo();
        first.setCityName("Lyon");
        first.setTodayTmpMax(21);
        store.saveSevenDayWeather(first);
        SevenDayWeatherInfo second = new SevenDayWeatherInfo();
        second.setCityName("Porto");
        second.setFourthDayTmpMin(-3);
        second.setUpdateTime(1766000000000L);
        store.saveSevenDayWeather(second);
        SevenDayWeatherInfo stored = store.querySevenDayWeather();
        assertEquals("Porto", stored.getCityName());
        assertEquals(0, stored.getTodayTmpMax());
        assertEquals(-3, stored.getFourthDayTmpMin());
        assertEquals(1766000000000L, stored.getUpdateTime());

        store.saveEcgRecord("20261201101010", 72, true);
        store.saveEcgRecord("20261201111111", 80, true);
        store.changeEcgPerson("20261201101010", 1);
        Cursor c = store.getReadableDatabase().rawQuery("SELECT person FROM " + UTESQLOperate.TABLE_ECG + " ORDER BY calendar_time", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.moveToNext();
        assertEquals(0, c.getInt(0));
        c.close();
    }
}
