// Stand-in for the Salesforce Marketing Cloud SDK (not served): always ready; keeps and logs the
// contact key that is committed.
package com.salesforce.marketingcloud;

import android.util.Log;

public final class MarketingCloudSdk {

    private static final MarketingCloudSdk INSTANCE = new MarketingCloudSdk();

    private final RegistrationManager registrationManager = new RegistrationManager();

    public interface WhenReadyListener {
        void ready(MarketingCloudSdk sdk);
    }

    public static void requestSdk(WhenReadyListener listener) {
        // Calls back at once, before requestSdk returns, where the SDK calls back only once it has
        // finished initialising.
        listener.ready(INSTANCE);
    }

    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }

    public static final class RegistrationManager {

        private String contactKey;

        public String getContactKey() {
            return contactKey;
        }

        public Editor edit() {
            return new Editor();
        }

        public final class Editor {

            private String contactKey;

            public Editor setContactKey(String contactKey) {
                this.contactKey = contactKey;
                return this;
            }

            public boolean commit() {
                RegistrationManager.this.contactKey = contactKey;
                Log.i("MarketingCloudSdk", "contact key " + contactKey);
                return true;
            }
        }
    }
}
