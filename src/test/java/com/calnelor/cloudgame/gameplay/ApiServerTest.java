package com.calnelor.cloudgame.gameplay;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import app.kad.sdk.PrefsUtil;

/** Game screen tests past the first start (no use guide), with the API server replacement running. */
abstract class ApiServerTest {
    ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer().start();
        PrefsUtil.putBoolean(RuntimeEnvironment.getApplication(), "isGuide", true);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
