/*
 * Runs the upload path end to end under Robolectric. Rows are written straight into
 * request_data_table, and the service is started through the page's plugin call. The main looper's
 * clock is then moved ten minutes, and BackEndStub's HTTP server records what API_Manager posts.
 * API_Manager posts from its own thread, so results are awaited by polling the database. Other
 * tests cover a repeated start command, the stored interval lookup and the destroy toast.
 */
package com.fentevo.servicecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;

import backend.BackEndStub;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** BackgroundService uploads unsynced requests to the back end, and says when it stops. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    private BackEndStub backEnd;
    private CordovaApp app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so a run never clashes with a server already on
        // the default port.
        backEnd = new BackEndStub(0);
        // SYNC_URL is static and read at each post, so it must point at this run's server before
        // any round starts; each setUp overwrites the previous test's value.
        API_Manager.SYNC_URL = "http://localhost:" + backEnd.port() + BackEndStub.REQUEST_PATH;
        // Launching the app sets CordovaApp.serviceCtx, which the upload thread uses to open the
        // database.
        app = CordovaAppTest.launch();
    }

    @After
    public void tearDown() {
        backEnd.stop();
    }

    private DatabaseAdapter openDatabase() {
        return new DatabaseAdapter(app).open();
    }

    private void putRequest(String appICRRequestId, String description, int isSync) {
        ContentValues row = new ContentValues();
        row.put("CustomerId", 7);
        row.put("chessisNo", "CH-" + appICRRequestId);
        row.put("problemDescription", description);
        row.put("imageContent", "photo");
        row.put("latitude", "18.52");
        row.put("longitude", "73.85");
        row.put("requestDate", "2026-12-01");
        row.put("AppICRRequestId", appICRRequestId);
        row.put("partCategoryId", "3");
        row.put("aggregate", "Engine");
        row.put("isSync", isSync);
        DatabaseAdapter adapter = openDatabase();
        adapter.db.insert("request_data_table", null, row);
        adapter.close();
    }

    private long unsyncedRows() {
        DatabaseAdapter adapter = openDatabase();
        // Only rows with isSync=0 count; API_Manager sets a row to 1 once the back end answers
        // 200.
        long count = DatabaseUtils.queryNumEntries(adapter.db, "request_data_table", "isSync=0");
        adapter.close();
        return count;
    }

    /** Starts the service through the plugin, as the page does, then lets its first 10 minutes pass. */
    private void runOneSyncRound() throws Exception {
        CordovaAppTest.exec(app, "BackgroundServicePlugin", "nativeAction");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
        // Nothing may reach the back end before the clock moves, which shows the round waits for
        // the delay rather than running at start.
        assertTrue(backEnd.requests.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
    }

    /**
     * The upload runs on its own thread, so this polls up to 200 times 50 ms, about 10 seconds,
     * then asserts so a timeout reports the final count.
     */
    private void awaitUnsyncedRows(long expected) throws InterruptedException {
        for (int i = 0; i < 200 && unsyncedRows() != expected; i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, unsyncedRows());
    }

    @Test
    public void unsyncedRequestsReachBackEndAndAreMarkedSynced() throws Exception {
        putRequest("ICR-1", "Engine noise", 0);
        putRequest("ICR-2", "Brake wear", 0);
        // ICR-0 is already synced, so it must be left out of the round.
        putRequest("ICR-0", "Sent before", 1);

        runOneSyncRound();

        awaitUnsyncedRows(0);
        assertEquals(Set.of("ICR-1", "ICR-2"), backEnd.requests.keySet());
        assertEquals("{\"CutomerId\":7,\"ChassisNumber\":\"CH-ICR-1\",\"Description\":\"Engine noise\",\"Image\":\"\","
                + "\"Latitude\":\"18.52\",\"Longitude\":\"73.85\",\"RequestDate\":\"2026-12-01\",\"AppICRRequestId\":\"ICR-1\","
                + "\"partCategoryId\":\"3\",\"aggregate\":\"Engine\"}", backEnd.requests.get("ICR-1").toString());
        assertEquals("Brake wear", backEnd.requests.get("ICR-2").getString("Description"));
    }

    @Test
    public void requestRefusedByBackEndStaysUnsynced() throws Exception {
        // With no AppICRRequestId the back end answers 400, so only ICR-3 is marked synced and one
        // row stays at isSync=0.
        putRequest(null, "No id", 0);
        putRequest("ICR-3", "Oil leak", 0);

        runOneSyncRound();

        awaitUnsyncedRows(1);
        assertEquals(Set.of("ICR-3"), backEnd.requests.keySet());
    }

    @Test
    public void secondStartCommandKeepsOneSyncLoop() {
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).startCommand(0, 2);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        } finally {
            // Restored in finally so a failing idle does not leave later tests printing into the
            // buffer.
            System.setOut(out);
        }
        // println ends each line with a newline, so split keeps a last piece; one occurrence gives
        // two pieces, and minus one gives 1.
        assertEquals(1, printed.toString().split("Service Interval").length - 1);
    }

    @Test
    public void timeIntervalIsStoredValueOrNull() {
        DatabaseAdapter adapter = openDatabase();
        // An empty delay_time_table gives null rather than a default.
        assertNull(adapter.getTimeIntervalValue());
        adapter.db.execSQL("INSERT INTO delay_time_table(timeInterval) VALUES (?)", new Object[]{300000});
        assertEquals(Integer.valueOf(300000), adapter.getTimeIntervalValue());
        adapter.close();
    }

    @Test
    public void destroyShowsToast() {
        Robolectric.buildService(BackgroundService.class).create().destroy();
        assertEquals("Service Destroyed", ShadowToast.getTextOfLatestToast());
    }
}
