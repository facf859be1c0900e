/*
 * Builds one JSON push for the other members of the current id list and posts it from a background
 * thread, so sendPostAndroid returns before the request completes.
 */
package com.lorbefen.layers;

import com.lorbefen.layers.model.DataHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Sends a push through Batch's transactional API to the members in DataHolder.getIdArray(), less
 * the user, who are addressed by their uid as Batch custom id. The request runs on its own thread.
 */
public class HttpURLConnection {

    private static final String BATCH_API_KEY = "YOUR_BATCH_API_KEY";
    private static final String BATCH_REST_KEY = "YOUR_BATCH_REST_API_KEY";

    public void sendPostAndroid(String title, String body, String deeplink) throws Exception {
        JSONArray ids = new JSONArray();
        ArrayList<String> idArray = DataHolder.getIdArray();
        if (idArray != null) {
            for (String id : idArray) {
                // The user's own uid is dropped so the sender gets no push of their own.
                if (!id.equals(DataHolder.getUid())) {
                    ids.put(id);
                }
            }
        }
        // With nobody left to address, no request is made at all.
        if (ids.length() == 0) {
            return;
        }
        // A "calendar" deeplink files the push under the calendar group; any other deeplink goes
        // under messages.
        final JSONObject push = new JSONObject()
                .put("group_id", "calendar".equals(deeplink) ? "calendar" : "messages")
                .put("recipients", new JSONObject().put("custom_ids", ids))
                .put("message", new JSONObject().put("title", title).put("body", body))
                .put("deeplink", deeplink);
        // The host can be replaced by setting the system property layers.push.host; otherwise the
        // Batch API host is used.
        final String url = System.getProperty("layers.push.host", "https://api.batch.com")
                + "/1.1/" + BATCH_API_KEY + "/transactional/send";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This class's own name hides java.net.HttpURLConnection, so the platform type
                    // is written out in full.
                    java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("X-Authorization", BATCH_REST_KEY);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(push.toString().getBytes("UTF-8"));
                    }
                    // Reading the response code makes the request complete; the code itself is
                    // discarded.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    // Failures are only printed: the caller has already returned and hears nothing
                    // of them.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
