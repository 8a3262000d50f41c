// Stand-in for Firebase's RemoteMessage: holds a received push as a Bundle in FCM's wire form
// ("from", "google.message_id", "gcm.notification.<field>", the rest is data).
// Builder.setFrom and Builder.setNotification are stand-in additions so a run can build a push.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Only the sender, recipient, message id, data and notification can be read here; Play services'
 * getters such as getCollapseKey, getSentTime and getTtl are absent.
 */
public class RemoteMessage {
    private static final String NOTIFICATION = "gcm.notification.";
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getTo() {
        return bundle.getString("google.to");
    }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return Collections.unmodifiableMap(data);
    }

    public Notification getNotification() {
        // Here any key starting with gcm.notification. yields a Notification, whereas Play
        // services also requires the gcm.n.e flag to be "1".
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION)) return new Notification(bundle);
        }
        return null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        private String get(String field) {
            return bundle.getString(NOTIFICATION + field);
        }

        public String getTitle() {
            return get("title");
        }

        public String getBody() {
            return get("body");
        }

        public String getClickAction() {
            return get("click_action");
        }

        public String getColor() {
            return get("color");
        }

        public String getSound() {
            return get("sound");
        }

        public String getTag() {
            return get("tag");
        }

        public String getIcon() {
            return get("icon");
        }
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            bundle.putString("google.to", to);
        }

        public Builder setMessageId(String messageId) {
            bundle.putString("google.message_id", messageId);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setFrom(String from) {
            bundle.putString("from", from);
            return this;
        }

        /** Fields as in FCM's "notification" object: title, body, click_action, color, sound, tag, icon. */
        public Builder setNotification(Map<String, String> fields) {
            for (Map.Entry<String, String> e : fields.entrySet()) bundle.putString(NOTIFICATION + e.getKey(), e.getValue());
            return this;
        }

        public RemoteMessage build() {
            Bundle b = new Bundle(bundle);
            for (Map.Entry<String, String> e : data.entrySet()) b.putString(e.getKey(), e.getValue());
            return new RemoteMessage(b);
        }
    }
}
