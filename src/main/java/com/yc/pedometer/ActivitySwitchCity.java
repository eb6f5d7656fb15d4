/*
 * Lets the user type a city name and hands it back to the caller. The back button finishes without
 * setting a result. The OK button wraps the trimmed name in a CityInfo, serializes it with Gson
 * and finishes with it attached.
 */
package com.yc.pedometer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.yc.gloryfit.R;
import com.yc.pedometer.weather.CityInfo;

/*手动选择天气城市，结果码 10，城市 JSON 放在 "select_city_info_key"*/
public class ActivitySwitchCity extends BaseActivity implements View.OnClickListener {
    private EditText et_city_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_city);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.switch_city);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_switch_city_ok).setOnClickListener(this);
        et_city_name = findViewById(R.id.et_city_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_switch_city_ok:
                // Surrounding spaces are dropped, so "  Paris " is returned as "Paris".
                String name = et_city_name.getText().toString().trim();
                // Blank or whitespace-only input shows a toast and leaves the screen open with no
                // result set.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, R.string.input_city_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                CityInfo cityInfo = new CityInfo();
                // The typed name fills both the city and the leader field; no other CityInfo field
                // is set here, so the caller gets only this name.
                cityInfo.setCityZh(name);
                cityInfo.setLeaderZh(name);
                Intent data = new Intent();
                data.putExtra("select_city_info_key", new Gson().toJson(cityInfo));
                setResult(10, data);
                finish();
                break;
        }
    }
}
