/*
 * Runs a local HTTP server that routes requests to Qing service objects. Construction applies the
 * bundled schema script and builds one transaction manager and one executor, which every call
 * shares. It then sets up the file store and the macro executor with that executor. handle sends
 * /qing/upload, /qing/download and /qing/loadFontFile.do to their helpers and any
 * /qing/Service/method path to dispatch. dispatch binds a QingContext to the thread, creates a new
 * service from the SERVICES table, injects context, database and schedule engine by interface, and
 * invokes the byte[] method reflectively.
 */
package com.dornemex.bos.qing.common.framework.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.JdbcDBExcuter;
import com.dornemex.bos.qing.common.dao.JdbcTransactionManagement;
import com.dornemex.bos.qing.common.ref.AbstractSwitchPathAndIdHandler;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.data.domain.macro.RuntimeMacroRegister;
import com.dornemex.bos.qing.extreport.reference.ExtRuntimeUpdateRefPathAndIdHandler;
import com.dornemex.bos.qing.data.model.designtime.source.SuperQuerySource;
import com.dornemex.bos.qing.data.util.SourceFactory;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.fontlibrary.service.FontLibService;
import com.dornemex.bos.qing.imagelibrary.ImageLibraryService;
import com.dornemex.bos.qing.macro.domain.MacroExecutor;
import com.dornemex.bos.qing.macro.service.MacroService;
import com.dornemex.bos.qing.message.MessageManageService;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schedule.IScheduleEngineable;
import com.dornemex.bos.qing.sourcemanage.SourceRefProviderFactory;
import com.dornemex.bos.qing.sourcemanage.dao.SourceRefDao;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts the Qing server: opens the metadata DB, applies its schema, and serves the services over HTTP on 127.0.0.1.
 * Settings are system properties: qing.server.port, qing.db.url, qing.filesystem.root, qing.user.
 */
public class QingServer {

    /**
     * Every request must fall under this context path; handle strips it off to get the route.
     */
    private static final String PREFIX = "/qing/";
    /**
     * The account and tenant ids written into every dispatched context.
     */
    private static final String ACCOUNT_ID = "1";
    private static final String TENANT_ID = "1";
    /**
     * Maps the service name from the URL to a factory; each call gets a new instance, so instance
     * fields do not carry over between calls.
     */
    private static final Map<String, Supplier<Object>> SERVICES = new HashMap<String, Supplier<Object>>();

    static {
        // The platform's registration of the source-reference DAO: connection changes keep the references' paths and hashes.
        SourceRefProviderFactory.regist(SourceRefDao.class);
        // Only names registered here can be dispatched; any other name gets an error answer.
        SERVICES.put("FontLibService", FontLibService::new);
        SERVICES.put("AnalysisCenterManageService", com.dornemex.bos.qing.publish.target.analysiscenter.AnalysisCenterManageService::new);
        SERVICES.put("AnalysisCenterRuntimeService", com.dornemex.bos.qing.publish.target.analysiscenter.AnalysisCenterRuntimeService::new);
        SERVICES.put("ImageLibraryService", ImageLibraryService::new);
        // Registers the handler that picture references use when paths and ids are updated.
        AbstractSwitchPathAndIdHandler.registerUpdateRefHandler(RefTypeEnum.picture, ExtRuntimeUpdateRefPathAndIdHandler::new);
        SERVICES.put("MessageManageService", MessageManageService::new);
        SERVICES.put("MacroService", MacroService::new);
        // Registers the super query source class under its business source type in SourceFactory.
        SourceFactory.registBizMetaSource(SuperQuerySource.BIZ_SUPER_QUERY_TYPE, SuperQuerySource.class);
    }

    /** The platform's schedule engine is not part of this server: services get a plain one with nothing scheduled. */
    private final IScheduleEngine scheduleEngine = new IScheduleEngine() {
    };
    /**
     * Created once per server and shared by all request threads; the per-thread transaction state
     * lives inside tx.
     */
    private final JdbcTransactionManagement tx;
    private final JdbcDBExcuter dbExcuter;
    /**
     * Null until start; stop does nothing for a server that never started.
     */
    private HttpServer httpServer;

    public QingServer(String dbUrl, File fileRoot) throws IOException, SQLException {
        // The schema runs on a connection of its own before the transaction manager exists, so
        // each statement commits as it runs.
        applySchema(dbUrl);
        this.tx = new JdbcTransactionManagement(dbUrl);
        this.dbExcuter = new JdbcDBExcuter(tx);
        // The file store and the macro executor are given the executor built just above, so tx and
        // dbExcuter must exist before these lines.
        FileFactory.init(fileRoot, dbExcuter);
        RuntimeMacroRegister.registMacroExecutor(new MacroExecutor(dbExcuter));
    }

    private static void applySchema(String dbUrl) throws IOException, SQLException {
        InputStream in = QingServer.class.getResourceAsStream("/qing-schema.sql");
        // If the classpath has no schema resource, the database is used as it is.
        if (in == null) {
            return;
        }
        String schema = new String(readAll(in), StandardCharsets.UTF_8);
        try (Connection conn = DriverManager.getConnection(dbUrl); Statement st = conn.createStatement()) {
            // Splits at a semicolon that ends a line or the whole text, so a semicolon inside a
            // line stays in its statement; e.g. "CREATE TABLE A (X INT);\nCREATE TABLE B (Y INT);"
            // gives two statements.
            for (String sql : schema.split(";\\s*(\\r?\\n|$)")) {
                // Skips whitespace-only pieces left between separators.
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
        }
    }

    public IDBExcuter getDbExcuter() {
        return dbExcuter;
    }

    public ITransactionManagement getTx() {
        return tx;
    }

    /** Calls {@code byte[] method(Map<String,String>)} on a new instance of the service, for the given user. */
    public byte[] dispatch(String serviceName, String methodName, Map<String, String> params, String userId) {
        // An unknown name is answered rather than thrown, so handle still replies 200 with the
        // error body.
        Supplier<Object> factory = SERVICES.get(serviceName);
        if (factory == null) {
            return ResponseUtil.output(new IllegalArgumentException("Unknown service: " + serviceName));
        }
        QingContext context = new QingContext();
        context.setUserId(userId);
        context.setAccountId(ACCOUNT_ID);
        context.setTenantId(TENANT_ID);
        // Bound before the service is created, so a constructor that calls QingContext.getCurrent
        // already sees the caller.
        QingContext.setCurrent(context);
        try {
            Object service = factory.get();
            Method method;
            try {
                // Finds only a public method, inherited or declared, with exactly one Map
                // parameter.
                method = service.getClass().getMethod(methodName, Map.class);
            } catch (NoSuchMethodException e) {
                method = null;
            }
            // Requiring a byte[] return keeps other public Map-taking methods from being called
            // over HTTP.
            if (method == null || method.getReturnType() != byte[].class) {
                return ResponseUtil.output(new IllegalArgumentException("Unknown method: " + serviceName + "." + methodName));
            }
            // Injection runs after the method check and before the invoke; a service gets each
            // dependency only if it implements the matching interface.
            if (service instanceof IQingContextable) {
                ((IQingContextable) service).setQingContext(context);
            }
            if (service instanceof IDBAccessable) {
                ((IDBAccessable) service).setDbExcuter(dbExcuter);
                ((IDBAccessable) service).setTx(tx);
            }
            if (service instanceof IScheduleEngineable) {
                ((IScheduleEngineable) service).setScheduleEngine(scheduleEngine);
            }
            // The params map goes to the service as it is, and the service's response bytes are
            // returned unchanged.
            return (byte[]) method.invoke(service, params);
        } catch (InvocationTargetException e) {
            LogUtil.error("Service call failed: " + serviceName + "." + methodName, e.getCause());
            return ResponseUtil.output(e.getCause());
        } catch (IllegalAccessException e) {
            return ResponseUtil.output(e);
        } finally {
            // Unbinds after errors too, so the handling thread carries no caller into its next
            // request.
            QingContext.setCurrent(null);
        }
    }

    /** Keeps the bytes as an UPLOAD temp file; the answer holds the temp file's name. */
    public byte[] upload(final byte[] body) {
        // Each upload gets a new UPLOAD temp file; the answer carries only that file's name.
        IQingFile file = FileFactory.newTempFile(QingTempFileType.UPLOAD);
        try {
            file.write(out -> out.write(body), true);
        } catch (IOException e) {
            // A failed write is answered with an error body instead of being thrown.
            return ResponseUtil.output(e);
        }
        return ResponseUtil.output(new ResponseSuccessWrap(file.getName()));
    }

    /** The bytes of an EXPORT temp file. */
    public byte[] download(String fileName) throws IOException {
        // Only EXPORT temp files can be read here; an IOException from the lookup reaches handle,
        // which answers 404.
        return FileFactory.getFileContent(QingTempFileType.EXPORT, fileName);
    }

    /** A font library file, read block by block through the font service's readPartialFile. */
    private byte[] loadFontFile(String fileName, String userId) throws IOException {
        // The same map is reused for every block; only the offset changes between calls.
        Map<String, String> params = new HashMap<String, String>();
        params.put("fileType", "font");
        params.put("fileName", fileName);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] block;
        do {
            // Each call asks for the bytes after those already collected, e.g. after a first block
            // of 100 bytes the next offset is 100.
            params.put("offset", String.valueOf(out.size()));
            block = dispatch("FontLibService", "readPartialFile", params, userId);
            if (block != null) {
                out.write(block);
            }
        } while (block != null && block.length > 0);
        // No bytes at all counts as a missing file, which handle answers with 404.
        if (out.size() == 0) {
            throw new FileNotFoundException(fileName);
        }
        return out.toByteArray();
    }

    public void start(int port) throws IOException {
        // Binds to the loopback address only, so only clients on this host can connect; a backlog
        // of 0 means the system default.
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Every path under the prefix goes to handle.
        httpServer.createContext(PREFIX, this::handle);
        httpServer.start();
        // Reads the port back from the bound address, so port 0 logs the port the system actually
        // chose.
        LogUtil.info("Qing server listening on http://127.0.0.1:" + httpServer.getAddress().getPort() + PREFIX);
    }

    public void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String contentType = "application/json; charset=UTF-8";
        byte[] answer;
        try {
            // The path after /qing/, e.g. /qing/FontLibService/readPartialFile gives
            // FontLibService/readPartialFile.
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            // Query parameters are parsed first; for service calls the form body is merged over
            // them below.
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            // Read in full first: upload stores it as it is, and service calls parse it as a form.
            byte[] body = readAll(exchange.getRequestBody());
            // The user id comes from this header; when it is absent or empty, the qing.user
            // property or its built-in default is used.
            String userId = exchange.getRequestHeaders().getFirst("X-Qing-User");
            if (userId == null || userId.isEmpty()) {
                userId = System.getProperty("qing.user", "100001");
            }
            if ("upload".equals(path)) {
                answer = upload(body);
            } else if ("download".equals(path)) {
                answer = download(params.get("fileName"));
                contentType = "application/octet-stream";
            } else if ("loadFontFile.do".equals(path)) {
                answer = loadFontFile(params.get("fileName"), userId);
                contentType = "application/octet-stream";
            } else {
                // Only exactly two segments make a service call, so "a/b/c" or "a" gets 404; split
                // drops a trailing empty segment, so "a/b/" counts as two.
                String[] parts = path.split("/");
                if (parts.length != 2) {
                    status = 404;
                    answer = ResponseUtil.output(new IllegalArgumentException("Unknown path: " + path));
                } else {
                    // putAll runs second, so a body key overrides a query key of the same name.
                    params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                    answer = dispatch(parts[0], parts[1], params, userId);
                }
            }
        } catch (Exception e) {
            // I/O failures, such as a missing download or font file, answer 404; any other
            // exception answers 500 with a JSON body.
            status = e instanceof IOException ? 404 : 500;
            contentType = "application/json; charset=UTF-8";
            answer = ResponseUtil.output(e);
        }
        // A service may return null, which is sent as an empty body.
        if (answer == null) {
            answer = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // The exact length is sent; for an empty answer a length of 0 makes the server use chunked
        // encoding with nothing written.
        exchange.sendResponseHeaders(status, answer.length);
        // Closing the body stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /**
     * Parses form-encoded text: a pair without '=' gets an empty value, a pair with an empty key
     * is dropped and a repeated key keeps its last value, e.g. "a=1&b&a=2" gives a=2 and b="".
     */
    private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    /**
     * Closes the stream even when copying fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IOUtil.copy(in, out);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        // The default data directory is relative to the working directory.
        File data = new File("qing-data");
        // The default H2 file database runs in MSSQLServer mode, matching the SQL Server dialect
        // that the executor translates KSQL into.
        String dbUrl = System.getProperty("qing.db.url",
                "jdbc:h2:file:" + new File(data, "db/qing").getAbsolutePath() + ";MODE=MSSQLServer");
        File fileRoot = new File(System.getProperty("qing.filesystem.root", new File(data, "files").getPath()));
        QingServer server = new QingServer(dbUrl, fileRoot);
        // start returns once the server is listening; main then ends while the server's own thread
        // keeps serving requests.
        server.start(Integer.getInteger("qing.server.port", 8080));
    }
}
