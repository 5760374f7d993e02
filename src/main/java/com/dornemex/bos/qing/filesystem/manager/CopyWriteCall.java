package com.dornemex.bos.qing.filesystem.manager;

import com.dornemex.bos.qing.filesystem.manager.api.IWriteCall;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the input into the file. The input is closed afterwards only when closeInput is true, so
 * zip entry streams can stay open.
 */
public class CopyWriteCall implements IWriteCall {

    private final InputStream in;
    private final boolean closeInput;

    public CopyWriteCall(InputStream in, boolean closeInput) {
        this.in = in;
        this.closeInput = closeInput;
    }

    @Override
    public void call(OutputStream out) throws IOException {
        try {
            IOUtil.copy(in, out);
        } finally {
            if (closeInput) {
                CloseUtil.close(in);
            }
        }
    }
}
