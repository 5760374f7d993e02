/*
 * Builds the value of an HTTP Digest Authorization header for a POST. getRequestHeads sends an
 * empty POST without credentials, reads the WWW-Authenticate challenge, parses it with PARAM, then
 * MD5-hashes user, realm, password, method and path into the response.
 */
package com.dornemex.bos.qing.data.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * HTTP Digest authentication (RFC 2617, MD5): the server's challenge is fetched with an
 * unauthenticated POST, the request the OpenAPI data call makes.
 */
public class DigestUtil {
    private static final String METHOD = "POST";
    /**
     * A quoted value lands in group 2 and may hold commas, a bare one in group 3 up to a comma or
     * space; realm="a, b", qop=auth gives realm a, b and qop auth.
     */
    private static final Pattern PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

    private DigestUtil() {
    }

    /**
     * Returns only the header value, and throws IOException when the probe fails or brings no
     * Digest challenge.
     */
    public static String getRequestHeads(String userName, String password, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        String challenge;
        try {
            conn.setRequestMethod(METHOD);
            conn.setDoOutput(true);
            conn.getOutputStream().close();
            challenge = conn.getHeaderField("WWW-Authenticate");
        } finally {
            // Frees the probe connection even when reading the header fails; the challenge is
            // already read by then.
            conn.disconnect();
        }
        // Case-insensitive check of the first six characters; a missing header also ends here.
        if (challenge == null || !challenge.regionMatches(true, 0, "Digest", 0, 6)) {
            throw new IOException("no digest challenge from " + url);
        }
        Map<String, String> params = new HashMap<String, String>();
        Matcher matcher = PARAM.matcher(challenge.substring(6));
        while (matcher.find()) {
            params.put(matcher.group(1), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        }
        String realm = params.get("realm");
        String nonce = params.get("nonce");
        // Path plus query, so path /api with query x=1 gives /api?x=1; it must match the request
        // the header is later sent with.
        String uri = new URL(url).getFile();
        String ha1 = md5(userName + ":" + realm + ":" + password);
        String ha2 = md5(METHOD + ":" + uri);
        StringBuilder header = new StringBuilder("Digest username=\"").append(userName).append("\", realm=\"")
                .append(realm).append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri).append('"');
        String qop = params.get("qop");
        // With qop the response also hashes nc, cnonce and auth; without it, the older form hashes
        // only ha1, nonce and ha2.
        if (qop != null && qop.contains("auth")) {
            String nc = "00000001";
            String cnonce = UUID.randomUUID().toString().replace("-", "");
            header.append(", qop=auth, nc=").append(nc).append(", cnonce=\"").append(cnonce).append("\", response=\"")
                    .append(md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2)).append('"');
        } else {
            header.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append('"');
        }
        // opaque is echoed back unchanged, and only when the server sent one.
        if (params.get("opaque") != null) {
            header.append(", opaque=\"").append(params.get("opaque")).append('"');
        }
        return header.toString();
    }

    private static String md5(String text) {
        return DigestUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }
}
