package com.yc.pedometer.utils.livedata;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.yc.pedometer.utils.SPUtil;

/** State that MainActivity's tabs share; the band link sets ConnectState. */
public class MainViewModel extends ViewModel {
    public MutableLiveData<Boolean> ConnectState = new MutableLiveData<>(SPUtil.getInstance().getBleConnectStatus());
}
