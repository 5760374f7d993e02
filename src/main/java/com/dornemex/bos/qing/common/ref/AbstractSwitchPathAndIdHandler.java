package com.dornemex.bos.qing.common.ref;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;

/**
 * Base of the switch handlers. Stored references are rewritten by the update handlers registered
 * for the reference type; each is created with this handler's context, transaction and executor.
 */
public abstract class AbstractSwitchPathAndIdHandler implements ISwitchPathAndIdHandler {

    private static final Map<RefTypeEnum, List<IUpdateRefPathAndIdHandlerCreator>> UPDATE_HANDLERS = new ConcurrentHashMap<RefTypeEnum, List<IUpdateRefPathAndIdHandlerCreator>>();

    protected QingContext context;
    protected ITransactionManagement tx;
    protected IDBExcuter dbExcuter;

    public AbstractSwitchPathAndIdHandler(QingContext context, ITransactionManagement tx, IDBExcuter dbExcuter) {
        this.context = context;
        this.tx = tx;
        this.dbExcuter = dbExcuter;
    }

    /** Called by the start for each store that holds references of refType. */
    public static void registerUpdateRefHandler(RefTypeEnum refType, IUpdateRefPathAndIdHandlerCreator creator) {
        List<IUpdateRefPathAndIdHandlerCreator> creators = UPDATE_HANDLERS.get(refType);
        if (creators == null) {
            UPDATE_HANDLERS.putIfAbsent(refType, new CopyOnWriteArrayList<IUpdateRefPathAndIdHandlerCreator>());
            creators = UPDATE_HANDLERS.get(refType);
        }
        creators.add(creator);
    }

    protected void updateRefPathToId(RefTypeEnum refType, String refPath, String refId, String userId)
            throws SQLException, AbstractQingIntegratedException {
        for (IUpdateRefPathAndIdHandler handler : createUpdateHandlers(refType)) {
            handler.updateRefPathToId(refType, refPath, refId, userId);
        }
    }

    protected void updateRefIdToPath(RefTypeEnum refType, String refPath, String refToId, String userId)
            throws SQLException, AbstractQingIntegratedException {
        for (IUpdateRefPathAndIdHandler handler : createUpdateHandlers(refType)) {
            handler.updateRefIdToPath(refType, refPath, refToId, userId);
        }
    }

    private IUpdateRefPathAndIdHandler[] createUpdateHandlers(RefTypeEnum refType) {
        List<IUpdateRefPathAndIdHandlerCreator> creators = UPDATE_HANDLERS.get(refType);
        if (creators == null) {
            return new IUpdateRefPathAndIdHandler[0];
        }
        IUpdateRefPathAndIdHandler[] handlers = new IUpdateRefPathAndIdHandler[creators.size()];
        int i = 0;
        for (IUpdateRefPathAndIdHandlerCreator creator : creators) {
            handlers[i++] = creator.create(context, tx, dbExcuter);
        }
        return handlers;
    }

    /** Stands for a group of a path whose target is gone. */
    protected String getGroupHasDeleted() {
        return Messages.getMLS(context, "groupHasDeleted", "分组已删除", Messages.ProjectName.QING_COMMON);
    }

    /** Stands for the name of a publish that is gone. */
    protected String getPublishHasDeleted() {
        return Messages.getMLS(context, "publishHasDeleted", "发布已删除", Messages.ProjectName.QING_COMMON);
    }

    /**
     * Rewrites the references of one store.
     */
    public interface IUpdateRefPathAndIdHandler {

        void updateRefIdToPath(RefTypeEnum refType, String refPath, String refToId, String userId)
                throws AbstractQingIntegratedException, SQLException;

        void updateRefPathToId(RefTypeEnum refType, String refPath, String refId, String userId)
                throws AbstractQingIntegratedException, SQLException;
    }

    /**
     * Makes an update handler for one switch; a constructor reference of a handler fits.
     */
    public interface IUpdateRefPathAndIdHandlerCreator {

        IUpdateRefPathAndIdHandler create(QingContext context, ITransactionManagement tx, IDBExcuter dbExcuter);
    }
}
