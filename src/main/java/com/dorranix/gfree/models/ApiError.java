/*
 * Error body from the API. getMessage(Context) first looks for a string resource named
 * "api_error_" plus the error code, and otherwise builds text from nested errors or from message
 * and detail.
 */
package com.dorranix.gfree.models;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.moshi.Json;

import java.util.ArrayList;

public class ApiError {

    @Json(name = "detail")
    private String detail;

    @Json(name = "error")
    private String code;

    @Json(name = "message")
    private String message;

    @Json(name = "errors")
    private ApiError[] errors;

    private String getMessage() {
        if (this.errors != null) {
            ArrayList<String> messages = new ArrayList<>();

            for (ApiError error : this.errors) {
                messages.add(error.getMessage());
            }

            // Joins nested messages recursively with ", ", so two nested errors "a" and "b" give
            // "a, b".
            return TextUtils.join(", ", messages);
        }
        // message when non-empty, otherwise detail.
        return !TextUtils.isEmpty(message) ? this.message : this.detail;
    }

    private String getStringResourceByName(Context context, String code) {
        // A null code gives the key "api_error_null".
        String key = "api_error_" + code;

        int resourceId = context.getResources().getIdentifier(key, "string", context.getPackageName());

        // getIdentifier returns 0 when no resource matches.
        if (resourceId == 0) {
            return null;
        }

        return context.getString(resourceId);
    }

    public String getCode() {
        return this.code;
    }

    public String getMessage(Context context) {

        String message = getStringResourceByName(context, this.code);

        if (message != null) {
            return message;
        }
        return getMessage();
    }
}
