package com.fentevo.servicecall;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Uploads unsynced request rows to the back end and marks each row it accepts as synced.
 */
public class API_Manager {

    /**
     * The back end's request endpoint.
     */
    public static String SYNC_URL = "http://localhost:8090/api/ICRRequest";

    /**
     * Created lazily on first use; getInstance is synchronized so two threads calling it at once
     * cannot each create an instance.
     */
    private static API_Manager instance;

    public static synchronized API_Manager getInstance() {
        if (instance == null) {
            instance = new API_Manager();
        }
        return instance;
    }

    /**
     * Runs on its own thread, since Android forbids network on the service's main thread. A row the
     * back end refuses, or one that cannot be sent, keeps isSync=0 for the next round.
     */
    public void syncDataOnServer(final ArrayList<JSONObject> requestData) {
        // Each call starts its own thread, which sends the rows one at a time in list order.
        new Thread(new Runnable() {
            public void run() {
                DatabaseAdapter dbadaptor = new DatabaseAdapter(CordovaApp.serviceCtx);
                dbadaptor.open();
                for (JSONObject request : requestData) {
                    try {
                        // Only 200 marks a row synced; any other status, even another 2xx, leaves
                        // isSync=0.
                        if (postRequest(request) == HttpURLConnection.HTTP_OK) {
                            // A row with no AppICRRequestId throws here after it was already
                            // posted, so it stays unsynced.
                            dbadaptor.updateRequestTable(request.getString("AppICRRequestId"), 1);
                        }
                    } catch (Exception e) {
                        // The exception is caught per row, so one failure does not stop the rest
                        // of the list.
                        e.printStackTrace();
                    }
                }
                dbadaptor.close();
            }
        }).start();
    }

    private int postRequest(JSONObject request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SYNC_URL).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();
            // A send or read failure throws IOException to the caller instead of returning a code.
            int responseCode = connection.getResponseCode();
            System.out.println("syncDataOnServer response " + responseCode + " for " + request);
            return responseCode;
        } finally {
            // Runs whether or not the post succeeded, so a failed post still releases the
            // connection.
            connection.disconnect();
        }
    }
}
