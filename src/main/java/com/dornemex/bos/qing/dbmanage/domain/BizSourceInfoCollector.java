package com.dornemex.bos.qing.dbmanage.domain;

import com.dornemex.bos.qing.data.model.designtime.AbstractSource;

/**
 * Told of a DB-centre source after it was edited. DB-centre sources are the platform's; it keeps
 * no information of its own about them here, so there is nothing to collect.
 */
class BizSourceInfoCollector {
    private BizSourceInfoCollector() {
    }

    static void collect(AbstractSource source) {
    }
}
