package com.jalnotia.fourd;

import org.junit.After;

/**
 * A test that runs the app against the stand-in results server, stopped after each test.
 */
public abstract class HostedTest {
    protected AppHost host;

    @After
    public void stopHost() {
        if (host != null) {
            host.stop();
        }
    }
}
