/*
 * Checks two server paths through the shared test support. An uploaded file's bytes must come back
 * unchanged from the temp upload store under the returned name. A call to an unknown service, or
 * to an unknown method of a known service, must answer with success false instead of throwing.
 */
package com.dornemex.bos.qing.common.framework.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.dornemex.bos.qing.QingTestSupport;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;

public class QingServerTest {

    @Test
    public void uploadKeepsTheBytesInATempFile() throws Exception {
        byte[] sent = "font bytes".getBytes(StandardCharsets.UTF_8);
        String name = QingTestSupport.upload("a.ttf", sent);
        assertArrayEquals(sent, FileFactory.getFileContent(QingTempFileType.UPLOAD, name));
    }

    @Test
    public void unknownServiceOrMethodAnswersAnError() {
        assertFalse(QingTestSupport.call(QingTestSupport.ADMIN, "NoSuchService", "x").get("success").getAsBoolean());
        assertFalse(QingTestSupport.call(QingTestSupport.ADMIN, "FontLibService", "noSuchMethod").get("success").getAsBoolean());
    }
}
