/*
 * Provides the sport tab as one shared fragment instance whose view is just the inflated sport
 * home layout; it keeps no arguments or state.
 */
package com.yc.pedometer.sports.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.yc.gloryfit.R;

/**
 * Tab 1: the sport page.
 */
public class HomepageFragment extends Fragment {
    private static HomepageFragment instance;

    public static HomepageFragment getInstance() {
        if (instance == null) {
            instance = new HomepageFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_sport_home, container, false);
    }
}
