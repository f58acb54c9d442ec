/*
 * Wraps a Hibernate SessionFactory with short-lived session helpers for inserting, updating,
 * deleting and loading entities, running named or raw HQL and SQL update statements, and running
 * paged named queries. Apart from getSession, each method that opens a session closes it in a
 * finally block through release, so no session stays open between calls. Write methods run all
 * their work in one transaction; on a HibernateException they roll back and report failure by
 * returning null, false or -1 instead of throwing. Named SQL methods look up a named query only to
 * read its text and then run that text as a native SQLQuery. Query methods clamp their paging
 * arguments, and the shorter overloads delegate to a fuller one with offset 0 and a limit of 1000
 * rows.
 */
package com.ralvalor.basecode.db;

import com.ralvalor.basecode.util.HelpFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HibernateUtil {

	private static final Logger log = LoggerFactory.getLogger(HibernateUtil.class);
	
	/**
	 * Factory that every data method opens its session from; it must be set through setSf before
	 * any other call, because openSession on a null field fails with a NullPointerException, which
	 * the HibernateException handlers do not catch.
	 */
	private SessionFactory sf;
	
	public SessionFactory getSf() {
		return sf;
	}

	public void setSf(SessionFactory sf) {
		this.sf = sf;
	}
	
	/**
	 * Hands the caller a newly opened session that, unlike the sessions used inside this class, is
	 * not closed here, so the caller owns it and must close it.
	 */
	public Session getSession() {
		return this.sf.openSession();
	}
	
	/**
	 * 利用Hibernate向数据库中插入一个新的对象
	 * @param obj
	 * @return
	 */
	public Object addBean(Object obj) {
		if (obj==null) {
			log.warn("不能保存空对象");
			return null;
		}
		Session se = null;
		Transaction tc = null;
		try {
			se = this.sf.openSession();
			tc = se.beginTransaction();
			// save assigns the identifier to obj, so the object returned at the end carries the
			// new id.
			se.save(obj);
			tc.commit();
		} catch (HibernateException e) {
			log.error("保存对象" + obj.getClass().getSimpleName() + "失败：" + e.getMessage());
			try {
				// If openSession or beginTransaction threw, tc is still null; the exception that
				// rollback then raises is caught, so this failure path still ends in null rather
				// than an exception.
				tc.rollback();
			} catch (Exception e1) {
				return null;
			}
			return null;
		} finally {
			// Runs on success and on failure alike, so the session is closed before the return
			// value reaches the caller.
			release(se);
		}
		return obj;
	}
	
	/**
	 * 将对象数组逐条保存至数据库
	 * @param objs
	 * @return
	 */
	public boolean addBeans(Object[] objs) {
		if (objs==null || objs.length==0) {
			log.warn("不能保存空数组对象");
			return false;
		}
		Session se = null;
		Transaction tc = null;
		try {
			se = this.sf.openSession();
			tc = se.beginTransaction();
			for (int i=0; i<objs.length; i++) {
				Object obj = objs[i];
				if (obj==null) {
					// A null element is turned into a HibernateException so it takes the same
					// rollback path as a failed save. With three objects and the second one null,
					// the message names element 2, the first save is rolled back and false is
					// returned.
					throw new HibernateException("第 " + (i+1) + " 对象为空");
				}
				se.save(obj);
			}
			// One commit covers the whole array, so the batch is all-or-nothing.
			tc.commit();
		} catch (HibernateException e) {
			log.error("保存对象组失败：" + e.getMessage());
			try {
				tc.rollback();
			} catch (Exception e1) {
				return false;
			}
			return false;
		} finally {
			release(se);
		}
		return true;
	}
	
	/**
	 * 更新处于持久态的数据对象至数据库
	 * @param obj
	 * @return
	 */
	public boolean updateBean(Object obj) {
		if (obj==null) {
			log.warn("不能更新空对象");
			return false;
		}
		Session se = null;
		Transaction tc = null;
		try {
			se = this.sf.openSession();
			tc = se.beginTransaction();
			// update reattaches the given object to this fresh session and schedules an UPDATE of
			// its row at commit; the object is detached again once the session closes.
			se.update(obj);
			tc.commit();
		} catch (HibernateException e) {
			log.error("更新对象" + obj.getClass().getSimpleName() + "失败：" + e.getMessage());
			try {
				tc.rollback();
			} catch (Exception e1) {
				return false;
			}
			return false;
		} finally {
			release(se);
		}
		return true;
	}
	
	/**
	 * 更新对象数组为处于持久态
	 * @param objs
	 * @return
	 */
	public boolean updateBeans(Object[] objs) {
		if (objs==null || objs.length==0) {
			log.warn("不能更新空对象");
			return false;
		}
		Session se = null;
		Transaction tc = null;
		try {
			se = this.sf.openSession();
			tc = se.beginTransaction();
			for (int i=0; i<objs.length; i++) {
				Object obj = objs[i];
				if (obj==null) {
					// Same all-or-nothing rule as addBeans: a null element aborts the batch and
					// rolls back every update already issued in it.
					throw new HibernateException("第 " + (i+1) + " 对象为空");
				}
				se.update(obj);
			}
			tc.commit();
		} catch (HibernateException e) {
			log.error("更新对象组失败：" + e.getMessage());
			try {
				tc.rollback();
			} catch (Exception e1) {
				return false;
			}
			return false;
		} finally {
			release(se);
		}
		return true;
	}
	
	/**
	 * 若对象的id不存在则保存，若存在则更新
	 * @param obj
	 * @return
	 */
	public Object addOrUpdate(Object obj) {
		if (obj==null) {
			log.warn("不能保存空对象");
			return null;
		}
		Session se = null;
		Transaction tc = null;
		try {
			se = this.sf.openSession();
			tc = se.beginTransaction();
			// saveOrUpdate follows Hibernate's identifier rules to choose between insert and
			// update; as in addBean, obj itself is returned on success.
			se.saveOrUpdate(obj);
			tc.commit();
		} catch (HibernateException e) {
			log.error("保存对象" + obj.getClass().getSimpleName() + "失败：" + e.getMessage());
			try {
				tc.rollback();
			} catch (Exception e1) {
				return null;
			}
			return null;
		} finally {
			release(se);
		}
		return obj;
	}
	
	/**
	 * 利用Hibernate从数据库中删除一个对象
	 * @param obj
	 * @return
	 */
	public boolean delBean(Object obj) {
		if (obj==null) {
			log.warn("不能删除空对象");
			return false;
		}
		Session se = null;
		Transaction tc = null;
		try {
			se = this.sf.openSession();
			tc = se.beginTransaction();
			// delete uses the object's identifier to remove its row; the delete is issued inside
			// the transaction and takes effect at commit.
			se.delete(obj);
			tc.commit();
		} catch (HibernateException e) {
			log.error("删除对象" + obj.getClass().getSimpleName() + "失败：" + e.getMessage());
			try {
				tc.rollback();
			} catch (Exception e1) {
				return false;
			}
			return false;
		} finally {
			release(se);
		}
		return true;
	}
	
	/**
	 * 利用Hibernate从数据库中删除对象集合
	 * @param objs
	 * @return
	 */
	public boolean delBean(Object[] objs) {
		// Unlike addBeans, elements are passed to delete without a per-element null check; all
		// deletes share one transaction and one commit.
		if (HelpFunction.isEmpty(objs)) {
			log.warn("不能删除空对象数组");
			return false;
		}
		Session se = null;
		Transaction tc = null;
		try {
			se = this.sf.openSession();
			tc = se.beginTransaction();
			for (Object obj : objs) {
				se.delete(obj);
			}
			tc.commit();
		} catch (HibernateException e) {
			log.error("删除多个对象失败：" + e.getMessage());
			try {
				tc.rollback();
			} catch (Exception e1) {
				return false;
			}
			return false;
		} finally {
			release(se);
		}
		return true;
	}
	
	/**
	 * 执行单条HQL语句，指定HQL名称
	 * @param hqlName
	 * @return int 执行影响的行数,=-1为执行失败
	 */
	public int executeHql(String hqlName) {
		// Delegates to the batch form with a single name and no parameters, so the result is that
		// statement's row count or -1.
		return executeHql(new String[]{hqlName}, null);
	}
	
	/**
	 * 执行单条HQL语句，指定HQL名称,可指定HQL对应的参数值
	 * @param hqlName
	 * @param params
	 * @return int 执行影响的行数,=-1为执行失败
	 */
	public int executeHql(String hqlName, Object[] params) {
		return executeHql(new String[]{hqlName}, new Object[][]{params});
	}
	
	/**
	 * 执行多条HQL语句，指定HQL名称,可指定HQL对应的参数值
	 * @param hqlNames
	 * @return int 执行影响的行数,=-1为执行失败
	 */
	public int executeHql(String[] hqlNames, Object[][] paramValues) {
		if (HelpFunction.isEmpty(hqlNames)) {
			log.error("请提供有效的HQL语句和参数值");
			return -1;
		}
		
		// All queries are resolved and bound before any transaction begins, so an unknown name or
		// a binding error aborts the batch before anything runs.
		List<Query> hqls = new ArrayList<Query>();
		Session se = null;
		Transaction ts = null;
		try {
			se = this.sf.openSession();
			for (int x=0; x<hqlNames.length; x++) {
				String name = hqlNames[x];
				// Blank names, and named queries whose text is empty, are skipped with a warning
				// instead of failing the batch; the loop index x is kept, so each parameter row
				// stays paired with its name.
				if (HelpFunction.isEmpty(name)) {
					log.warn("第【" + (x+1) + "】名称为空");
					continue;
				}
				Query query = se.getNamedQuery(name);
				String hql = query.getQueryString();
				if (HelpFunction.isEmpty(hql)) {
					log.warn("名称【" + name + "】对应的hql语句为空");
					continue;
				}
				//2、设置参数值
				if (!HelpFunction.isEmpty(paramValues)) {
					// Rows are matched by position: paramValues[x] belongs to hqlNames[x], so
					// paramValues needs an entry for every name index. A row {7, "A"} binds 7 to
					// the first positional parameter and "A" to the second.
					Object[] pvs = paramValues[x];
					if (!HelpFunction.isEmpty(pvs)) {
						for (int y=0; y<pvs.length; y++) {
							query.setParameter(y, pvs[y]);
						}
					}
				}
				//3、加入到待执行队列中
				hqls.add(query);
			}
			// If every name was skipped, -1 is returned before a transaction is opened; the
			// finally block still closes the session.
			if (hqls.isEmpty()) {
				log.warn("没有提供任何有效HQL语句");
				return -1;
			}
			//4、初始化Transaction
			ts = se.beginTransaction();
			int total = 0;
			// Statements run in array order inside one transaction and their affected-row counts
			// are summed, so 3 rows followed by 2 rows returns 5; any failure rolls all of them
			// back and yields -1.
			for (Query sq : hqls) {
				total += sq.executeUpdate();
			}
			ts.commit();
			return total;
		} catch (HibernateException e) {
			log.error("批量执行已命名HQL语句【" +
					HelpFunction.arrToString(hqlNames) + "】失败：" + e.getMessage());
			try {
				ts.rollback();
			} catch (Exception e1) {
				return -1;
			}
			return -1;
		} finally {
			release(se);
		}
	}
	
	/**
	 * 指定HQL语句名称，利用自定义HQL执行语句，可附带参数
	 * @param hqlName
	 * @param paramValues
	 * @return int 执行影响的行数,=-1为执行失败
	 */
	public int executeHql(String hqlName, String[] paramNames, Object[] paramValues) {
		if (HelpFunction.isEmpty(hqlName)) {
			log.warn("请提供有效的HQL语句名称");
			return -1;
		}
		Session se = null;
		Transaction ts = null;
		try {
			se = this.sf.openSession();
			//1、获取HQL语句
			Query query = se.getNamedQuery(hqlName);
			//2、设置参数值
			if (!HelpFunction.isEmpty(paramNames)) {
				for (int i=0; i<paramNames.length; i++) {
					// Binds by name; paramValues must be at least as long as paramNames, because
					// paramValues[i] is read for every name.
					query.setParameter(paramNames[i], paramValues[i]);
				}
			}
			ts = se.beginTransaction();
			int total = query.executeUpdate();
			ts.commit();
			return total;
		} catch (HibernateException e) {
			log.error("利用已命名HQL[" + hqlName + "]执行语句失败：" + e.getMessage());
			try {
				ts.rollback();
			} catch (Exception e1) {
				return -1;
			}
			return -1;
		} finally {
			release(se);
		}
	}
	
	/**
	 * 利用已命名SQL语句执行，批量更新数据
	 * @return int 执行影响的行数,=-1为执行失败
	 */
	public int executeSql(String sqlName) {
		return executeSql(sqlName, null);
	}

	/**
	 * 执行多条SQL语句，指定SQL名称,不可附带参数
	 * @param sqlNames
	 * @return int 执行影响的行数,=-1为执行失败
	 */
	public int executeSql(String[] sqlNames) {
		if (HelpFunction.isEmpty(sqlNames)) {
			log.warn("请提供有效的SQL语句名称");
			return -1;
		}
		List<SQLQuery> sqls = new ArrayList<SQLQuery>();
		Session se = null;
		Transaction ts = null;
		try {
			se = this.sf.openSession();
			Query query = null;
			for (int x=0; x<sqlNames.length; x++) {
				String name = sqlNames[x];
				if (HelpFunction.isEmpty(name)) {
					log.warn("第【" + (x+1) + "】名称为空");
					continue;
				}
				query = se.getNamedQuery(name);
				String sql = query.getQueryString();
				if (HelpFunction.isEmpty(sql)) {
					log.warn("名称【" + name + "】对应的sql语句为空");
					continue;
				}
				// The named query is used only to read its text; a new native SQLQuery is built
				// from that text, so the statement runs as plain SQL with no parameters bound.
				SQLQuery sqlQuery = se.createSQLQuery(sql);
				sqls.add(sqlQuery);
			}
			query = null;
			// As in the HQL batch, input where every entry was skipped returns -1 without opening
			// a transaction.
			if (sqls.isEmpty()) {
				log.warn("没有提供任何有效SQL语句");
				return -1;
			}
			ts = se.beginTransaction();
			int total = 0;
			// Runs in array order in one transaction with summed counts, and a failure rolls back
			// all of the statements.
			for (SQLQuery sq : sqls) {
				total += sq.executeUpdate();
			}
			ts.commit();
			return total;
		} catch (HibernateException e) {
			log.error("批量执行已命名SQL语句【" + 
					HelpFunction.arrToString(sqlNames) + "】失败：" + e.getMessage());
			try {
				ts.rollback();
			} catch (Exception e1) {
				return -1;
			}
			return -1;
		} finally {
			release(se);
		}
	}
	
	/**
	 * 执行多条SQL语句，指定SQL名称,可指定SQL对应的参数值
	 * @param paramValues 参数值集合，若SQL语句不需要参数，与其下标一致对应值为空数组即可
	 * @return int 执行影响的行数,=-1为执行失败
	 */
	public int executeSql(String[] sqlNames, Object[][] paramValues) {
		if (HelpFunction.isEmpty(sqlNames)) {
			log.warn("请提供有效的SQL语句");
			return -1;
		}
		
		List<SQLQuery> sqls = new ArrayList<SQLQuery>();
		Session se = null;
		Transaction ts = null;
		try {
			se = this.sf.openSession();
			Query query = null;
			for (int x=0; x<sqlNames.length; x++) {
				String name = sqlNames[x];
				if (HelpFunction.isEmpty(name)) {
					log.warn("第【" + (x+1) + "】名称为空");
					continue;
				}
				query = se.getNamedQuery(name);
				String sql = query.getQueryString();
				if (HelpFunction.isEmpty(sql)) {
					log.warn("名称【" + name + "】对应的sql语句为空");
					continue;
				}
				//1、获取参数值
				SQLQuery sqlQuery = se.createSQLQuery(sql);
				// paramValues and its row are read without a null check, so callers pass an empty
				// array for statements that take no parameters, as the Javadoc asks.
				Object[] pvs = paramValues[x];
				//2、设置参数值
				for (int y=0; y<pvs.length; y++) {
					sqlQuery.setParameter(y, pvs[y]);
				}
				//3、加入到待执行队列中
				sqls.add(sqlQuery);
			}
			query = null;
			if (sqls.isEmpty()) {
				log.warn("没有提供任何有效SQL语句");
				return -1;
			}
			ts = se.beginTransaction();
			int total = 0;
			for (SQLQuery sq : sqls) {
				total += sq.executeUpdate();
			}
			ts.commit();
			return total;
		} catch (HibernateException e) {
			log.error("批量执行已命名SQL语句【" + 
					HelpFunction.arrToString(sqlNames) + "】失败：" + e.getMessage());
			try {
				ts.rollback();
			} catch (Exception e1) {
				return -1;
			}
			return -1;
		} finally {
			release(se);
		}
	}
	
	/**
	 * 批量执行原始sql语句，参数按位置设置
	 * @param sqls sql语句数组
	 * @param paramValues 对应sql的参数值
	 * @return int 执行影响的行数,=-1为执行失败
	 */
	public int executeOriginalitySql(String[] sqls, Object[][] paramValues) {
		if (HelpFunction.isEmpty(sqls)) {
			log.warn("请提供有效的SQL语句");
			return -1;
		}
		
		List<SQLQuery> sqlList = new ArrayList<SQLQuery>();
		Session se = null;
		Transaction ts = null;
		try {
			se = this.sf.openSession();
			for (int x=0; x<sqls.length; x++) {
				String sql = sqls[x];
				if (HelpFunction.isEmpty(sql)) {
					log.warn("第【" + (x+1) + "】条sql语句为空，跳过处理");
					continue;
				}
				// The strings are run directly as native SQL rather than looked up as names;
				// paramValues[x] is paired with sqls[x] by position and must be present for each
				// non-blank statement.
				SQLQuery sqlQuery = se.createSQLQuery(sql);
				Object[] pvs = paramValues[x];
				for (int y=0; y<pvs.length; y++) {
					sqlQuery.setParameter(y, pvs[y]);
				}
				//3、加入到待执行队列中
				sqlList.add(sqlQuery);
			}
			if (sqlList.isEmpty()) {
				log.warn("没有提供任何有效SQL语句");
				return -1;
			}
			ts = se.beginTransaction();
			int total = 0;
			for (SQLQuery sq : sqlList) {
				total += sq.executeUpdate();
			}
			ts.commit();
			return total;
		} catch (HibernateException e) {
			log.error("批量执行原始SQL语句组失败：" + e.getMessage());
			try {
				ts.rollback();
			} catch (Exception e1) {
				return -1;
			}
			return -1;
		} finally {
			release(se);
		}
	}

	/**
	 * 指定SQL命名，利用SQL对数据进行更新
	 * @param sqlName
	 * @param paramValues 参数值
	 * @return int 执行影响的行数,=-1为执行失败
	 */
	public int executeSql(String sqlName, Object[] paramValues) {
		if (HelpFunction.isEmpty(sqlName)) {
			log.warn("请提供有效的SQL语句名称");
			return -1;
		}
		Session se = null;
		Transaction ts = null;
		try {
			se = this.sf.openSession();
			Query query = se.getNamedQuery(sqlName);
			// The named query supplies only the SQL text; positional parameters are then bound on
			// the new SQLQuery, with index 0 filling the first placeholder.
			SQLQuery sqlQuery = se.createSQLQuery(query.getQueryString());
			query = null;
			//2、设置参数值
			if (!HelpFunction.isEmpty(paramValues)) {
				for (int i=0; i<paramValues.length; i++) {
					sqlQuery.setParameter(i, paramValues[i]);
				}
			}
			ts = se.beginTransaction();
			int total = sqlQuery.executeUpdate();
			ts.commit();
			return total;
		} catch (HibernateException e) {
			log.error("利用已命名SQL[" + sqlName + "]执行语句失败：" + e.getMessage());
			try {
				ts.rollback();
			} catch (Exception e1) {
				return -1;
			}
			return -1;
		} finally {
			release(se);
		}
	}
	
	/**
	 * 指定SQL命名，利用SQL对数据进行更新
	 * @param sqlName
	 * @param paramNames 参数名称
	 * @param paramValues 参数值
	 * @return int 执行影响的行数,=-1为执行失败
	 */
	public int executeSql(String sqlName, String[] paramNames, Object[] paramValues) {
		if (HelpFunction.isEmpty(sqlName)) {
			log.warn("请提供有效的SQL语句名称");
			return -1;
		}
		Session se = null;
		Transaction ts = null;
		try {
			se = this.sf.openSession();
			Query query = se.getNamedQuery(sqlName);
			SQLQuery sqlQuery = se.createSQLQuery(query.getQueryString());
			query = null;
			//2、设置参数值
			if (!HelpFunction.isEmpty(paramNames)) {
				for (int i=0; i<paramNames.length; i++) {
					// Named binding: each paramNames[i] receives paramValues[i], so the two arrays
					// must line up.
					sqlQuery.setParameter(paramNames[i], paramValues[i]);
				}
			}
			ts = se.beginTransaction();
			int total = sqlQuery.executeUpdate();
			ts.commit();
			return total;
		} catch (HibernateException e) {
			log.error("利用已命名SQL[" + sqlName + "]执行语句失败：" + e.getMessage());
			try {
				ts.rollback();
			} catch (Exception e1) {
				return -1;
			}
			return -1;
		} finally {
			release(se);
		}
	}
	
	/**
	 * 利用Hibernate从数据库中按id加载一个对象
	 * @param cls
	 * @param id
	 * @return
	 */
	public Object getBean(Class<?> cls, Serializable id) {
		if (cls == null) {
			log.warn("不能检索空对象");
			return null;
		}
		Session se = null;
		Object obj = null;
		try {
			se = this.sf.openSession();
			// get returns null when no row has that id, and it runs without a transaction; the
			// object comes back detached because the session closes in finally.
			obj = se.get(cls, id);
		} catch (HibernateException e) {
			log.error("查询对象" + cls.getSimpleName() + "失败：" + e.getMessage());
			// obj is still null here, so a null result means either not found or failed, and only
			// the log tells the two apart.
			return obj;
		} finally {
			release(se);
		}
		return obj;
	}
	
	/**
	 * 指定HQL语句名称，利用自定义HQL对数据库进行查询，最多返回1000条数据
	 * @param hqlName HQL语句名称
	 * @return List<?>
	 */
	public List<?> getBeansByNamedHql(String hqlName) {
		// Defaults to offset 0, at most 1000 rows and no parameters.
		return getBeansByNamedHql(hqlName, null, 0, 1000);
	}
	
	/**
	 * 利用已命名HQL语句查询数据，最多返回1000条数据
	 * @param hqlName
	 * @param param
	 * @return
	 */
	public List<?> getBeansByNamedHql(String hqlName, Object param) {
		// The single parameter becomes one positional binding at index 0.
		return getBeansByNamedHql(hqlName, new Object[]{param}, 0, 1000);
	}
	
	/**
	 * 利用已命名HQL语句查询数据，最多返回1000条数据
	 * @param hqlName
	 * @param params
	 * @return
	 */
	public List<?> getBeansByNamedHql(String hqlName, Object[] params) {
		return getBeansByNamedHql(hqlName, params, 0, 1000);
	}
	
	public List<?> getBeansByNamedHql(String hqlName, Object[] params, int firstIndex, int maxRows) {
		if (hqlName==null || hqlName.trim().length()==0) {
			log.warn("空的HQL名称");
			return null;
		}
		// Paging values are clamped rather than rejected: firstIndex -5 becomes 0 and maxRows 0
		// becomes 1.
		if (firstIndex<0) {
			firstIndex = 0;
		}
		if (maxRows<1) {
			maxRows = 1;
		}
		Session se = null;
		try {
			se = this.sf.openSession();
			Query query = se.getNamedQuery(hqlName);
			if (params!=null && params.length>0) {
				for (int i=0; i<params.length; i++) {
					query.setParameter(i, params[i]);
				}
			}
			query.setFirstResult(firstIndex);
			query.setMaxResults(maxRows);
			// The list is fully fetched before finally closes the session. Null means an empty
			// name or a Hibernate error, while a query with no matches gives an empty list.
			return query.list();
		} catch (HibernateException e) {
			log.error("利用已命名HQL[" + hqlName + "]查询对象失败：" + e.getMessage());
			return null;
		} finally {
			release(se);
		}
	}
	
	/**
	 * 指定HQL语句名称，利用自定义HQL对数据库进行查询，按命名参数设置参数值
	 * @param hqlName HQL语句名称
	 * @param paramNames 参数名称
	 * @param paramValues 对象参数
	 * @param firstIndex 查询结果的第一行数据
	 * @param maxRows 一页包含数据的最大数目
	 * @return List<?>
	 */
	public List<?> getBeansByNamedHql(String hqlName, Object[] paramNames, Object[] paramValues, int firstIndex, int maxRows) {
		if (hqlName==null || hqlName.trim().length()==0) {
			log.warn("空的HQL名称");
			return null;
		}
		if (firstIndex<0) {
			firstIndex = 0;
		}
		if (maxRows<1) {
			maxRows = 1;
		}
		Session se = null;
		try {
			se = this.sf.openSession();
			Query query = se.getNamedQuery(hqlName);
			if (paramNames!=null && paramNames.length>0) {
				for (int i=0; i<paramNames.length; i++) {
					// Names are cast to String, so paramNames may hold only strings, and
					// paramValues needs an entry for each name.
					query.setParameter((String) paramNames[i], paramValues[i]);
				}
			}
			query.setFirstResult(firstIndex);
			query.setMaxResults(maxRows);
			return query.list();
		} catch (HibernateException e) {
			log.error("利用已命名HQL[" + hqlName + "]查询对象失败：" + e.getMessage());
			return null;
		} finally {
			release(se);
		}
	}
	
	/**
	 * 指定SQL语句名称，利用自定义SQL对数据库进行查询，最多返回1000条数据
	 * @param sqlName SQL语句名称
	 * @return List<?>
	 */
	public List<?> getBeansByNamedSql(String sqlName) {
		return getBeansByNamedSql(sqlName, null, 0, 1000);
	}
	
	/**
	 * 指定SQL语句名称，利用自定义SQL对数据库进行查询，最多返回1000条数据，此方法返回的是对应的POJO实体集合
	 * @param sqlName SQL语句名称
	 * @param params 对象参数
	 * @param aliseName 查询结果的别名
	 * @param cls
	 * @return List<?>
	 */
	public List<?> getBeansByNamedSql(String sqlName, Object[] params,
			String aliseName, Class<?> cls) {
		// Delegates with the default paging of offset 0 and 1000 rows while keeping the
		// alias-to-entity mapping.
		return getBeansByNamedSql(sqlName, params, 0, 1000, aliseName, cls);
	}
	
	/**
	 * 指定SQL语句名称，利用自定义SQL对数据库进行查询，此方法返回的是原始结果集
	 * @param sqlName
	 * @param params 对象参数
	 * @param firstIndex 查询结果的第一行数据
	 * @param maxRows 一页包含数据的最大数目
	 * @return List<?>
	 */
	public List<?> getBeansByNamedSql(String sqlName, Object[] params, int firstIndex, int maxRows) {
		// Passing a null alias and a null class makes the full method skip addEntity and return
		// raw rows.
		return getBeansByNamedSql(sqlName, params, firstIndex, maxRows, null, null);
	}
	
	/**
	 * 指定SQL语句名称，利用自定义SQL对数据库进行查询，指定别名与实体类时返回的是对应的POJO实体集合
	 * @param sqlName SQL语句名称
	 * @param params 对象参数
	 * @param firstIndex 查询结果的第一行数据
	 * @param maxRows 一页包含数据的最大数目
	 * @param aliseName 查询结果的别名
	 * @param cls 映射的实体类名称
	 * @return List<?>
	 */
	public List<?> getBeansByNamedSql(String sqlName, Object[] params, int firstIndex, int maxRows,
			String aliseName, Class<?> cls) {
		if (sqlName==null || sqlName.trim().length()==0) {
			log.warn("空的SQL名称");
			return null;
		}
		if (firstIndex<0) {
			firstIndex = 0;
		}
		if (maxRows<1) {
			maxRows = 1;
		}
		Session se = null;
		try {
			se = this.sf.openSession();
			Query query = se.getNamedQuery(sqlName);
			// The named query is read only for its text, which is run again as a native SQLQuery
			// so that addEntity can be applied to it.
			SQLQuery sqlQuery = se.createSQLQuery(query.getQueryString());
			query = null;
			if (params!=null && params.length>0) {
				for (int i=0; i<params.length; i++) {
					sqlQuery.setParameter(i, params[i]);
				}
			}
			sqlQuery.setFirstResult(firstIndex);
			sqlQuery.setMaxResults(maxRows);
			//若指定了别名与实体类，则将别名与其实体绑定
			if (!HelpFunction.isEmpty(aliseName) && cls != null) {
				sqlQuery.addEntity(aliseName, cls);
			}
			return sqlQuery.list();
		} catch (HibernateException e) {
			log.error("利用已命名SQL[" + sqlName + "]查询对象失败：" + e.getMessage());
			return null;
		} finally {
			release(se);
		}
	}
	
	/**
	 * 指定SQL语句名称，利用自定义SQL对数据库进行查询，按命名参数设置参数值，此方法返回的是原始结果集
	 * @param sqlName
	 * @param paramNames 参数名称
	 * @param paramValues 对象参数
	 * @param firstIndex 查询结果的第一行数据
	 * @param maxRows 一页包含数据的最大数目
	 * @return List<?>
	 */
	public List<?> getBeansByNamedSql(String sqlName, Object[] paramNames, Object[] paramValues, 
			int firstIndex, int maxRows) {
		if (sqlName==null || sqlName.trim().length()==0) {
			log.warn("空的SQL名称");
			return null;
		}
		if (firstIndex<0) {
			firstIndex = 0;
		}
		if (maxRows<1) {
			maxRows = 1;
		}
		Session se = null;
		try {
			se = this.sf.openSession();
			Query query = se.getNamedQuery(sqlName);
			SQLQuery sqlQuery = se.createSQLQuery(query.getQueryString());
			query = null;
			if (paramNames!=null && paramNames.length>0) {
				for (int i=0; i<paramNames.length; i++) {
					// Uses the same named binding and String cast as the HQL counterpart; no
					// entity mapping is offered here, so raw rows come back.
					sqlQuery.setParameter((String) paramNames[i], paramValues[i]);
				}
			}
			sqlQuery.setFirstResult(firstIndex);
			sqlQuery.setMaxResults(maxRows);
			return sqlQuery.list();
		} catch (HibernateException e) {
			log.error("利用已命名SQL[" + sqlName + "]查询对象失败：" + e.getMessage());
			return null;
		} finally {
			release(se);
		}
	}
	
	private void release(Session se) {
		try {
			// A null session is allowed so finally blocks can call this even when openSession
			// failed; an exception from close is swallowed, so a failing close does not replace
			// the method's own result.
			if (se!=null) {
				se.close();
			}
		} catch (Exception e) {}
		se = null;
	}
}
