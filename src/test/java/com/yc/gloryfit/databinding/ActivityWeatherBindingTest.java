package com.yc.gloryfit.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import com.yc.gloryfit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityWeatherBindingTest {
    private final LayoutInflater inflater = LayoutInflater.from(ApplicationProvider.getApplicationContext());

    @Test
    public void inflateGivesTheLayoutsViewsAndBindFindsTheSameBinding() {
        ActivityWeatherBinding binding = ActivityWeatherBinding.inflate(inflater);
        View root = binding.getRoot();
        assertSame(root.findViewById(R.id.temperature), binding.temperature);
        assertSame(root.findViewById(R.id.swipe_container), binding.swipeContainer);
        assertSame(root.findViewById(R.id.cl_weather_data_parent), binding.clWeatherDataParent);
        assertSame(root.findViewById(R.id.mRecyclerView), binding.mRecyclerView);
        assertSame(root.findViewById(R.id.tv_weather_temperature_lowest), binding.tvWeatherTemperatureLowest);
        assertSame(root.findViewById(R.id.tv_weather_temperature_highest), binding.tvWeatherTemperatureHighest);
        assertSame(binding.rlTitle.findViewById(R.id.tv_title), root.findViewById(R.id.tv_title));
        assertNull(root.getTag());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binding.hasPendingBindings());
        assertSame(binding, ActivityWeatherBinding.bind(root));

        View other = inflater.inflate(R.layout.activity_weather, null);
        ActivityWeatherBinding second = ActivityWeatherBinding.bind(other);
        assertNotSame(binding, second);
        assertSame(other.findViewById(R.id.uv), second.uv);
        assertSame(second, ActivityWeatherBinding.bind(other));

        FrameLayout parent = new FrameLayout(inflater.getContext());
        ActivityWeatherBinding attached = ActivityWeatherBinding.inflate(inflater, parent, true);
        assertEquals(1, parent.getChildCount());
        assertSame(parent.getChildAt(0), attached.getRoot());
    }
}
