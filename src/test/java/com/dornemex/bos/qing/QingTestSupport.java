/*
 * Test helpers that send service calls, uploads and downloads to one shared server and parse each
 * answer as a JSON object. server() starts the server on first use and every other method goes
 * through it, so tests share one database and file root.
 */
package com.dornemex.bos.qing;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.dornemex.bos.qing.common.framework.server.QingServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** One started server per test JVM (in-memory H2, temp file root), called through its dispatch. */
public final class QingTestSupport {

    public static final String ADMIN = "100001";
    public static final String USER = "100002";
    private static QingServer server;

    private QingTestSupport() {
    }

    public static synchronized QingServer server() {
        if (server == null) {
            try {
                File root = Files.createTempDirectory("qing-test").toFile();
                // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive when its connections
                // close, so data persists from one call to the next.
                server = new QingServer("jdbc:h2:mem:qingtest;MODE=MSSQLServer;DB_CLOSE_DELAY=-1", root);
            } catch (Exception e) {
                // server stays null after a failed start, so the next call tries again.
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public static JsonObject call(String userId, String service, String method, String... keyValuePairs) {
        Map<String, String> params = new HashMap<String, String>();
        // Reads the arguments as key and value pairs; an odd last key is dropped, and a repeated
        // key keeps its last value.
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            params.put(keyValuePairs[i], keyValuePairs[i + 1]);
        }
        return parse(server().dispatch(service, method, params, userId));
    }

    public static String upload(String fileName, byte[] bytes) {
        // Returns the data string of the upload answer; an answer without data makes this throw.
        return parse(server().upload(bytes)).get("data").getAsString();
    }

    public static byte[] download(String fileName) throws IOException {
        return server().download(fileName);
    }

    private static JsonObject parse(byte[] answer) {
        return JsonParser.parseString(new String(answer, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
