/*
 * Starts the app's background services against the stub server and checks the area table they
 * fill: the test polls until rows appear, then the full row count and the count under superior 1
 * must both equal the server's areas.
 */
package com.torlatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torlatro.host.Host;
import com.torlatro.sqldataprovider.AreaDivideDB;
import com.torlatro.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** At start the app downloads the area tree once and stores it for the address screens. */
@RunWith(RobolectricTestRunner.class)
public class AreaDownloadTest {

    @Test
    public void startStoresTheDownloadedAreas() throws Exception {
        StubServer.ensureStarted();
        // Nulling the cached singleton makes getInstance below build a new database instead of
        // reusing one left by an earlier test.
        AreaDivideDB.instance = null;
        Host.runStartedServices();
        AreaDivideDB db = AreaDivideDB.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(Host.waitFor(() -> db.queryAddress(null, null) != null, 10000));
        assertEquals(StubServer.data().table("areas").size(), db.queryAddress(null, null).size());
        assertEquals(StubServer.data().findAll("areas", "superior", "1").size(),
                db.queryAddress("superior=?", new String[] {"1"}).size());
    }
}
