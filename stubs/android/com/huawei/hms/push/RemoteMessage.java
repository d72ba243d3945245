// Stand-in for Huawei HMS's RemoteMessage (the SDK is not served): a pushed message; this stand-in pushes none.
package com.huawei.hms.push;

import android.os.Bundle;

public class RemoteMessage {

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    /** The notification part, null for a data-only message. */
    public Notification getNotification() {
        String body = data.getString("notification_body");
        return body == null ? null : new Notification(body);
    }
}
