/*
 * Reply telling the client whether today's messages are synced, with the product line, cluster
 * name, cloud message service URL and account id; setters only, with no checks.
 */
package com.dornemex.bos.qing.message.model.vo;

/**
 * Tells the client whether today's messages are synced, and where the cloud message service is.
 */
public class ProductLineSyncDataVO {
    /**
     * A primitive boolean, so it is false until a caller sets it.
     */
    private boolean finishSyncData;
    private String productLine;
    private String clusterName;
    private String cloudMessageUrl;
    private String accountId;

    public void setFinishSyncData(boolean finishSyncData) {
        this.finishSyncData = finishSyncData;
    }

    public void setProductLine(String productLine) {
        this.productLine = productLine;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public void setCloudMessageUrl(String cloudMessageUrl) {
        this.cloudMessageUrl = cloudMessageUrl;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
