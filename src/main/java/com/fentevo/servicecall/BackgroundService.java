/*
 * Runs a started Android service that periodically reads unsynced request rows from the local
 * database and hands them to API_Manager for upload. onStartCommand reads a stored interval and
 * then schedules the repeating runnable on the handler. Each run calls synchronizeData and reposts
 * itself in a finally block, so the loop goes on after failures until onDestroy removes it. The
 * DatabaseAdapter is created once in onCreate and opened and closed around each read.
 */
package com.fentevo.servicecall;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

public class BackgroundService extends Service {

    DatabaseAdapter dbadaptor;
    Intent intent;
    final Handler handler = new Handler();
    private Integer timeInterval = 60000;
    ArrayList<JSONObject> getRequestData = new ArrayList<JSONObject>();
    public static final String BROADCAST_ACTION = "Periodic Service";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbadaptor = new DatabaseAdapter(this);
        intent = new Intent(BROADCAST_ACTION);
    }

    /**
     * Each run reposts itself with a fixed 600000 ms delay (ten minutes), whether or not
     * synchronizeData threw.
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            System.out.println("Service Interval");
            try {
                synchronizeData();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //also call the same runnable to call it at regular interval
                handler.postDelayed(this, 600000);
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("Service Started");
        try {
            dbadaptor.open();
            timeInterval = dbadaptor.getTimeIntervalValue();
            dbadaptor.close();
            // A repeated start command replaces the pending run, so only one loop runs.
            handler.removeCallbacks(sendUpdatesToUI);
            handler.postDelayed(sendUpdatesToUI, 600000);
        } catch (SQLiteDatabaseLockedException sq) {
            sq.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed; that calls
        // onStartCommand again, which restarts the loop.
        return START_STICKY;
    }

    private void synchronizeData() {
        // The list cleared here is the one returned by the previous call, which is the adapter's
        // own requestData list. Clearing it keeps earlier rows from being returned again.
        getRequestData.clear();
        dbadaptor.open();
        getRequestData = dbadaptor.getICRRequestData();
        dbadaptor.close();
        System.out.println("DATABASE RESULT getRequestData.." + getRequestData);
        // Only a non-null, non-empty list goes to API_Manager, and by then the database is already
        // closed.
        if (getRequestData != null) {
            if (getRequestData.size() > 0) {
                System.out.println("DB HAS VALUES getLoginTableData:-");
                API_Manager.getInstance().syncDataOnServer(getRequestData);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(sendUpdatesToUI);
        Toast.makeText(this, "Service Destroyed", Toast.LENGTH_LONG).show();
        System.out.println("Service Destroyed");
    }

    private void onpause() {
        System.out.println("App Paused");
    }
}
