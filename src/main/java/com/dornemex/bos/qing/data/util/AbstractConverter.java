/*
 * Holds a static helper that caps BigDecimal precision.
 */
package com.dornemex.bos.qing.data.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class AbstractConverter {

    /**
     * At most 15 decimals, rounded half up.
     */
    public static BigDecimal getSafetyBigDecimal(BigDecimal value) {
        // Scale above 15 is rounded half up, so 0.12345678901234567 becomes 0.123456789012346; a
        // null value throws NullPointerException.
        if (value.scale() > 15) {
            return value.setScale(15, RoundingMode.HALF_UP);
        }
        return value;
    }
}
