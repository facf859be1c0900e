// Stand-in for the Batch push SDK (a push service): reads a push's deeplink from the data key
// "deeplink" of the incoming Firebase message (how the push service stand-in sends it).
package com.batch.android;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class BatchPushPayload {
    public static class ParsingException extends Exception {
        public ParsingException(String message) {
            super(message);
        }
    }

    private final String deeplink;

    private BatchPushPayload(String deeplink) {
        this.deeplink = deeplink;
    }

    public static BatchPushPayload payloadFromFirebaseMessage(RemoteMessage message) throws ParsingException {
        Map<String, String> data = message == null ? null : message.getData();
        if (data == null || data.isEmpty()) {
            throw new ParsingException("The message carries no push data");
        }
        return new BatchPushPayload(data.get("deeplink"));
    }

    public String getDeeplink() {
        return deeplink;
    }
}
