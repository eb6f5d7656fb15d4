/*
 * Gives typed access to the views of the activity_weather layout through public final fields, one
 * for each view the subclass locates by ID. The static inflate overloads create the view tree and
 * its binding together, while bind wraps a view tree that already exists. The overloads without a
 * component argument pass DataBindingUtil's default component on to the deprecated overloads that
 * take it explicitly. Every field is assigned exactly once, in the protected constructor, by the
 * subclass that finds the views.
 */
package com.yc.gloryfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.gloryfit.R;
import com.yc.pedometer.customview.VpSwipeRefreshLayout;

public abstract class ActivityWeatherBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clWeatherDataParent;

  @NonNull
  public final ConstraintLayout clWeatherMessage;

  @NonNull
  public final TextView climate;

  @NonNull
  public final TextView humidity;

  @NonNull
  public final ImageView iconWeatherAddress;

  @NonNull
  public final ImageView ivClimate;

  @NonNull
  public final ImageView ivWeatherBg;

  @NonNull
  public final ImageView ivWeatherSunMoon;

  @NonNull
  public final LinearLayout llTemperatureP;

  @NonNull
  public final LinearLayout llWeatherAddress;

  @NonNull
  public final ConstraintLayout llWeatherParameter;

  @NonNull
  public final LinearLayout llWeatherTemperatureRange;

  @NonNull
  public final LinearLayout llWeatherUpdateTime;

  @NonNull
  public final RecyclerView mRecyclerView;

  /**
   * pm25 holds the view whose layout ID is pm2_5; ActivityWeatherBindingImpl passes slot 22,
   * mapped from R.id.pm2_5, into this position.
   */
  @NonNull
  public final TextView pm25;

  /**
   * rlTitle is typed only as View, so a caller needs a cast to reach anything beyond the base View
   * API.
   */
  @NonNull
  public final View rlTitle;

  @NonNull
  public final LinearLayout rlWeatherTemperature;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final VpSwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView temperature;

  @NonNull
  public final TextView tvWeatherTemperatureHighest;

  @NonNull
  public final TextView tvWeatherTemperatureLowest;

  @NonNull
  public final TextView uv;

  @NonNull
  public final TextView weatherAddress;

  @NonNull
  public final TextView weatherUpdateTime;

  /**
   * The view parameters come in the same order as the fields are declared, and the subclass must
   * pass its views in exactly this order. Swapping two arguments of the same type, such as two
   * TextViews, still compiles but leaves a field pointing at the wrong view. _localFieldCount
   * tells the base class how many observable fields to watch.
   */
  protected ActivityWeatherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clWeatherDataParent, ConstraintLayout clWeatherMessage, TextView climate,
      TextView humidity, ImageView iconWeatherAddress, ImageView ivClimate, ImageView ivWeatherBg,
      ImageView ivWeatherSunMoon, LinearLayout llTemperatureP, LinearLayout llWeatherAddress,
      ConstraintLayout llWeatherParameter, LinearLayout llWeatherTemperatureRange,
      LinearLayout llWeatherUpdateTime, RecyclerView mRecyclerView, TextView pm25, View rlTitle,
      LinearLayout rlWeatherTemperature, NestedScrollView scrollView,
      VpSwipeRefreshLayout swipeContainer, TextView temperature,
      TextView tvWeatherTemperatureHighest, TextView tvWeatherTemperatureLowest, TextView uv,
      TextView weatherAddress, TextView weatherUpdateTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clWeatherDataParent = clWeatherDataParent;
    this.clWeatherMessage = clWeatherMessage;
    this.climate = climate;
    this.humidity = humidity;
    this.iconWeatherAddress = iconWeatherAddress;
    this.ivClimate = ivClimate;
    this.ivWeatherBg = ivWeatherBg;
    this.ivWeatherSunMoon = ivWeatherSunMoon;
    this.llTemperatureP = llTemperatureP;
    this.llWeatherAddress = llWeatherAddress;
    this.llWeatherParameter = llWeatherParameter;
    this.llWeatherTemperatureRange = llWeatherTemperatureRange;
    this.llWeatherUpdateTime = llWeatherUpdateTime;
    this.mRecyclerView = mRecyclerView;
    this.pm25 = pm25;
    this.rlTitle = rlTitle;
    this.rlWeatherTemperature = rlWeatherTemperature;
    this.scrollView = scrollView;
    this.swipeContainer = swipeContainer;
    this.temperature = temperature;
    this.tvWeatherTemperatureHighest = tvWeatherTemperatureHighest;
    this.tvWeatherTemperatureLowest = tvWeatherTemperatureLowest;
    this.uv = uv;
    this.weatherAddress = weatherAddress;
    this.weatherUpdateTime = weatherUpdateTime;
  }

  /**
   * With attachToParent true the new root is added to parent; with false, parent is used only to
   * resolve the root's layout parameters.
   */
  @NonNull
  public static ActivityWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_weather and returns the binding attached to its
    // root, typed as this class.
    return ViewDataBinding.<ActivityWeatherBinding>inflateInternal(inflater, R.layout.activity_weather, parent, attachToParent, component);
  }

  /**
   * Inflates with no parent, so the returned tree is detached and the caller must add
   * binding.getRoot() to a container.
   */
  @NonNull
  public static ActivityWeatherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attach false means root layout attributes that depend on a parent are not
    // resolved at inflate time.
    return ViewDataBinding.<ActivityWeatherBinding>inflateInternal(inflater, R.layout.activity_weather, null, false, component);
  }

  /**
   * For a tree that was already inflated, for example by setContentView; the view must be the root
   * of an activity_weather tree.
   */
  @NonNull
  public static ActivityWeatherBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWeatherBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the binding found for this view belongs to activity_weather; a binding for
    // another layout would fail here with ClassCastException.
    return (ActivityWeatherBinding)bind(component, view, R.layout.activity_weather);
  }
}
