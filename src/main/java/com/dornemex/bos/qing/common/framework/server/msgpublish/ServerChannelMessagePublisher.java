package com.dornemex.bos.qing.common.framework.server.msgpublish;

import com.dornemex.bos.qing.util.LogUtil;

/**
 * Pushes a message to the client of the current request. This server has no push channel, so
 * the message is only logged.
 */
public class ServerChannelMessagePublisher {

    public static void publishToCurrentClient(String subject, String message) {
        LogUtil.info("message to current client, " + subject + ": " + message);
    }
}
