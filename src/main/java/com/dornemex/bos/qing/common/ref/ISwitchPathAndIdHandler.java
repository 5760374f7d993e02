package com.dornemex.bos.qing.common.ref;

import java.sql.SQLException;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

/**
 * Switches a reference to a target between its path form and its id form, and rewrites the
 * stored references of the target's type.
 */
public interface ISwitchPathAndIdHandler {

    String switchRefPathToId(String refPath, String name, String userId) throws AbstractQingIntegratedException, SQLException;

    String switchRefPathToId(String fullPath, String userId) throws AbstractQingIntegratedException, SQLException;

    String switchRefIdToPath(String refToId, String userId) throws AbstractQingIntegratedException, SQLException;

    boolean RefIsPreset(String refToId) throws AbstractQingIntegratedException, SQLException;

    void replacePersistentPathToId(String refPath, String refId, String userId) throws AbstractQingIntegratedException, SQLException;

    void replacePersistentIdToPath(String refPath, String refToId, String userId) throws AbstractQingIntegratedException, SQLException;

    String createEmptyPath();
}
