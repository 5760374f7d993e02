// Stand-in for the maker's KSQL translator library (kd.bos.ksql): only what this project calls.
package kd.bos.ksql.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
