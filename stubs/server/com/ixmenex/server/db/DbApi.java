// Part of the stand-in for the backend the app's REST clients call: the downloads of the local
// databases (master.db, info.db, stylies.db), built from the seed by DbFiles.
package com.ixmenex.server.db;

import com.google.gson.reflect.TypeToken;
import com.ixmenex.server.Api;
import com.ixmenex.server.Req;
import com.ixmenex.server.Server;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The download paths; each reply is a plain SQLite file. info.db holds the work targets of the
 * customer that asks (its CD_CUSTOMER header), of the last GAP days when GAP is given.
 */
public class DbApi implements Api {

    private interface Build {
        void to(File file) throws Exception;
    }

    @Override
    public void routes(Server server) {
        server.get("common/masterDb", req -> file(f -> DbFiles.master(f, null)));
        server.post("qc/common/masterDb", req -> file(f -> DbFiles.master(f, req.<List<String>>body(new TypeToken<List<String>>() {}.getType()))));
        server.get("common/infoDb", req -> file(f -> DbFiles.info(f, req.CD_CUSTOMER, null)));
        server.get("common/infoDb/{GAP}", req -> file(f -> DbFiles.info(f, req.CD_CUSTOMER, Integer.valueOf(req.path("GAP")))));
        server.get("fact/download/uidDb", req -> file(f -> DbFiles.stylies(f, Server.GSON.<List<String>>fromJson(req.query("CD_STYLES"), new TypeToken<List<String>>() {}.getType()))));
    }

    private static byte[] file(Build build) throws Exception {
        File file = File.createTempFile("download", ".db");
        try {
            build.to(file);
            return Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
        }
    }
}
