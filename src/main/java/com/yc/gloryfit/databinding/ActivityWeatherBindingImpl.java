/*
 * Locates each view of activity_weather once and hands the references to ActivityWeatherBinding,
 * whose public fields expose them. A static table pairs each view ID with a slot in the array that
 * mapBindings fills from the view tree. The private constructor then casts those slots into the
 * superclass constructor's parameters. With no variables or expressions bound, the dirty-flag
 * methods only set and clear one bit, and executeBindings writes nothing to any view.
 */
package com.yc.gloryfit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.yc.gloryfit.R;

public class ActivityWeatherBindingImpl extends ActivityWeatherBinding  {

    /**
     * No included layouts are mapped, so this stays null and mapBindings gets nothing to resolve
     * for includes.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 and 1 are missing from this table because those two views have no ID and are
        // located by their tags; IDs start at slot 2. For example, R.id.pm2_5 goes to slot 22, and
        // the private constructor passes bindings[22] as the pm25 view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_title, 2);
        sViewsWithIds.put(R.id.iv_weather_bg, 3);
        sViewsWithIds.put(R.id.swipe_container, 4);
        sViewsWithIds.put(R.id.scrollView, 5);
        sViewsWithIds.put(R.id.cl_weather_message, 6);
        sViewsWithIds.put(R.id.ll_weather_address, 7);
        sViewsWithIds.put(R.id.icon_weather_address, 8);
        sViewsWithIds.put(R.id.weather_address, 9);
        sViewsWithIds.put(R.id.ll_weather_update_time, 10);
        sViewsWithIds.put(R.id.weather_update_time, 11);
        sViewsWithIds.put(R.id.iv_weather_sun_moon, 12);
        sViewsWithIds.put(R.id.ll_temperature_p, 13);
        sViewsWithIds.put(R.id.temperature, 14);
        sViewsWithIds.put(R.id.ll_weather_parameter, 15);
        sViewsWithIds.put(R.id.iv_climate, 16);
        sViewsWithIds.put(R.id.ll_weather_temperature_range, 17);
        sViewsWithIds.put(R.id.tv_weather_temperature_lowest, 18);
        sViewsWithIds.put(R.id.tv_weather_temperature_highest, 19);
        sViewsWithIds.put(R.id.rl_weather_temperature, 20);
        sViewsWithIds.put(R.id.climate, 21);
        sViewsWithIds.put(R.id.pm2_5, 22);
        sViewsWithIds.put(R.id.humidity, 23);
        sViewsWithIds.put(R.id.uv, 24);
        sViewsWithIds.put(R.id.cl_weather_data_parent, 25);
        sViewsWithIds.put(R.id.mRecyclerView, 26);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public ActivityWeatherBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 27 is the size of the slot array, indices 0 through 26, matching the largest slot in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private ActivityWeatherBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked. Each cast reads the slot that
        // sViewsWithIds gave that view's ID, in the parameter order of ActivityWeatherBinding's
        // constructor; bindings[25], for example, is cl_weather_data_parent and becomes
        // clWeatherDataParent.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[25]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[23]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[26]
            , (android.widget.TextView) bindings[22]
            , (android.view.View) bindings[2]
            , (android.widget.LinearLayout) bindings[20]
            , (androidx.core.widget.NestedScrollView) bindings[5]
            , (com.yc.pedometer.customview.VpSwipeRefreshLayout) bindings[4]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[11]
            );
        // Slots 0 and 1, the root ConstraintLayout and a LinearLayout, have no ID and no public
        // field, so only this class keeps them.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The tag was only needed to find the view while mapping, so it is cleared once the view
        // has been located.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Ties the root view to this binding instance, so a later lookup of the binding from the
        // same root returns it.
        setRootTag(root);
        // Runs after the mDirtyFlags initializer, whose all-ones value is then replaced by 0x1,
        // and schedules the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The same lock guards mDirtyFlags in hasPendingBindings and executeBindings, so setting
        // and clearing the flags cannot interleave.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit, including the all-ones starting value, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only clears the flags; nothing is written to the views because there is no variable
            // or expression to apply.
            mDirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false tells the base class that no observed field changed, so no rebind is
        // requested.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
            // Reports any variable id as accepted without storing anything.
            return true;
    }


    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
