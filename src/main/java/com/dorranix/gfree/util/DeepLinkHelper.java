/*
 * Builds an Intent for the settings screen where the user can change this app's notifications.
 */
package com.dorranix.gfree.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class DeepLinkHelper {

    /**
     * The system's notification settings of this app (its app details before Android 8).
     */
    public static Intent createNotificationSettingsIntent(Context context) {
        // Android 8 (API 26) has a per-app notification screen that takes the package as an extra.
        // Older versions get the app details screen, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
    }
}
