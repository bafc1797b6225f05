// Stand-in for Play services' PendingResult: a result that comes later, handed to its callback
// on the main thread once both are there.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {

    private R result;
    private ResultCallback<? super R> callback;

    public synchronized void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        deliver();
    }

    public synchronized void setResult(R result) {
        this.result = result;
        deliver();
    }

    private void deliver() {
        if (result != null && callback != null) {
            R ready = result;
            ResultCallback<? super R> to = callback;
            new Handler(Looper.getMainLooper()).post(() -> to.onResult(ready));
        }
    }
}
