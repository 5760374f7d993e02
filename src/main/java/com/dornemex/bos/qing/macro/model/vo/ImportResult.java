package com.dornemex.bos.qing.macro.model.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a macro import: the uids saved, the uids skipped for a uid clash, and whether all were saved.
 */
public class ImportResult {

    private List<String> successUids = new ArrayList<String>();

    private List<String> conflictUids = new ArrayList<String>();

    private boolean allSuccess;

    public void addSuccessUid(String uid) {
        successUids.add(uid);
    }

    public void addConflictUid(String uid) {
        conflictUids.add(uid);
    }

    public List<String> getSuccessUids() {
        return successUids;
    }

    public void setAllSuccess(boolean allSuccess) {
        this.allSuccess = allSuccess;
    }
}
