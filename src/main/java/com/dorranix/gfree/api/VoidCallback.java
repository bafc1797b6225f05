/*
 * Ignores every reply, including error statuses, and prints failures unless the call was
 * cancelled.
 */
package com.dorranix.gfree.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback to handle server responses with no body
 */
public class VoidCallback implements Callback<Void> {
    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {

    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // Cancelling also ends in onFailure, so it is not printed.
        if(call.isCanceled()) return;
        t.printStackTrace();
    }
}
