/*
 * Keeps a process-wide registry of Apache DBCP connection pools, one per enabled, uniquely named
 * data_source element in an XML config file, keyed by lower-cased id, with a parallel map from id
 * to a database type code. init parses the file, builds or replaces each enabled pool through
 * initDbSource, closes pools of disabled ids, then starts one WatchPool thread. That thread sleeps
 * scanInterval seconds, runs each pool's validation query through testPool, and calls init again
 * when the file's modification time differs from the stored one. getConnection, getDSType,
 * getDBType and getDbName read the two maps, and static helpers turn type codes 1 to 3 into
 * driver, URL and test query strings.
 */
package com.ralvalor.basecode.db;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.dom4j.Document;
import org.dom4j.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBConnectionPool {
	
	private static final Logger log4j = LoggerFactory.getLogger(DBConnectionPool.class);

	public final static int ORACLE = 1;
	public final static int  MY_SQL = 2;
	public final static int SQL_SERVER = 3;
	public static final String ORACLE_DRIVER_CLASS="oracle.jdbc.driver.OracleDriver";
	public static final String MYSQL_DRIVER_CLASS="com.mysql.jdbc.Driver";
    public final static String SQLSERVER_DRIVER_CLASS="net.sourceforge.jtds.jdbc.Driver";
	
	/**
	 * Eager singleton; all state is static, so the instance serves only the instance methods and
	 * the inner WatchPool thread.
	 */
	private static DBConnectionPool pool = new DBConnectionPool();
	private static Document doc = null;
	private static String dbFilePath = null;
	/**
	 * Overwritten by every initDbSource call with that pool's validation query; testPool reads the
	 * query from the data source instead.
	 */
	private static String testSql = "select 1 from dual";
	/**
	 * Compared by WatchPool with the file's current lastModified to decide when to reload.
	 */
	private static long dbFileLastModifyTime = 0;
    private static WatchPool watch = null;
	/**
	 * Only the two-argument init changes this, clamped to the range 1 to 10.
	 */
	private static int scanInterval = 5;   //扫描配置文件间隔 默认5秒
    private static HashMap<String, Integer> dbTypeMap = new HashMap<String,Integer>();
	/**
	 * Both maps use the lower-cased id as key and are written only from init and initDbSource, so
	 * a key in dbTypeMap also has a pool in dsMap.
	 */
	private static HashMap<String, BasicDataSource> dsMap = new HashMap<String,BasicDataSource>();
	
	
	private DBConnectionPool(){
	}
	
	public static DBConnectionPool getInstance() {
		log4j.debug("...获取DBConnectionPool实例");
		return pool;
	}

	/**
	 * 初始化
	 * @param dbConfigFilePath 配置数据源文件路径
	 */
	public synchronized static void init(String dbConfigFilePath) {
		// Cleared first so an empty path argument leaves no earlier path recorded.
		dbFilePath = null;
		
		if(HelpFunction.isEmpty(dbConfigFilePath)){
			log4j.error("...数据库配置文件路径无效");
			return;
		}
		dbFilePath = dbConfigFilePath;
		
		File file = new File(dbFilePath);
		if(!file.exists()){
			file = null;
			log4j.error("...数据库配置文件["+ dbFilePath +"]不存在");
			return;
		}
		
		// Recorded before parsing, so a file that fails to parse is not reloaded by the watcher
		// until it changes again.
		dbFileLastModifyTime = file.lastModified();
		doc = XmlHelper.getDoc(file);
		file = null;
		if(doc == null){
			log4j.error("...数据库配置文件["+ dbFilePath +"]解析失败");
			return;
		}

		//扫描数据源是否有效
		List<Node> ds = doc.selectNodes("/ds_config/data_source");
		ArrayList<String> idCache = new ArrayList<String>();
		String id = null;
		boolean enabled;
		for(Node n : ds){
			id = n.valueOf("@id");
			log4j.debug("...数据源 id = " + id);
			
			if(HelpFunction.isEmpty(id)){
				log4j.warn("...数据源id["+ id +"]无效，跳过");
				continue;
			}
			// idCache keeps ids as written, so "Main" and "main" both pass here, and the second
			// replaces the first's pool because both lower-case to the same key.
			if(idCache.contains(id)){
				log4j.warn("...遇到重复的数据源id["+ id +"]，跳过");
				continue;
			}
			
			// A missing enabled attribute counts as false, so the element is treated as disabled
			// and any existing pool for it is closed.
			enabled = XmlHelper.getValue(n, "@enabled", false);
			
			if(!enabled){
				log4j.debug("...数据源["+ id +"]没有启用，跳过");
				
				dbTypeMap.remove(id.toLowerCase());
				closeDataSource(dsMap.remove(id.toLowerCase()));
				continue;
			}
			
			// The boolean result is ignored; a pool whose first connection fails stays registered.
			initDbSource(id);
			
			idCache.add(id);
			id = null;
		}
		if(idCache.size() == 0){
			log4j.warn("...没有检测到有效的数据源id");
		}
		idCache.clear();
		idCache = null;
		
		log4j.debug("数据源扫描间隔：" + scanInterval + "秒");
		
		// Started only once, even though the watcher itself calls init again on every file change.
		if(watch == null){
			watch = pool.new WatchPool();
			watch.start();
		}
	}
	
	/**
	 * 初始化
	 * @param dbConfigFilePath 配置数据源文件路径
	 * @param second 扫描间隔，类型：int 单位：秒
	 */
	public synchronized static void init(String dbConfigFilePath ,int second) {
		dbFilePath = null;
		
		if(HelpFunction.isEmpty(dbConfigFilePath)){
			log4j.error("...数据库配置文件路径无效");
			return;
		}
		dbFilePath = dbConfigFilePath;
		
		File file = new File(dbFilePath);
		if(!file.exists()){
			file = null;
			log4j.error("...数据库配置文件["+ dbFilePath +"]不存在");
			return;
		}
		
		dbFileLastModifyTime = file.lastModified();
		doc = XmlHelper.getDoc(file);
		file = null;
		if(doc == null){
			log4j.error("...数据库配置文件["+ dbFilePath +"]解析失败");
			return;
		}

		//扫描数据源是否有效
		List<Node> ds = doc.selectNodes("/ds_config/data_source");
		ArrayList<String> idCache = new ArrayList<String>();
		String id = null;
		boolean enabled;
		for(Node n : ds){
			id = n.valueOf("@id");
			log4j.debug("...数据源 id = " + id);
			
			if(HelpFunction.isEmpty(id)){
				log4j.warn("...数据源id["+ id +"]无效，跳过");
				continue;
			}
			if(idCache.contains(id)){
				log4j.warn("...遇到重复的数据源id["+ id +"]，跳过");
				continue;
			}
			
			enabled = XmlHelper.getValue(n, "@enabled", false);
			
			if(!enabled){
				log4j.debug("...数据源["+ id +"]没有启用，跳过");
				
				dbTypeMap.remove(id.toLowerCase());
				closeDataSource(dsMap.remove(id.toLowerCase()));
				continue;
			}
			
			initDbSource(id);
			
			idCache.add(id);
			id = null;
		}
		if(idCache.size() == 0){
			log4j.warn("...没有检测到有效的数据源id");
		}
		idCache.clear();
		idCache = null;
		
		scanInterval = second;
		// For example 0 or -3 become 5, 30 becomes 10, and 7 stays 7.
		if(scanInterval <= 0){
			scanInterval = 5;
		}else if(scanInterval > 10){
			scanInterval = 10;
		}
		log4j.debug("数据源扫描间隔：" + scanInterval + "秒");
		
		if(watch == null){
			watch = pool.new WatchPool();
			watch.start();
		}
	}
	
	/**
	 * Lookup is case-insensitive through lower-casing; returns null for an empty or unknown id or
	 * when the pool throws, logging instead of propagating, and the caller must close the
	 * connection, for example with closeAll, to return it to the pool.
	 */
	public Connection getConnection(final String dsID){
		String ldsID = dsID == null ? null : dsID.toLowerCase();
		if(HelpFunction.isEmpty(ldsID)){
			log4j.warn("...数据源ID为空!");
			return null;
		}
		if(!dsMap.containsKey(ldsID)){
			log4j.warn("...无效的数据源ID["+ dsID +"]，请检查书写");
			return null;
		}

		Connection con = null;
		try {
			con = dsMap.get(ldsID).getConnection();
		} catch (SQLException e) {
			log4j.error("...获取连接失败：" + e.getMessage());
		}
		
		return con;
	}
	
	/**
	 * Called by WatchPool with keys that are already lower-cased; Statement.execute returns true
	 * only when the first result is a result set, so the query must return rows to count as
	 * healthy.
	 */
	private boolean testPool(final String dsID){
		Connection con = null;
		Statement smt = null;
		
		String testSql = dsMap.get(dsID).getValidationQuery();
		
		try {
			con = getConnection(dsID);
			if(con == null){
				return false;
			}
			smt = con.createStatement();
			return smt.execute(testSql);
		} catch (SQLException e) {
			log4j.error("...执行测试语句[" + testSql + "]失败：" + e.getMessage());
			return false;
		} finally {
			// Runs on every path, including the early false return, so the borrowed connection
			// always goes back to the pool.
			closeAll(null, smt, con);
		}
	}
	
	/**
	 * Closes in reverse order of creation, each in its own try so one failure does not skip the
	 * rest; setting parameters to null only clears the local copies.
	 */
	public void closeAll(ResultSet rs,Statement smt,Connection con){
		try {
			if(rs != null){
				rs.close();
				rs = null;
			}
		} catch (Exception e) {}
		
		try {
			if(smt != null){
				smt.close();
				smt = null;
			}
		} catch (Exception e) {}
		
		try {
			if(con != null){
				con.close();
				con = null;
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Reads each setting from the value attribute under this id's data_source element, falling
	 * back to defaults such as type ORACLE, port 1521, pool sizes 10, 10, 20 and 10, and a 60000
	 * ms wait.
	 */
	private static boolean initDbSource(final String dsID){
		log4j.info("...开始初始化[" + dsID +"]数据源连接池...");
		
		BasicDataSource ds = new BasicDataSource();
	
		String dataSource = "/ds_config/data_source[@id='"+ dsID +"']/";         //数据源
		int dbType = XmlHelper.getAttributeValue(doc, dataSource+ "db_type", "value", ORACLE);
		
		String base = dataSource +"base" +"/";
		String ip = XmlHelper.getAttributeValue(doc, base+"ip", "value", "localhost");
		int port = XmlHelper.getAttributeValue(doc, base+"port", "value", 1521);
		String dbName = XmlHelper.getAttributeValue(doc, base+"db_name", "value", "");
		String userName = XmlHelper.getAttributeValue(doc, base+ "username", "value", "");
		String pwd = XmlHelper.getAttributeValue(doc, base+ "pwd", "value", "");
		boolean unicode = XmlHelper.getAttributeValue(doc, base+ "unicode", "value", true);
		String charset = XmlHelper.getAttributeValue(doc, base+ "charset", "value", "utf8");
		
		String dbpool = dataSource +"pool" +"/";
		int initSize = XmlHelper.getAttributeValue(doc, dbpool+ "initial_size", "value", 10);
		int minIdle = XmlHelper.getAttributeValue(doc, dbpool+ "min_idle_size", "value", 10);
		int maxIdle = XmlHelper.getAttributeValue(doc, dbpool+ "max_idle_size", "value", 20);
		int maxActive = XmlHelper.getAttributeValue(doc, dbpool+ "max_active_size", "value", 10);
		boolean testOnBorrow = XmlHelper.getAttributeValue(doc, dbpool+ "test_on_borrow", "value", true);
		boolean testWhileIdle = XmlHelper.getAttributeValue(doc, dbpool+ "test_while_idle", "value", true);
		// The default query depends on the type read above, so db_type must be read before this
		// line.
		testSql = XmlHelper.getAttributeValue(doc, dbpool+ "validation_query", "value", getTestSqlWithDB(dbType));
		int maxWait = XmlHelper.getAttributeValue(doc, dbpool+ "max_wait", "value", 60000);
		
		//拼接连接URL
		String url = getDBLinkUrl(dbType, ip, port, dbName, unicode, charset);
		// An unknown type code yields null for both the driver and the URL.
		String driverClassName = getDriverClass(dbType);
		
		log4j.debug("...driverClassName="+ driverClassName);
		log4j.debug("...url=" + url);
		log4j.debug("...userName="+ userName);
		log4j.debug("...pwd=******");
		log4j.debug("...initSize="+ initSize);
		log4j.debug("...minIdle="+ minIdle);
		log4j.debug("...maxIdle="+ maxIdle);
		log4j.debug("...maxActive="+ maxActive);
		log4j.debug("...testOnBorrow="+ testOnBorrow);
		log4j.debug("...testWhileIdle="+ testWhileIdle);
		log4j.debug("...validationQuerySql="+ testSql);
		log4j.debug("...maxWait="+ maxWait);
		
		//设置数据源参数
		ds.setDriverClassName(driverClassName);
		ds.setUrl(url);
		ds.setUsername(userName);
		ds.setPassword(pwd);
		ds.setInitialSize(initSize);
		ds.setMinIdle(minIdle);      										 // 设置连接池最小空闲值
		ds.setMaxIdle(maxIdle);      			        					 // 设置连接池最大空闲值
		ds.setMaxActive(maxActive);  										 // 设置连接池最大数量
		ds.setTestOnBorrow(testOnBorrow);							         // 设置连接在被获取前首先通过testSql查询测试
		ds.setTestWhileIdle(testWhileIdle);                                  // 设置是否在连接空闲一段时间后检验连接
		ds.setValidationQuery(testSql);         							 // 设置连接池HealthCheck的测试语句
		ds.setMaxWait(maxWait);												 // 连接最大的等待时间
		ds.setDefaultCatalog(dbName);										 // 设置默认库名
		
		String ldsID = dsID.toLowerCase();
		dbTypeMap.put(ldsID, dbType);
		// The new pool is registered before any connection is tried, and put returns the pool it
		// replaced, which is closed here.
		closeDataSource(dsMap.put(ldsID, ds));                               // 关闭被替换的旧连接池
		
		Connection con = null;
		try {
			// Borrowing one connection makes BasicDataSource create its pool now, so a bad URL or
			// credentials is reported at init rather than on first use.
			con = ds.getConnection();
		} catch (SQLException e) {
			log4j.error("...初始化[" + dsID +"]数据源连接池失败：" + e.getMessage(),e);
			return false;
		}finally{
			try {
				if(con != null){
					con.close();
					con = null;
				}
			} catch (Exception e2) {}
		}

		log4j.info("...已成功初始化[" + dsID + "]数据源连接池");
		return true;
	}

	/**
	 * 关闭连接池，已借出的连接在归还时关闭
	 */
	private static void closeDataSource(BasicDataSource ds){
		try {
			if(ds != null){
				ds.close();
			}
		} catch (Exception e) {}
	}

	/**
	 * Runs an endless loop, ignoring interruption; each cycle sleeps, health-checks every
	 * registered pool, then checks the config file for changes.
	 */
	class WatchPool extends Thread{
		Logger log4j = LoggerFactory.getLogger(WatchPool.class);
		
		@Override
		public void run() {
			log4j.info("........启动池监控线程........");
			
			while(true){
				try {
					// scanInterval is read each cycle, so a new value takes effect from the next
					// sleep.
					sleep(scanInterval * 1000);
				} catch (InterruptedException e) {
				}
				log4j.debug("...扫描数据源配置...");
				Iterator<String> it = dbTypeMap.keySet().iterator();
				
				String key = null;
				while(it.hasNext()){
					key = it.next();
					if(!testPool(key)){
						log4j.warn("........连接池["+ key +"]已失效........");
					}else{
						log4j.debug("........连接池["+ key +"]正常........");
					}
					key = null;
				}
				it = null;
				
				File file = new File(dbFilePath);
				if(!file.exists()){
					log4j.error("...数据库配置文件["+ dbFilePath +"]已不存在！");
					file = null;
					continue;
				}
				
				// Any difference, even an older timestamp, triggers a reload through the
				// one-argument init, which keeps the current scan interval and stores the new
				// time.
				if(file.lastModified() != dbFileLastModifyTime){
					log4j.info("........数据库配置文件有变动，重新初始化........");
					DBConnectionPool.init(dbFilePath);
				}
				file = null;
			}
		}
	}

	public Document getDoc(){
		return doc;
	}
	
	public String getDbFilePath(){
		return dbFilePath;
	}

	/** 
	 * 方法描述: 返回驱动类
	 */
	public static String getDriverClass(int dbType){
		String driver=null;
		switch (dbType){
			case ORACLE:{
				driver=ORACLE_DRIVER_CLASS;
				break;
			}
			case  MY_SQL:{
				driver=MYSQL_DRIVER_CLASS;
				break;
			}
			case SQL_SERVER:{
                driver=SQLSERVER_DRIVER_CLASS;
                break;
            }
			default:
				return null;
		}
		return driver;
	}
	/** 
	 * 方法描述: 返回数据库连接URL
	 */
	public static String getDBLinkUrl(int dbType, String ip, int port, String dbName, boolean useUnicode, String charset){
		StringBuilder url = new StringBuilder();
		switch (dbType){
			case ORACLE:{
				url.append("jdbc:oracle:thin:@");
				url.append(ip);
				url.append(":");
				url.append(port);
				// dbName must not be null; a leading slash gives the host:port/name form instead
				// of host:port:name.
				if(dbName.startsWith("/")){
					url.append(dbName);
				}else{
					url.append(":");
					url.append(dbName);
				}
				break;
			}
			case  MY_SQL:{
				url.append("jdbc:mysql://");
				url.append(ip);
				url.append(":");
				url.append(port);
				url.append("/");
				url.append(dbName);
				
				if (useUnicode) {
				    url.append("?useUnicode=true&characterEncoding=");
				    url.append(charset);
				}
				
				break;
			}
			case SQL_SERVER:{
			    url.append("jdbc:jtds:sqlserver://");
			    url.append(ip);
			    url.append(":");
			    url.append(port);
			    url.append(";");
			    url.append("DatabaseName=");
			    url.append(dbName);
			    
			    break;
			}
			default:
				return null;
		}
        return url.toString();
	}
	
	/**
	 * 获取连接测试语句,不同的库测试语句不同.
	 * @param dbType
	 * @return
	 */
	public static String getTestSqlWithDB(int dbType) {
		String sql = "select 1 from dual";
		
		switch (dbType) {
			case MY_SQL:
			case SQL_SERVER:
			    sql = "select 1+1";
			    break;
	
			default:
				break;
		}
		
		return sql;
	}
	
	/**
	 * 
	 * 方法描述: 根据数据源ID，取得数据库类型
	 * @param dsId
	 * @return
	 */
	public int getDSType(String dsId){
		if (HelpFunction.isEmpty(dsId) || dbTypeMap.isEmpty()) {
			return 0;
		}
		
		Integer type = dbTypeMap.get(dsId.toLowerCase());
		return type == null ? 0 : type;
	}
	
	/**
	 * 
	 * 方法描述: 根据数据源ID，取得数据库类型
	 * @param dsId
	 * @return
	 */
	public DBUtil.DatabaseTypes getDBType(String dsId){
		if (HelpFunction.isEmpty(dsId) || dbTypeMap.isEmpty()) {
			return null;
		}
		
		Integer type = dbTypeMap.get(dsId.toLowerCase());
		switch (type == null ? 0 : type) {
			case ORACLE:
				return DBUtil.DatabaseTypes.Oracle;
			case MY_SQL:
				return DBUtil.DatabaseTypes.MySql;
			case SQL_SERVER:
				return DBUtil.DatabaseTypes.SqlServer;
			default:
				return null;
		}
	}
	
	/**
	 * 获取当前数据源的默认库名
	 * @param dsId
	 * @return
	 */
	public String getDbName(String dsId) {
	    // dsId must not be null; returns the catalog set from db_name when the pool was built, or
	    // null for an unknown id.
	    BasicDataSource ds = dsMap.get(dsId.toLowerCase());
	    return ds == null ? null : ds.getDefaultCatalog();
	}
}
