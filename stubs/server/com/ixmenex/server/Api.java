// Part of the stand-in for the backend the app's REST clients call (k2korea.webservice.Rest,
// common.webservice.DefRest), which can't be had: one service area of it.
package com.ixmenex.server;

/**
 * One service area of the server replacement, in its own file and named in Server.APIS.
 */
public interface Api {
    /** Adds the area's paths (Server.get/post/delete). */
    void routes(Server server);

    /** Creates the area's tables and loads its seed into a new, empty store. */
    default void tables(Store store) throws Exception {
    }
}
