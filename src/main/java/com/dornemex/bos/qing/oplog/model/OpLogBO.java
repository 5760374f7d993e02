/*
 * Bundles one operation-log entry: the action kind, the IOpLogConstant with its scene and
 * description templates, and the params that fill their $param placeholders. The fields are final,
 * but the params list is kept as passed, so later changes to it show through.
 */
package com.dornemex.bos.qing.oplog.model;

import java.util.List;

import com.dornemex.bos.qing.oplog.IOpLogConstant;

public class OpLogBO {
    private final OpLogActionType actionType;
    private final IOpLogConstant opLogConstant;
    private final List<String> params;

    public OpLogBO(OpLogActionType actionType, IOpLogConstant opLogConstant, List<String> params) {
        this.actionType = actionType;
        this.opLogConstant = opLogConstant;
        this.params = params;
    }

    public OpLogActionType getActionType() {
        return actionType;
    }

    public IOpLogConstant getOpLogConstant() {
        return opLogConstant;
    }

    public List<String> getParams() {
        return params;
    }
}
