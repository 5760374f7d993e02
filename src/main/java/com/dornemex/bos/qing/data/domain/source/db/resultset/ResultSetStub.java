/*
 * Wraps a ResultSet in a dynamic proxy so that closing it also releases the statement and
 * connection it came from. Before releasing them, it commits when the connection is not in
 * auto-commit mode. Every other call is forwarded unchanged to the real result set. Callers hand
 * ownership of all three resources to the stub through createStub.
 */
package com.dornemex.bos.qing.data.domain.source.db.resultset;

import com.dornemex.bos.qing.util.CloseUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class ResultSetStub implements InvocationHandler{

    private Connection conn;
    private Statement ps;
    private ResultSet rs;

    public static ResultSet createStub(Connection conn, Statement ps, ResultSet rs){
        ResultSetStub handler = new ResultSetStub();
        handler.conn = conn;
        handler.ps = ps;
        handler.rs = rs;

        return (ResultSet) Proxy.newProxyInstance(ResultSetStub.class.getClassLoader(),
                new Class[]{ResultSet.class}, handler);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        //intercept close
        if("close".equals(method.getName())){
            // The commit sits in try/finally so the three resources are still closed if
            // getAutoCommit or commit throws; that exception then propagates to the caller of
            // close.
            try {
                if (!conn.getAutoCommit()) {
                    conn.commit();
                }
            } finally {
                CloseUtil.close(conn,ps, rs);
            }
            return null;
        }
        //pass-through
        return method.invoke(rs, args);
    }
}
