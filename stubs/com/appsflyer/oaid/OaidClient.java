// Stands in for the OAID client (com.appsflyer.oaid.OaidClient) on a device without an OAID provider.
package com.appsflyer.oaid;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public final class OaidClient {

    public OaidClient(Context context, long timeout, TimeUnit unit) {
    }

    public Info fetch() {
        return null;
    }

    public static final class Info {
        private String id;

        public String getId() {
            return id;
        }
    }
}
