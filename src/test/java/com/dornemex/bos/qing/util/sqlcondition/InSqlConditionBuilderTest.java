package com.dornemex.bos.qing.util.sqlcondition;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Long id lists (message and image deletes) are split into IN lists of at most 256, ORed inside parentheses. */
public class InSqlConditionBuilderTest {

    @Test
    public void splitsIntoInListsOf256() {
        String sql = new InSqlConditionBuilder(600).build("FID");
        assertEquals(600, sql.replaceAll("[^?]", "").length());
        assertEquals(" ( FID in (", sql.substring(0, 11));
        assertEquals(3, sql.split(" OR ").length);
        assertEquals("FID in ( ?  ) ", new InSqlConditionBuilder(1).build("FID"));
    }
}
