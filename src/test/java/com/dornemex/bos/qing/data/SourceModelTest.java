/*
 * Round-trips each kind of data source model through JSON and XML. Each source is built from
 * lenient JSON by SourceFactory, written to XML bytes, read back, and compared by exact class and
 * by source hash code. The auth test runs a local HTTP server whose paths hand out tokens and a
 * Digest challenge. The auth helper wraps a model fragment in an OpenAPI source and asks it for
 * the headers of a request to that server's /digest path. The last test covers the date, set, null
 * and stored-procedure value handlers.
 */
package com.dornemex.bos.qing.data;

import com.dornemex.bos.qing.QingTestSupport;
import static org.junit.Assert.*;

import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.ParameterDataType;
import com.dornemex.bos.qing.data.model.designtime.source.*;
import com.dornemex.bos.qing.data.model.designtime.source.authmodel.AbstractAuthModel;
import com.dornemex.bos.qing.data.util.SourceFactory;
import com.dornemex.bos.qing.data.util.valueconvert.*;
import com.dornemex.bos.qing.datasource.meta.DataType;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.junit.Test;

/** Source models through JSON and XML, OpenAPI auth headers, filter value conversion. */
public class SourceModelTest {

    @Test
    public void sourcesToAndFromXmlAndJson() throws Exception {
        QingTestSupport.server(); // the start registers the SuperQuery source type
        // Eight sources: database, file-saved database, Excel, CSV, XML, OpenAPI with BASIC auth,
        // SuperQuery, and OpenAPI with COSMIC auth. Each entry lines up by index with the expected
        // class in types.
        String[] json = {"{dbType:'POSTGRESQL',name:'p',dbAddress:'h',dbPort:'5432',dbName:'d',userName:'u',password:'cA==',"
                + "advanceSetting:{otherSetting:'ssl=false'},userSqls:[{name:'q',sqlType:'KSQL',content:'select 1'}],"
                + "storedProcedures:[{name:'sp',associateName:'f',outResultIdx:1,parameters:[{name:'a',dataType:'INT',value:'1',ioType:'IN'}]}]}",
                "{dbType:'SQLITE',dbAddress:'f.db',fileName:'my.db',password:''}", "{fileType:'EXCEL',name:'e'}",
                "{fileType:'CSV',name:'c',splitSign:','}", "{fileType:'XML',name:'x'}",
                "{openAPIType:'RESTFUL_DATA_SET',url:'http://h',authModel:{authType:'BASIC',userName:'u',psw:'cA=='}}",
                "{bizMetaType:'SuperQuery',name:'s',schemaName:'sc',dbAddress:'h',dbName:'d',userName:'u',password:'p'}",
                "{openAPIType:'RESTFUL_DATA_SET',url:'http://h',authModel:{authType:'COSMIC',appId:'a',appSecret:'cw==',"
                        + "userTypeValue:'',proxyUser:'p',tokenEnhanced:true,cosmicType:'Other',accountId:'1',cosmicServerAddress:'http://h'}}"};
        // A SQLITE dbType must come back as FileSavableDBSource and CSV as TextSource, so classes
        // are compared by identity rather than by assignability.
        Class<?>[] types = {DBSource.class, FileSavableDBSource.class, ExcelSource.class, TextSource.class,
                XMLSource.class, OpenAPISource.class, SuperQuerySource.class, OpenAPISource.class};
        for (int i = 0; i < json.length; i++) {
            AbstractSource s = SourceFactory.instancefromJson(json[i]);
            byte[] xml = XmlUtil.toByteArray(s.toXml());
            // The encoded password must not appear in the XML in the form given in the JSON.
            assertFalse(new String(xml, "UTF-8").contains("cA=="));
            AbstractSource back = SourceFactory.instanceFromXml(XmlUtil.loadRootElement(new ByteArrayInputStream(xml)));
            assertSame(types[i], back.getClass());
            // The JSON text is the failure message, so a broken entry names itself. Equal hash
            // codes show that the XML kept what identifies the source.
            assertEquals(json[i], s.getSourceHashCode(), back.getSourceHashCode());
        }
        DBSource db = (DBSource) SourceFactory.instanceFromXml(XmlUtil.loadRootElement(new ByteArrayInputStream(
                XmlUtil.toByteArray(SourceFactory.instancefromJson(json[0]).toXml()))));
        // Reading the XML back still restores the password exactly as sent, along with the user
        // SQL, the parameter type and the advanced setting.
        assertEquals("cA==", db.getPassword());
        assertEquals("select 1", db.getUserSql("q").getContent());
        assertEquals(ParameterDataType.INT, db.getStoredProcedure("sp").getParameters().get(0).getDataType());
        assertEquals("ssl=false", db.getAdvanceSetting().getOtherSetting());
    }

    @Test
    public void authHeaders() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler answers every path. /token returns a bearer token, a path ending in
        // getAppToken.do returns an app token, a path ending in login.do returns acc, and any
        // other path returns enhanced. /digest also adds a Digest challenge.
        http.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            String body = p.equals("/token") ? "{\"result\":{\"token\":\"tk\"}}"
                    : p.endsWith("getAppToken.do") ? "{\"data\":{\"app_token\":\"app\"}}"
                    : "{\"data\":{\"access_token\":\"" + (p.endsWith("login.do") ? "acc" : "enhanced") + "\"}}";
            if (p.equals("/digest")) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"r\", nonce=\"n\", qop=\"auth\"");
            }
            // /digest answers 401 so the digest model gets its challenge. A length of 0 selects
            // chunked transfer, so the body can be written after the headers are sent.
            ex.sendResponseHeaders(p.equals("/digest") ? 401 : 200, 0);
            ex.getResponseBody().write(body.getBytes("UTF-8"));
            ex.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            // The expected value is Base64 of u, a colon, and the password decoded from psw, after
            // the word Basic.
            assertEquals("Basic dTpwYXNz", auth("BASIC',userName:'u',psw:'cGFzcw=='", url).get("Authorization"));
            // The bearer model fetches its token from authURL and sends the bare token as
            // Authorization, with no prefix.
            assertEquals("tk", auth("BEARER',clientId:'c',clientSecret:'cw==',authURL:'" + url + "/token'", url).get("Authorization"));
            String digest = auth("DIGEST',userName:'u',psw:'cGFzcw=='", url).get("Authorization");
            // Realm, nonce and qop must come from the 401 challenge, and uri is the request path.
            // Only these fixed leading fields are compared.
            assertTrue(digest, digest.startsWith("Digest username=\"u\", realm=\"r\", nonce=\"n\", uri=\"/digest\", qop=auth"));
            // With tokenEnhanced false, the headers carry the token from the login.do path under
            // accessToken, not under Authorization.
            assertEquals("acc", auth("COSMIC',appId:'a',appSecret:'cw==',userType:'UserName',userTypeValue:'v',"
                    + "cosmicType:'Other',accountId:'1',tenantId:'t',tokenEnhanced:false,cosmicServerAddress:'" + url + "'", url)
                    .get("accessToken"));
            // no tokenEnhanced: the plain login, as the model's own checks read it
            assertEquals("acc", auth("COSMIC',appId:'a',appSecret:'cw==',userType:'UserName',userTypeValue:'v',"
                    + "cosmicType:'Other',accountId:'1',tenantId:'t',cosmicServerAddress:'" + url + "'", url).get("accessToken"));
            // an enhanced token needs no user type
            assertEquals("enhanced", auth("COSMIC',appId:'a',appSecret:'cw==',proxyUser:'p',tokenEnhanced:true,"
                    + "cosmicType:'Other',accountId:'1',cosmicServerAddress:'" + url + "'", url).get("accessToken"));
        } finally {
            http.stop(0);
        }
    }

    /**
     * The fragment is spliced in after authType:', so each caller's text starts with the type name
     * and its closing quote.
     */
    static java.util.Map<String, String> auth(String model, String url) throws Exception {
        AbstractAuthModel m = ((OpenAPISource) SourceFactory.instancefromJson(
                "{openAPIType:'RESTFUL_DATA_SET',authModel:{authType:'" + model + "}}")).getAuthModel();
        // Headers are always requested for the /digest URL. The bearer and COSMIC models still
        // take their tokens from their own configured addresses.
        return m.createRequestHeads(url + "/digest");
    }

    @Test
    public void filterValues() {
        // The millisecond string is expected to come back as a Calendar whose hour of day is 0.
        Calendar date = (Calendar) new PrimaryDataValueHandlerDelegate(DataType.DATE).toRuntimeValue("1704205800000");
        assertEquals(0, date.get(Calendar.HOUR_OF_DAY));
        // The set handler parses the bracketed list and converts each item with the wrapped NUMBER
        // handler, giving a set of BigDecimal 1 and 2.5.
        assertEquals(new HashSet<Object>(Arrays.asList(new BigDecimal("1"), new BigDecimal("2.5"))),
                new SetValueHandler(new PrimaryDataValueHandlerDelegate(DataType.NUMBER)).toRuntimeValue("[1,2.5]"));
        // A null string filter value becomes an empty string on MySQL but stays null on Oracle.
        assertEquals("", new NullValueHandler(DataType.STRING, DBSource.DBType.MYSQL).toDbFilterValue(null));
        assertNull(new NullValueHandler(DataType.STRING, DBSource.DBType.ORACLE).toDbFilterValue(null));
        // Cursor parameters pass through unchanged.
        assertEquals("x", new StroreProcedureValueHandler(ParameterDataType.CURSOR).toRuntimeValue("x"));
    }
}
