package com.yc.pedometer.bpprotocol.el.net;

import com.yc.pedometer.log.LogBp;

public interface NetBaseListener<T> {
    void success(T result);

    /** The server could not be asked or gave no readable answer. */
    default void fail(String reason) {
        LogBp.i("NetBaseListener fail " + reason);
    }
}
