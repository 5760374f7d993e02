/*
 * Tells whether an id names a publish; null, empty or whitespace-only ids such as " " do not.
 */
package com.dornemex.bos.qing.publish.util;

import com.dornemex.bos.qing.util.StringUtils;

public class PublishUtil {

    /**
     * 是否为一条发布的id；空id不对应任何发布
     */
    public static boolean isPublish(String id) {
        return StringUtils.isNotBlank(id);
    }
}
