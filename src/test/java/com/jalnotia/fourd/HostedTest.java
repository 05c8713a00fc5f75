package com.jalnotia.fourd;

import org.junit.After;
import org.junit.Before;

/**
 * A test that runs the app against the stand-in results server, stopped after each test once
 * every request the app started has been handled.
 */
public abstract class HostedTest {
    protected AppHost host;

    @Before
    public void countRequests() {
        AppHost.countRequests();
    }

    @After
    public void stopHost() {
        AppHost.awaitRequests();
        if (host != null) {
            host.stop();
        }
    }
}
