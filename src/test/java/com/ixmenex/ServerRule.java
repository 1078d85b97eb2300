package com.ixmenex;

import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.server.Server;
import com.ixmenex.server.Store;

import org.junit.rules.ExternalResource;

/**
 * The server replacement for a test: {@code @Rule public final ServerRule mServer = new ServerRule();}
 * starts it in this process on a free port and points every REST client at it (ixmenex.server).
 * One server serves all tests (the clients keep the address they were first built with); each test
 * starts on fresh seeded data, and the server settings a test sets (ixmenex.server.version,
 * ixmenex.server.date) are cleared after it.
 */
public class ServerRule extends ExternalResource {
    private static Server sServer;

    @Override
    protected void before() throws Throwable {
        if (sServer == null) {
            sServer = new Server();
            sServer.start(0);
        } else {
            sServer.reset();
        }
        System.setProperty(UsRetrofit.SERVER, sServer.url());
    }

    @Override
    protected void after() {
        System.clearProperty("ixmenex.server.version");
        System.clearProperty("ixmenex.server.date");
    }

    public Store store() {
        return sServer.store();
    }
}
