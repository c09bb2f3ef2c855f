/*
 * Runs two GetAvailableToursAsyncTask instances against the FleetServer at the same time, one with
 * the account GUID from a real login and one with a session the server does not know, and checks
 * the list each callback receives. The login runs on the test thread before either task starts, so
 * the GUID exists before it is sent.
 */
package com.ralrarex.background_workers;

import static org.junit.Assert.*;

import android.os.Looper;

import com.ralrarex.AppHost;
import com.ralrarex.logisticsapi.AvailableTour;
import com.ralrarex.logisticsapi.LogisticsAPI5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetAvailableToursAsyncTaskTest {

    @Test
    public void deliversTheAccountsToursOnTheMainThreadAndAnEmptyListWhenRefused() throws Exception {
        AppHost host = new AppHost().start();
        try {
            String guid = new LogisticsAPI5().Login("anna", "anna-2015", "1").getAccountGuid();
            List<List<AvailableTour>> mine = new ArrayList<>(), refused = new ArrayList<>();
            new GetAvailableToursAsyncTask(result -> {
                // The callback has to run on the main looper, which happens only while idleUntil
                // idles it.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                mine.add(result);
            }).execute(guid);
            new GetAvailableToursAsyncTask(refused::add).execute("not-a-session");
            // Both results are awaited together because the two tasks may finish in either order.
            assertTrue(AppHost.idleUntil(() -> mine.size() == 1 && refused.size() == 1, 15000));
            List<String> names = new ArrayList<>();
            for (AvailableTour t : mine.get(0))
                names.add(t.getName());
            assertEquals(List.of("Tour North", "Tour East"), names);
            // A refused session gives an empty list, not null.
            assertTrue(refused.get(0).isEmpty());
        } finally {
            host.stop();
        }
    }
}
