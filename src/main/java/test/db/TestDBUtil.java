/*
 * Command-line example that inits the pool from args[0], queries data source args[1] with SQL
 * args[2] and prints each row.
 */
package test.db;

import java.util.HashMap;

import com.ralvalor.basecode.db.DBConnectionPool;
import com.ralvalor.basecode.db.DBUtil;

/**
 * 示例：按数据源配置文件初始化连接池，执行一条查询并打印结果
 * 参数：数据源配置文件路径 数据源ID 查询语句
 */
public class TestDBUtil {

	public static void main(String[] args) throws Exception {
		// Must run before getInstance; a missing argument fails here, outside the try.
		DBConnectionPool.init(args[0]);
		try {
			for (HashMap<String, String> row : DBUtil.getInstance(args[1]).query(args[2])) {
				System.out.println(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Ends the JVM whether or not the query failed.
		System.exit(0);
	}
}
