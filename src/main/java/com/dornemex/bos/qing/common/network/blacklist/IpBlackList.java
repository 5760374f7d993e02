package com.dornemex.bos.qing.common.network.blacklist;

/**
 * Database addresses that data sources may not connect to. The platform configures the list;
 * this server has none, so every address is allowed.
 */
public class IpBlackList {

    private static final IpBlackList INSTANCE = new IpBlackList();

    public static IpBlackList getInstance() {
        return INSTANCE;
    }

    public boolean isInDbBlackList(String address) {
        return false;
    }
}
