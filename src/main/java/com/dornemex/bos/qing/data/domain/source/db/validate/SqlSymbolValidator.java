/*
 * Rejects a statement that contains a semicolon and treats it as carrying more than one executable
 * statement.
 */
package com.dornemex.bos.qing.data.domain.source.db.validate;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource.DBType;

public class SqlSymbolValidator implements ISqlValidator {

    @Override
    public void validate(String sql, DBType dbType) throws IllegalArgumentException {
        checkContainsSemicolons(sql);
    }

    private void checkContainsSemicolons(String sql) throws IllegalArgumentException {
        // Any semicolon fails, a trailing one too, so "SELECT 1;" is rejected. Through
        // SqlValidatorUtil the text has already lost its quoted literals and comments, so "SELECT
        // 'a;b' FROM t" passes.
        if(sql.trim().contains(";")){
            throw new IllegalArgumentException("SQL statement contains multiple executable SQL.");
        }
    }

    private void checkInvalidSymbols(String sql,DBType dbType) throws IllegalArgumentException {
        // mysql: 拒绝最后一行中含有 # 单行注释的sql
        if(dbType == DBType.MYSQL){
            String[] lines = sql.split("\n");
            String lastLine = lines[lines.length - 1];
            if(lastLine.contains("#") && !lastLine.endsWith("\n") ){
                throw new IllegalArgumentException("SQL statement contains abnormal single-line comments");
            }
        }
    }
}
