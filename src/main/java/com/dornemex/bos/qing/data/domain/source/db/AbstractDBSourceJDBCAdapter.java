package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.network.blacklist.IpBlackList;
import com.dornemex.bos.qing.common.spi.IQProfilerSupporter;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.data.domain.macro.IMacroExecutor;
import com.dornemex.bos.qing.data.domain.macro.RuntimeMacroRegister;
import com.dornemex.bos.qing.data.domain.source.db.dataconvert.IResultSetDataConvertor;
import com.dornemex.bos.qing.data.domain.source.db.dataconvert.impl.DefaultResultSetDataConvertor;
import com.dornemex.bos.qing.data.domain.source.db.handler.ColumnListHandler;
import com.dornemex.bos.qing.data.domain.source.db.handler.LeafNodeHandler;
import com.dornemex.bos.qing.data.domain.source.db.handler.StoredProcedureParamsHandler;
import com.dornemex.bos.qing.data.domain.source.db.handler.VersionResultSetHandler;
import com.dornemex.bos.qing.data.domain.source.db.impl.AccessSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.AliyunOdpsSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.ApacheDrillSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.DB2SourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.DMSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.FlyDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.GBaseSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.GaussDB100SourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.GaussDB200300SourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.GaussDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.GaussDBVersionEnum;
import com.dornemex.bos.qing.data.domain.source.db.impl.HANASourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.HiveSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.ImpalaSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.KingBaseSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.KylinSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.MySQLSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.OceanBaseForOracleSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.OpenLookengSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.OracleSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.PostgreSQLSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.RedShiftSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.SQLServerSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.SparkSQLSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.SqliteSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.SysbaseIQSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.SysbaseSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.TDSQLSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.VastbaseSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.YashanDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.query.DBQueryRunner;
import com.dornemex.bos.qing.data.domain.source.db.resultset.ResultSetStub;
import com.dornemex.bos.qing.data.domain.source.db.util.SQLHelper;
import com.dornemex.bos.qing.data.domain.source.db.validate.SqlValidatorUtil;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.AbstractMacroException;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.exception.UnSupportDataSourceException;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;
import com.dornemex.bos.qing.data.exception.db.DBConnectionOpenException;
import com.dornemex.bos.qing.data.exception.db.DBExcuseException;
import com.dornemex.bos.qing.data.exception.db.DBForbiddenException;
import com.dornemex.bos.qing.data.exception.db.DBKSQLExcuseException;
import com.dornemex.bos.qing.data.exception.db.DBKSQLNotSupportException;
import com.dornemex.bos.qing.data.exception.db.DBSPExecuteException;
import com.dornemex.bos.qing.data.exception.db.DBSPNameRepeatException;
import com.dornemex.bos.qing.data.exception.db.DBSPNotFoundResultSetException;
import com.dornemex.bos.qing.data.exception.db.DBSPNotSupportException;
import com.dornemex.bos.qing.data.exception.db.DBSQLExcuseException;
import com.dornemex.bos.qing.data.exception.db.SuperQueryMissTableException;
import com.dornemex.bos.qing.data.exception.db.SuperQueryNoSchemaPermException;
import com.dornemex.bos.qing.data.exception.db.SuperQueryUnDeployException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedure;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.runtime.Table;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.FolderNode;
import com.dornemex.bos.qing.data.model.vo.LeafNode;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.macro.exception.QingMacroException;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.QProfilerSupporter;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ksql.TransUtil;
import kd.bos.ksql.exception.SqlTranslateException;

import org.apache.commons.codec.binary.Base64;

/**
 * 针对不同类型数据库的JDBC适配抽象类
 */
public abstract class AbstractDBSourceJDBCAdapter implements IStoredProcedure {
    /**
     * Seconds, passed to DriverManager.setLoginTimeout in the static block below. That setting
     * applies to DriverManager as a whole, so it also affects any other DriverManager use in the
     * same JVM.
     */
    protected static final int LOGIN_TIMEOUT = 10;

    /**
     * Prepended to SQL only when isConnSupportKsql is true, through checkAndAddKSqlDialect.
     */
    public static final String KSQL_DIALECT = "/*dialect*/";

    /**
     * Prepended by checkAndAddKSqlQing under the same condition. Where both are applied, the qing
     * marker is added first, so the dialect marker ends up in front.
     */
    public static final String KSQL_QING = "/*qing*/";

    /**
     * When non-null, getConnection takes connections from this factory instead of the pool path.
     * isConnSupportKsql also depends on it, so setting it switches the KSQL markers on or off as
     * well.
     */
    private IConnectionFactory connectionFactory;
    
    /**
     * Per-instance set of file types that getQingFileVistor probes, in insertion order. It is
     * filled by setCustomQingFileFolder, or lazily with two defaults when it is still empty.
     */
    private Set<AbstractQingFileType> QING_FILE_TYPE_FOLDER = new LinkedHashSet<AbstractQingFileType>(16);

    static {
        // 设置数据库连接超时时间
        DriverManager.setLoginTimeout(LOGIN_TIMEOUT);
    }
    
    /**
     * Appends to the lookup set rather than replacing it, and the set ignores duplicates. If this
     * is called before the first getQingFileVistor call, the defaults are never added, because
     * they are only inserted into an empty set.
     */
    public void setCustomQingFileFolder(LinkedHashSet<AbstractQingFileType> customFolder){
    	QING_FILE_TYPE_FOLDER.addAll(customFolder);
    }
    
    /**
     * Returns the visitor for the first file type, in set order, whose file named by the source's
     * dbAddress exists, or null when none does. Example: with the defaults, a DATAMODELING_DS
     * persistent file is found before an UPLOAD temp file with the same address.
     */
    protected IQingFileVisitor getQingFileVistor(DBSource dataBase){
    	if (QING_FILE_TYPE_FOLDER.isEmpty()){
    		QING_FILE_TYPE_FOLDER.add(QingPersistentFileType.DATAMODELING_DS);
    		QING_FILE_TYPE_FOLDER.add(QingTempFileType.UPLOAD);
    	}
    	
    	for (AbstractQingFileType qingFileType : QING_FILE_TYPE_FOLDER){
    		IQingFileVisitor qingFile = FileFactory.newFileVisitor(qingFileType, dataBase.getDbAddress());
    		if (qingFile.exists()){
    			return qingFile;
    		}
    	}
    	
    	return null;
    }

    /**
     * Maps the source's DBType to a subclass instance, and the argument must be a DBSource for the
     * cast to succeed. Several types share one adapter: MYSQL, TIDB and DORIS use the MySQL
     * adapter, and GREENPLUM uses the PostgreSQL one. A type with no case, or a subclass factory
     * that returns null, ends in UnSupportDataSourceException.
     */
    public static AbstractDBSourceJDBCAdapter newInstance(AbstractSource source)
            throws UnSupportDataSourceException {
        DBSource dataBase = (DBSource) source;
        DBSource.DBType dbType = dataBase.getDbType();

        AbstractDBSourceJDBCAdapter dbSourceJDBCAdapter = null;
        switch (dbType) {
        case MYSQL:
        case TIDB:
        case DORIS:
            dbSourceJDBCAdapter = MySQLSourceJDBCAdapter.newInstance();
            break;
        case SQLSERVER:
            dbSourceJDBCAdapter = SQLServerSourceJDBCAdapter.newInstance();
            break;
        case ORACLE:
            dbSourceJDBCAdapter = OracleSourceJDBCAdapter.newInstance();
            break;
        case DB2:
            dbSourceJDBCAdapter = DB2SourceJDBCAdapter.newInstance();
            break;
        case GREENPLUM:
        case POSTGRESQL:
            dbSourceJDBCAdapter = PostgreSQLSourceJDBCAdapter.newInstance();
            break;
        case SQLITE:
            dbSourceJDBCAdapter = SqliteSourceJDBCAdapter.newInstance();
            break;
        case ACCESS:
            dbSourceJDBCAdapter = AccessSourceJDBCAdapter.newInstance();
            break;
        case HIVE:
            dbSourceJDBCAdapter = HiveSourceJDBCAdapter.newInstance();
            break;
        case HANA:
            dbSourceJDBCAdapter = HANASourceJDBCAdapter.newInstance();
            break;
        case ODPS:
            dbSourceJDBCAdapter = AliyunOdpsSourceJDBCAdapter.newInstance();
            break;
        case REDSHIFT:
            dbSourceJDBCAdapter = RedShiftSourceJDBCAdapter.newInstance();
            break;
        case SYBASE:
            dbSourceJDBCAdapter = SysbaseSourceJDBCAdapter.newInstance();
            break;
        case DM:
            dbSourceJDBCAdapter = DMSourceJDBCAdapter.newInstance();
            break;
        case GAUSSDB:
            // GaussDB is chosen by its stored version. A blank version gets the generic adapter, a
            // version mapped to GaussDB100 gets that adapter, and any other non-blank version gets
            // the 200/300 adapter.
            if (StringUtils.isNotBlank(dataBase.getDbVersion())) {
                GaussDBVersionEnum dbVersionEnum = GaussDBVersionEnum.fromPersistance(dataBase.getDbVersion());
                if (dbVersionEnum == GaussDBVersionEnum.GaussDB100) {
                    dbSourceJDBCAdapter = GaussDB100SourceJDBCAdapter.newInstance();
                } else {
                    dbSourceJDBCAdapter = GaussDB200300SourceJDBCAdapter.newInstance();
                }
            } else {
                dbSourceJDBCAdapter = GaussDBSourceJDBCAdapter.newInstance();
            }
            break;
        case APACHEDRILL:
            dbSourceJDBCAdapter = ApacheDrillSourceJDBCAdapter.newInstance();
            break;
        case SPARKSQL:
            dbSourceJDBCAdapter = SparkSQLSourceJDBCAdapter.newInstance();
            break;
        case SYBASEIQ:
            dbSourceJDBCAdapter = SysbaseIQSourceJDBCAdapter.newInstance();
            break;
        case IMPALA:
            dbSourceJDBCAdapter = ImpalaSourceJDBCAdapter.newInstance();
            break;
        case KYLIN:
            dbSourceJDBCAdapter = KylinSourceJDBCAdapter.newInstance();
            break;
        case OPENLOOKENG:
            // Only this adapter receives the source itself when it is created.
            dbSourceJDBCAdapter = OpenLookengSourceJDBCAdapter.newInstance(source);
            break;
        case KINGBASE:
            dbSourceJDBCAdapter = KingBaseSourceJDBCAdapter.newInstance();
            break;
        case TDSQL:
            dbSourceJDBCAdapter = TDSQLSourceJDBCAdapter.newInstance();
            break;
        case VASTBASE:
            dbSourceJDBCAdapter = VastbaseSourceJDBCAdapter.newInstance();
            break;
        case GBASE:
            dbSourceJDBCAdapter = GBaseSourceJDBCAdapter.newInstance();
            break;
        case YASHANDB:
            dbSourceJDBCAdapter = YashanDBSourceJDBCAdapter.newInstance();
            break;
        case FLYDB:
        	dbSourceJDBCAdapter = FlyDBSourceJDBCAdapter.newInstance();
        	break;
        case OCEANBASE_ORACLE:
        	dbSourceJDBCAdapter = OceanBaseForOracleSourceJDBCAdapter.newInstance();
        	break;
        default:
            break;
        }

        if (null == dbSourceJDBCAdapter) {
            throw new UnSupportDataSourceException("unsupport DBType:" + dbType);
        }

        return dbSourceJDBCAdapter;
    }

    /**
     * A DBSource is returned as it is. Any other source is converted by the registered
     * IBizSourceConversionStrategy, and null comes back when no strategy is registered.
     */
    public static DBSource createDBSourceBySource(AbstractSource source) {
        if (source instanceof DBSource) {
            return (DBSource) source;
        }
        // 如果非DBSource,则认为bizSource
        IBizSourceConversionStrategy sourceConversionStrategy = (IBizSourceConversionStrategy) CustomStrategyRegistrar
                .getStrategy(IBizSourceConversionStrategy.class);
        if (sourceConversionStrategy != null) {
            return sourceConversionStrategy.createDBSourceByBizSource(source);
        }
        return null;
    }

    /**
     * Unlike createDBSourceBySource, this does not check the source type: it always defers to the
     * registered conversion strategy and returns null without one. A non-null result can be handed
     * to setConnectionFactory, which reroutes getConnection.
     */
    public static IConnectionFactory createConnFactoryBySource(AbstractSource source) {
        // 如果非DBSource,则认为bizSource
        IBizSourceConversionStrategy sourceConversionStrategy = (IBizSourceConversionStrategy) CustomStrategyRegistrar
                .getStrategy(IBizSourceConversionStrategy.class);
        if (sourceConversionStrategy != null) {
            return sourceConversionStrategy.createConnFactoryByBizSource(source);
        }
        return null;
    }

    /**
     * 把表节点添加到树中
     */
    protected final void queryTableLeafNodes(FolderNode root, DBSource dataBase, String tableQuerySql, Object[] params)
            throws AbstractDBSourceException {
        // Shorthand for queryLeafNodes with the leaf type "table".
        queryLeafNodes(root, dataBase, tableQuerySql, params, "table");
    }

    public final void setConnectionFactory(IConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    public final IConnectionFactory getConnectionFactory() {
        return this.connectionFactory;
    }

    /**
     * 把叶子节点添加到树中
     */
    protected void queryLeafNodes(FolderNode root, DBSource dataBase, String tableQuerySql, Object[] params,
            String leafNodeType) throws AbstractDBSourceException {
        try {
            tableQuerySql = checkAndAddKSqlQing(tableQuerySql);
            tableQuerySql = checkAndAddKSqlDialect(tableQuerySql);
            // The runner opens its connection lazily through getConnectionProvider, so the choice
            // between factory and pool is made at query time.
            DBQueryRunner queryRunner = new DBQueryRunner(getConnectionProvider(dataBase));
            List<LeafNode> nodeList = queryRunner.query(tableQuerySql, new LeafNodeHandler(leafNodeType), params);
            for (LeafNode leafNode : nodeList) {
                root.addChild(leafNode);
            }
        } catch (SQLException e) {
            throw AbstractDBSourceException.parseSQLException(e);
        }
    }

    /**
     * 取得数据库访问连接串
     * 
     * @return 不同数据库类型的连接串容器
     */
    protected abstract String getJDBCUrl(DBSource dataBase) throws AbstractDBConnectException;

    /**
     * The plain URL with "?useUnicode=true" and whichever of charset and timezone is not blank, for
     * a custom template that needs both. timezoneParams is written before the timezone value, e.g.
     * "serverTimezone=".
     */
    protected static String withSetCharsetAndTimezone(String plainUrl, String charset, String timezoneParams, String timezone) {
        String url = plainUrl + "?useUnicode=true";
        if (StringUtils.isNotBlank(charset)) {
            url += "&characterEncoding=" + charset;
        }
        if (StringUtils.isNotBlank(timezone)) {
            url += "&" + timezoneParams + timezone;
        }
        return url;
    }

    /**
     * 取得驱动类名
     * 
     * @return 不同数据库类型的驱动类名称
     */
    protected abstract String getDriverClassName();

    /**
     * 检测数据库参数是否正确
     * 
     * @param dataBase 数据库
     * @return 连接所需要的资源提供类
     * @throws AbstractDBConnectException 数据库地址被禁止或连接串有错误时抛出
     */
    protected JDBCModel checkerDataBaseParams(DBSource dataBase) throws AbstractDBConnectException {
        // The steps run in a fixed order. The raw dbAddress is checked against the blacklist
        // before any URL is built, then the subclass URL is screened, and then the stored password
        // is Base64-decoded into the JDBCModel. The decoded bytes are turned into a String with
        // the platform default charset.
        if (IpBlackList.getInstance().isInDbBlackList(dataBase.getDbAddress())) {
            // 不允许访问黑名单中的IP地址
            throw new DBForbiddenException("db connection is forbidden");
        }
        
        String connectUrl;
        
        connectUrl = getJDBCUrl(dataBase);
        
        if (isMaliciousJdbcUrl(connectUrl)) {
            // Thrown as an unchecked RuntimeException, not as the declared
            // AbstractDBConnectException, so it passes through handlers that catch only the
            // declared type.
            throw new RuntimeException("jdbc url contains malicious argument");
        }
        
        String driverClassName = getDriverClassName();
        
        String enCodePsw = dataBase.getPassword();
        String password = new String(Base64.decodeBase64(enCodePsw));
        return new JDBCModel(driverClassName, connectUrl, dataBase.getUserName(), password);
    }
    
    /**
     * Case-insensitive substring test: "socketFactory=" or "SOCKETFACTORYARG=" anywhere in the URL
     * causes rejection.
     */
    private boolean isMaliciousJdbcUrl(String url) {
        String lowerUrl = url.toLowerCase();
        return lowerUrl.contains("socketfactory=") || lowerUrl.contains("socketfactoryarg=");
    }

    /**
     * 获取数据库连接并设置为只读, 必须子类延时获取，不能提前获取
     * 
     */
    public Connection getConnectionImpl(DBSource dataBase) throws AbstractDBConnectException {
        // Runs parameter checks, then the driver check, then the pool borrow. A pool failure of
        // any type is wrapped in DBConnectionOpenException. If setting the attributes fails, the
        // borrowed connection is closed before rethrowing, so the caller never receives it.
        JDBCModel jdbcModel = checkerDataBaseParams(dataBase);
        JDBCConnectionPool.checkDriver(jdbcModel);
        Connection connection;
        try {
            connection = JDBCConnectionPool.getConnectionFromPool(jdbcModel);
        } catch (Exception e) {
            throw new DBConnectionOpenException(e);
        }
        try {
            setConnectionAttribute(dataBase, connection);
        } catch (SQLException e) {
            CloseUtil.close(connection);
            throw new DBConnectionOpenException(e);
        }
        return connection;
    }

    /**
     * 设置数据库连接属性。非只读的子类需要重写
     * @param dataBase 数据库
     * @param connection 数据库连接
     * @throws SQLException
     */
    protected void setConnectionAttribute(DBSource dataBase, Connection connection) throws SQLException {
        // 设置只读属性
        connection.setReadOnly(true);
        // Because pooled connections get auto-commit off here, executeUpdate has to commit or roll
        // back on its own. A subclass that overrides this method changes that behaviour for every
        // query path.
        connection.setAutoCommit(false);// 否则不走流式处理
    }

    /**
     * The result depends on isConnSupportKsql at call time. Connections from the pool path, where
     * no factory is set, never get the marker.
     */
    protected final String checkAndAddKSqlDialect(String sql) {
        // 连接支持ksql时加上方言标记
        if (isConnSupportKsql()) {
            return KSQL_DIALECT + sql;
        } else {
            return sql;
        }
    }

    /**
     * Same condition as checkAndAddKSqlDialect. Callers that use both call this method first, so
     * the dialect marker ends up outermost.
     */
    protected final String checkAndAddKSqlQing(String sql) {
        // 连接支持ksql时加上qing标记
        if (isConnSupportKsql()) {
            return "/*qing*/" + sql;
        } else {
            return sql;
        }
    }

    /**
     * Parameter rows are mapped by StoredProcedureParamsHandler. Unlike queryLeafNodes, only the
     * dialect marker is added here.
     */
    protected final List<StoredProcedureParameter> queryStoredProcedureParams(String sql, DBSource dbSource,
            Object[] params) throws AbstractDBSourceException {
        sql = checkAndAddKSqlDialect(sql);
        DBQueryRunner queryRunner = new DBQueryRunner(getConnectionProvider(dbSource));
        try {
            return queryRunner.query(sql, new StoredProcedureParamsHandler(dbSource), params);
        } catch (SQLException e) {
            throw AbstractDBSourceException.parseSQLException(e);
        }
    }

    /**
     * Each prepareConn call goes through getConnection again, so every runner query gets a new
     * connection from the factory or the pool.
     */
    protected final IConnectionProvider getConnectionProvider(final DBSource dbSource) {
        return new IConnectionProvider() {
            public Connection prepareConn() throws AbstractDBConnectException {
                return getConnection(dbSource);
            }
        };
    }

    /**
     * Collects column 1 of every row. removeAll drops every occurrence of each ignored name, using
     * case-sensitive String equality, and a null ignoreDbs leaves the list unchanged. No KSQL
     * marker is added to sql on this path.
     */
    protected final List<String> queryDBNames(DBSource dataBase, String sql, Object[] params, Set<String> ignoreDbs)
            throws AbstractDBSourceException {
        try {
            DBQueryRunner queryRunner = new DBQueryRunner(getConnectionProvider(dataBase));

            List<String> queryResultList = queryRunner.query(sql, new ColumnListHandler(1), params);
            if (null != ignoreDbs) {
                queryResultList.removeAll(ignoreDbs);
            }
            return queryResultList;
        } catch (SQLException e) {
            throw AbstractDBSourceException.parseSQLException(e);
        }
    }

    /**
     * 
     * @param dataBase 数据库
     * 
     * @return 连接
     * 
     * @throws AbstractDBConnectException 连接异常
     */
    public final Connection getConnection(DBSource dataBase) throws AbstractDBConnectException {
        // The registered checker, if any, runs before every connection, on both the factory path
        // and the pool path. Anything it throws propagates before a connection is opened.
        IDBConnectionCheckerStrategy connectionCheckerStrategy = (IDBConnectionCheckerStrategy) CustomStrategyRegistrar
                .getStrategy(IDBConnectionCheckerStrategy.class);
        if (connectionCheckerStrategy != null) {
            connectionCheckerStrategy.check();
        }
        if (null != connectionFactory) {
            return connectionFactory.createConnect();
        } else {
            return getConnectionImpl(dataBase);
        }

    }

    /**
     * Succeeds by opening one connection and closing it immediately. The result is always true,
     * and a failure shows up only as the thrown exception. The source must be a DBSource.
     */
    public boolean checkConnection(QingContext qingContext, AbstractSource source) throws AbstractDBConnectException {
        DBSource dataBase = (DBSource) source;
        Connection conn = null;
        try {
            conn = getConnection(dataBase);
        } finally {
            CloseUtil.close(conn);
        }
        return true;
    }

    /**
     * Delegates to the macro executor registered at runtime; nothing database-specific happens
     * here.
     */
    public void checkEntityMacroValPermission(QingContext qingContext, List<String> macroIds) throws SQLException,
            ModelParseException, IOException, XmlParsingException, AbstractMacroException,
            AbstractQingIntegratedException, QingMacroException {
        IMacroExecutor macroExecutor = RuntimeMacroRegister.getMacroExecutor();
        macroExecutor.checkMacroValsPermission(qingContext, macroIds);
    }

    /**
     * The default returns null, not an empty map, so callers must handle null.
     */
    public Map<String, String> getUsableSchemas(QingContext qingContext, DBSource source) throws AbstractSourceException,
            AbstractQingIntegratedException {
        // do nothing
        return null;
    }

    public abstract AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source)
            throws AbstractSourceException, AbstractQingIntegratedException;

    /**
     * The exclusion property is a comma-separated list of tenant ids. If it is absent or empty,
     * every statement gets qing.db.query.timeout seconds (default 300). Otherwise the timeout is
     * set only for tenants not in the list, and listed tenants keep the driver default. Ids are
     * compared exactly, without trimming, so in "t1, t2" the entry " t2" does not match tenant
     * "t2".
     */
    public void setQueryTimeout(QingContext qingContext, PreparedStatement ps) throws SQLException {
        String tenentIdStr = SystemPropertyUtil.getString("qing.db.query.timeout.exclution");
        if (null == tenentIdStr || tenentIdStr.isEmpty()) {
            ps.setQueryTimeout(SystemPropertyUtil.getInt("qing.db.query.timeout", 300));
        } else {
            boolean exist = false;
            String[] tenentIds = tenentIdStr.split(",");
            for (String tenentId : tenentIds) {
                if (tenentId.equals(qingContext.getTenantId())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                ps.setQueryTimeout(SystemPropertyUtil.getInt("qing.db.query.timeout", 300));
            }
        }
    }

    /**
     * query calls this while the result set is still open. Everything must be read inside handle,
     * because query closes the set, the statement and the connection as soon as handle returns.
     */
    public interface QueryResultHandler<T> {
        T handle(ResultSet rs) throws SQLException;
    }

    /**
     * 取得列转换器，默认使用通用的DefaultResultSetDataConvertor
     */
    protected IResultSetDataConvertor getDataConvertor() {
        // Creates a new convertor on each call. A subclass returns its own convertor to change how
        // column values are converted.
        return new DefaultResultSetDataConvertor();
    }

    public String getSchemaPattern(DBSource dataBase) {
        // %代表全部schema
        return "%";
    }

    /*
     * 包装Table名称，实现类可对Table名称做特殊化处理
     */
    public String wrapTableAssociateName(DBSource dbSource, String tableAssociateName) {
        // Returns the name unchanged by default. getTable places the result between
        // getLeftDelimiter and getRightDelimiter.
        return tableAssociateName;
    }

    /**
     * Empty by default, so names are not quoted. getTable and getSPCmdFormate both pair it with
     * getRightDelimiter.
     */
    public String getLeftDelimiter() {
        return "";
    }

    public String appendWhereClause(String sql) {
        return sql;
    }
    
    //返回是否支持hint
    protected boolean supportHint(){
        return false;
    }
    
    
    /**
     * When a profiler supporter is registered, callers execute through its proxy. The statement
     * they close afterwards is still the original one.
     */
    public PreparedStatement wrapPrepareStatement(String sql, PreparedStatement preparedStatement){
        IQProfilerSupporter supporter = QProfilerSupporter.getProfilerSupporter();
        if (null != supporter) {
            return supporter.makeProxy(sql, preparedStatement);
        } else {
            return preparedStatement;
        }
    }

    /**
     * Null by default, which makes getDbVersion return "" without touching the database.
     */
    protected String getSelectVersionSql() {
        return null;
    }

    public String getDbVersion(DBSource dbSource) {
        // A blank SQL skips the query entirely. Otherwise the value produced by
        // VersionResultSetHandler is returned over a lazily opened connection.
        String sql = getSelectVersionSql();
        if (StringUtils.isNotBlank(sql)) {
            try {
                DBQueryRunner queryRunner = new DBQueryRunner(getConnectionProvider(dbSource));
                // On any failure the error is logged and "" is returned, as when no version is
                // known.
                return queryRunner.query(sql, new VersionResultSetHandler());
            } catch (Exception e) {
                LogUtil.error("query db version error", e);
                return "";
            }
        }
        return "";
    }

    /**
     * Pairs with getLeftDelimiter and is empty by default.
     */
    public String getRightDelimiter() {
        return "";
    }

    public String getSPCmdFormate(DBSource dbSource) {
        // Example with empty delimiters: the format is "{call %s( %s )}", which
        // getStoredProcedureExecSql fills as "{call proc( ?,? )}".
        return "{call " + getLeftDelimiter() + "%s" + getRightDelimiter() + "( %s )}";
    }
    
    /**
     * Throws DBSPNotSupportException for types that DBSource does not mark as supporting stored
     * procedures. There is one "?" per parameter, comma-separated: 3 parameters give "?,?,?", and
     * none gives an empty list, so the default format yields "{call name(  )}".
     */
    public final String getStoredProcedureExecSql(DBSource dbSource, StoredProcedure storedProce)
            throws DBSPNotSupportException {
        if (!DBSource.supportStoredProcedure(dbSource.getDbType())) {
            throw new DBSPNotSupportException();
        }
        List<StoredProcedureParameter> parameters = storedProce.getParameters();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parameters.size(); i++) {
            if (i == parameters.size() - 1) {
                sb.append('?');
            } else {
                sb.append('?').append(',');
            }
        }
        String cmdFormate = getSPCmdFormate(dbSource);
        return String.format(cmdFormate, storedProce.getAssociateName(), sb.toString());
    }

    /**
     * Checks that SQL can run without fetching data. System variables are substituted, KSQL is
     * translated to the dialect, and the result is wrapped as "select * from ( sql ) t where 1=0",
     * then validated and executed; the empty result is discarded. A SQLException is reported
     * together with the translated sql, and other exception types are reported without it.
     */
    public void checkSQLExecutable(QingContext qingContext, DBSource dataBase, DBSource.UserSQL.SQLType sqlType,
            String sqlContent) throws AbstractDBSourceException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = "";
        try {
            conn = getConnection(dataBase);
            sql = SQLHelper.systemVarUserSqlTransformToSql(qingContext, sqlContent);
            sql = SQLHelper.ksqlToDialect(dataBase.getDbType(), sqlType, sql);
            String exeSql = String.format("select * from ( %s ) t where 1=0", sql);
            exeSql = checkAndAddKSqlDialect(exeSql);
            SqlValidatorUtil.doValidate(exeSql, dataBase.getDbType());
            ps = conn.prepareStatement(exeSql);
            setQueryTimeout(qingContext,ps);
            PreparedStatement wrapped = wrapPrepareStatement(sql, ps);
            rs = wrapped.executeQuery();
        } catch (SQLException e) {
            throw new DBExcuseException(e, sql);
        } catch (Exception e) {
            throw new DBExcuseException(e);
        } finally {
            CloseUtil.close(conn, ps, rs);
        }
    }
    

    /**
     * Returns quietly for null or for fewer than two children. Otherwise it throws on the first
     * child whose name was already seen; for children A, B, A it throws at the second A.
     */
    protected static void checkStoredProcedureNameNotRepeat(FolderNode root) throws DBSPNameRepeatException {
        if (root == null || root.getChildCount() <= 1) {
            return;
        }
        List<AbstractNode> nodeList = root.getChildren();
        Set<String> set = new HashSet<String>(nodeList.size());
        for (AbstractNode abstractNode : nodeList) {
            if (set.contains(abstractNode.getName())) {
                throw new DBSPNameRepeatException();
            } else {
                set.add(abstractNode.getName());
            }
        }
    }

    public abstract List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException;

    /**
     * 用于创建数据库相关的ITableCreator，共有三种类型的Table: GeneralTable，StoreProdecureTable，UserSQLTable;
     */
    public AbstractDBTableCreator createDBTableCreator(DBSource dbSource, String associateName) {
        // User SQL is checked before stored procedures, so a name registered as both is treated as
        // user SQL. Any other name is taken as a plain table.
        if (dbSource.isUserSql(associateName)) {
            return new UserSqlDBTableCreator(dbSource, associateName);
        } else if (dbSource.isStoredProcedure(associateName)) {
            return new StoredProcedureDBTableCreator(dbSource, associateName);
        } else {
            return new GeneralDBTableCreator(dbSource, associateName);
        }
    }

    /**
     * Reads a plain table's columns through getTable, on a connection that is opened here and
     * closed in the finally block.
     */
    private class GeneralDBTableCreator extends AbstractDBTableCreator {
        public GeneralDBTableCreator(DBSource dbSource, String associateName) {
            this.dbSource = dbSource;
            this.associateName = associateName;
        }

        public Table getTablePeer(QingContext qingContext) throws AbstractDBSourceException {
            Connection conn = null;
            try {
                conn = getConnection(dbSource);
                Table table = getTable(conn, dbSource, associateName);
                return table;
            } catch (RuntimeException e) {
                // Inspects a SQLException wrapped in a RuntimeException. Codes 1089 and 1067
                // become SuperQueryNoSchemaPermException, 20002 becomes
                // SuperQueryUnDeployException, and anything else becomes DBExcuseException.
                Throwable throwable = e.getCause();
                // 当前用户没有schema权限或未部署时转换为对应异常
                if (throwable instanceof SQLException) {
                    int errorCode = ((SQLException) throwable).getErrorCode();
                    if (errorCode == 1089 || errorCode == 1067) {
                        throw new SuperQueryNoSchemaPermException(e.getMessage());
                    }else if(errorCode == 20002){
                        throw new SuperQueryUnDeployException(e.getMessage());
                    }
                }
                throw new DBExcuseException(e);
            } catch (SQLException e) {
                // 错误码1071、1068视为表不存在
                if (e.getErrorCode() == 1071 || e.getErrorCode() == 1068) {
                    throw new SuperQueryMissTableException(e.getMessage());
                } else {
                    throw new DBExcuseException(e);
                }
            } catch (Exception e) {
                throw new DBExcuseException(e);
            } finally {
                CloseUtil.close(conn);
            }
        }
    }

    /**
     * Reads the column layout of a stored user SQL by running it, with its bound parameters,
     * inside a wrapper that returns no rows.
     */
    private class UserSqlDBTableCreator extends AbstractDBTableCreator {
        public UserSqlDBTableCreator(DBSource dbSource, String associateName) {
            this.dbSource = dbSource;
            this.associateName = associateName;
        }

        @Override
        public Table getTablePeer(QingContext qingContext) throws AbstractDBSourceException, AbstractMacroException {
            Connection conn = null;
            PreparedStatement ps = null;
            ResultSet rs = null;
            String sql = "";
            boolean isKSQL = false;
            try {
                conn = getConnection(dbSource);
                DBSource.UserSQL userSQL = dbSource.getUserSql(associateName);
                // Decided before processing, so that a later SQLException can be reported as
                // DBKSQLExcuseException. An unknown type name makes valueOf throw
                // IllegalArgumentException, which lands in the RuntimeException branch and becomes
                // DBExcuseException.
                isKSQL = DBSource.UserSQL.SQLType.KSQL == DBSource.UserSQL.SQLType.valueOf(userSQL.getSqlType());
                SQLHelper.RuntimeUserSQL runtimeUserSQL = SQLHelper.processUserSQL(userSQL, dbSource.getDbType(),
                        qingContext);
                sql = runtimeUserSQL.getSQL();
                List<Object> userSQLParams = runtimeUserSQL.getParam();

                // The wrapper keeps the query from returning rows while still exposing the result
                // metadata. Both markers are applied, qing first and then dialect.
                String exeSql = String.format("select * from ( %s ) t where 1=0", sql);
                exeSql = checkAndAddKSqlQing(exeSql);
                exeSql = checkAndAddKSqlDialect(exeSql);
                SqlValidatorUtil.doValidate(exeSql, dbSource.getDbType());
                ps = conn.prepareStatement(exeSql);
                // Parameters are bound 1-based in list order, so the list must line up with the
                // placeholders in the processed SQL.
                for (int idx = 0, size = userSQLParams.size(); idx < size; idx++) {
                    Object param = userSQLParams.get(idx);
                    SQLHelper.setParams(ps, idx + 1, param);
                }
                setQueryTimeout(qingContext,ps);
                PreparedStatement wrapped = wrapPrepareStatement(sql, ps);
                rs = wrapped.executeQuery();
                ResultSetMetaData metaData = rs.getMetaData();
                Table table = new Table();
                table.setName(userSQL.getName());
                table.setSource(dbSource.getName());
                addTablePeerFields(table, metaData, dbSource.getDbType());
                return table;
            } catch (RuntimeException e) {
                Throwable throwable = e.getCause();
                if (throwable instanceof SQLException) {
                    int errorCode = ((SQLException) throwable).getErrorCode();
                    if (errorCode == 1089 || errorCode == 1067) {
                        throw new SuperQueryNoSchemaPermException(e.getMessage());
                    }else if(errorCode == 20002){
                        throw new SuperQueryUnDeployException(e.getMessage());
                    }
                }
                throw new DBExcuseException(e);
            } catch (SQLException e) {
                // A failed KSQL statement is always reported with the processed sql, whatever its
                // error code. Only native SQL maps 1071 and 1068 to the missing-table exception.
                if (isKSQL) {
                    throw new DBKSQLExcuseException(e, sql);
                } else {
                    // 错误码1071、1068按缺少表提示，其余错误带上异常sql语句
                    if (e.getErrorCode() == 1071 || e.getErrorCode() == 1068) {
                        throw new SuperQueryMissTableException(e.getMessage());
                    } else {
                        throw new DBSQLExcuseException(e, sql);
                    }
                }
            } catch (AbstractMacroException e) {
                throw e;
            } catch (DBKSQLNotSupportException e) {
                throw e;
            } catch (Exception e) {
                throw new DBExcuseException(e);
            } finally {
                CloseUtil.close(conn, ps, rs);
            }
        }
    }

    /**
     * Builds the table from the result set that SQLHelper.getExecResultSet returns for a call of
     * the procedure. DBSPNotFoundResultSetException and DBSPNotSupportException pass through
     * unchanged, other SQLExceptions become DBSPExecuteException, and anything else becomes
     * DBExcuseException.
     */
    private class StoredProcedureDBTableCreator extends AbstractDBTableCreator {
        public StoredProcedureDBTableCreator(DBSource dbSource, String associateName) {
            this.dbSource = dbSource;
            this.associateName = associateName;
        }

        @Override
        public Table getTablePeer(QingContext qingContext) throws AbstractDBSourceException {
            StoredProcedure storedProcedure = dbSource.getStoredProcedure(associateName);
            Connection conn = null;
            CallableStatement ps = null;
            ResultSet rs = null;
            try {
                conn = getConnection(dbSource);
                String sql = getStoredProcedureExecSql(dbSource, storedProcedure);
                ps = SQLHelper.prepareCall(conn, sql);
                rs = SQLHelper.getExecResultSet(qingContext, conn, dbSource, ps, storedProcedure);
                ResultSetMetaData metaData = rs.getMetaData();
                Table table = new Table();
                table.setName(storedProcedure.getName());
                table.setSource(dbSource.getName());
                addTablePeerFields(table, metaData, dbSource.getDbType());
                return table;
            } catch (DBSPNotFoundResultSetException e) {
                throw e;
            } catch (SQLException e) {
                throw new DBSPExecuteException(e);
            } catch (DBSPNotSupportException e) {
                throw e;
            } catch (Exception e) {
                throw new DBExcuseException(e);
            } finally {
                CloseUtil.close(conn, ps, rs);
            }
        }
    }

    /**
     * Runs "select * from <name> where 1=0" to get metadata without rows; with delimiters "[" and
     * "]" and name t1 that is "select * from [t1] where 1=0". Only the statement and the result
     * set are closed, because the connection belongs to the caller. A SQLException propagates
     * untranslated, so the caller can map its error code.
     */
    protected Table getTable(Connection conn, DBSource dbSource, String tableAssociateName) throws SQLException {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String sql = String.format("select * from %s where 1=0",
                    getLeftDelimiter() + wrapTableAssociateName(dbSource, tableAssociateName) + getRightDelimiter());
            sql = checkAndAddKSqlQing(sql);
            sql = checkAndAddKSqlDialect(sql);
            SqlValidatorUtil.doValidate(sql, dbSource.getDbType());
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            ResultSetMetaData resultSetMetaData = rs.getMetaData();
            Table table = new Table();
            table.setName(tableAssociateName);
            table.setSource(dbSource.getName());
            AbstractDBTableCreator.addTablePeerFields(table, resultSetMetaData);
            return table;
        } finally {
            CloseUtil.close(ps, rs);
        }
    }

    protected boolean needCalculateTotalCount() {
        return true;
    }

    /**
     * True only when a connection factory is set and reports KSQL support, so the pool path never
     * uses the KSQL markers.
     */
    public boolean isConnSupportKsql() {
        return null != connectionFactory && connectionFactory.supportKSql();
    }

    /**
     * Transforms, translates and validates the SQL before opening a connection, so an invalid
     * statement fails without borrowing one. The handler's result is returned and everything is
     * closed afterwards, so T must not be the ResultSet or depend on it staying open.
     */
    public <T> T query(QingContext qingContext, DBSource dataBase, String sql, DBSource.UserSQL.SQLType sqlType,
            QueryResultHandler<T> resultHanlder) throws SQLException, AbstractDBSourceException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            sql = SQLHelper.systemVarUserSqlTransformToSql(qingContext, sql);
            sql = SQLHelper.ksqlToDialect(dataBase.getDbType(), sqlType, sql);
            sql = checkAndAddKSqlDialect(sql);
            SqlValidatorUtil.doValidate(sql, dataBase.getDbType());
            conn = getConnection(dataBase);
            ps = conn.prepareStatement(sql);
            setQueryTimeout(qingContext,ps);
            // Hints the driver to fetch 100 rows per round trip. setConnectionAttribute turns
            // auto-commit off so that this streaming fetch can take effect.
            ps.setFetchSize(100);
            PreparedStatement wrapped = wrapPrepareStatement(sql, ps);
            rs = wrapped.executeQuery();
            return resultHanlder.handle(rs);
        } catch (SQLException e) {
            throw e;
        } catch (AbstractDBSourceException e) {
            throw e;
        } finally {
            CloseUtil.close(conn, ps, rs);
        }
    }

    /**
     * Unlike query, the returned ResultSetStub keeps the connection, statement and result set
     * open, and the caller must close the stub to release them. Here the connection is opened
     * before validation, so every failure path closes all three itself.
     */
    public ResultSet executeQuery(QingContext qingContext, DBSource dataBase, String sql, List<Object> params)
            throws SQLException, AbstractDBSourceException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = getConnection(dataBase);
            sql = checkAndAddKSqlDialect(sql);
            SqlValidatorUtil.doValidate(sql, dataBase.getDbType());
            ps = conn.prepareStatement(sql);
            setQueryTimeout(qingContext,ps);
            ps.setFetchSize(100);
            if (null != params && !params.isEmpty()) {
                for (int idx = 0, size = params.size(); idx < size; idx++) {
                    Object param = params.get(idx);
                    SQLHelper.setParams(ps, idx + 1, param);
                }
            }
            PreparedStatement wrapped = wrapPrepareStatement(sql, ps);
            rs = wrapped.executeQuery();
            return ResultSetStub.createStub(conn, ps, rs);
        } catch (RuntimeException e) {
            // executeQuery抛出异常时,ResultSetStub.close()不会执行,所以需要单独关闭
            CloseUtil.close(conn, ps, rs);
            // A RuntimeException that wraps a SQLException is unwrapped, so callers see the
            // declared type. Other unchecked exceptions propagate unchanged.
            if (e.getCause() instanceof SQLException) {
                throw (SQLException) e.getCause();
            } else {
                throw e;
            }
        } catch (SQLException e) {
            // executeQuery抛出异常时,ResultSetStub.close()不会执行,所以需要单独关闭
            CloseUtil.close(conn, ps, rs);
            throw e;
        } catch (AbstractDBSourceException e) {
            // executeQuery抛出异常时,ResultSetStub.close()不会执行,所以需要单独关闭
            CloseUtil.close(conn, ps, rs);
            throw e;
        } catch (Exception e) {
            CloseUtil.close(conn, ps, rs);
            // Checked exceptions of any other type are rethrown as a SQLException with the
            // original as the cause.
            throw new SQLException(e.getMessage(), e);
        }
    }

    /**
     * Runs one write statement and commits it, because connections come with auto-commit off. It
     * returns the driver's update count; the initial -1 is never returned, because every failure
     * throws. A SQLException or another checked exception triggers a rollback first, while an
     * AbstractDBSourceException is rethrown without one.
     */
    public int executeUpdate(QingContext qingContext, DBSource dataBase, String sql, List<Object> params)
            throws SQLException, AbstractDBSourceException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        int result = -1;
        try {
            conn = getConnection(dataBase);
            sql = checkAndAddKSqlDialect(sql);
            ps = conn.prepareStatement(sql);
            setQueryTimeout(qingContext,ps);
            if (null != params && !params.isEmpty()) {
                for (int idx = 0, size = params.size(); idx < size; idx++) {
                    Object param = params.get(idx);
                    SQLHelper.setParams(ps, idx + 1, param);
                }
            }
            PreparedStatement wrapped = wrapPrepareStatement(sql, ps);
            result = wrapped.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
            if (conn != null) {
                conn.rollback();
            }
            throw e;
        } catch (AbstractDBSourceException e) {
            throw e;
        } catch (Exception e) {
            if (conn != null) {
                conn.rollback();
            }
            throw new SQLException(e.getMessage(), e);
        } finally {
            CloseUtil.close(conn, ps, rs);
        }
        return result;
    }
    
    /**
     * Builds the KSQL text "select top <offset>, <startRow> T.* from (sql) T" and translates it
     * with TransUtil for the given KSQL database type. For offset 20 and startRow 40, the text is
     * " select top 20, 40 T.* from (...) T" before translation. Returns null when ksqlDbType is
     * null, or when translation fails, in which case the input SQL is logged.
     */
    public String getPageSql(String sql,long startRow,int offset,Integer ksqlDbType){
        if (null == ksqlDbType) {
            return null;
        }

        try {
            return TransUtil.translate(" select top " + offset + ", " + startRow + " T.* from (" + sql + ") T", ksqlDbType);
        } catch (SqlTranslateException e) {
            LogUtil.error("transUtil ksql error :" + sql, e);
            return null;
        }
    }

}
