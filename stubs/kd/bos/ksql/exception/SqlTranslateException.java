// Stand-in for the maker's KSQL translator library (kd.bos.ksql): only what this project calls.
package kd.bos.ksql.exception;

public class SqlTranslateException extends Exception {

    private static final long serialVersionUID = 1L;

    public SqlTranslateException(String message) {
        super(message);
    }
}
