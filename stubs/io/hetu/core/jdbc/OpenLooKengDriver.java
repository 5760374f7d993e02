// Stand-in for openLooKeng's JDBC driver (io.hetu.core:hetu-jdbc, not on Maven Central): the Presto driver it derives from, registered for jdbc:presto: URLs.
package io.hetu.core.jdbc;

import io.prestosql.jdbc.PrestoDriver;

import java.sql.DriverManager;
import java.sql.SQLException;

public class OpenLooKengDriver extends PrestoDriver {
    static {
        try {
            DriverManager.registerDriver(new OpenLooKengDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
