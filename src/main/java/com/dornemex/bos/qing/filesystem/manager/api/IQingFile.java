package com.dornemex.bos.qing.filesystem.manager.api;

import java.io.IOException;

public interface IQingFile extends IQingFileVisitor, IQingFileUpdater {

    /**
     * The file is removed again when the call fails.
     */
    void write(IWriteCall call, boolean overwrite) throws IOException;

    IQingFileWriter createWriter() throws IOException;
}
