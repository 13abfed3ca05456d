/*
 * Runs native SQL through the shared JPA entity manager, reusing HqlDao's numbering of plain ?
 * placeholders, its binding by position and its paging. List results pass through jdbcTypes so
 * that BIGINT values arrive as Long. Two map readers turn a query into column-to-value or
 * key-to-value form.
 */
package com.dream.common.dao;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * <pre>
 * Description: native SQL access to the tables and views
 * </pre>
 */
@Repository
@Transactional
public class SqlDao {

	@PersistenceContext
	private EntityManager entityManager;

	private Query query(String sql, Object... params) {
		return HqlDao.bind(entityManager.createNativeQuery(HqlDao.numberPlaceholders(sql)), params);
	}

	@SuppressWarnings("rawtypes")
	public List getAllBySql(String sql, Object... params) {
		return jdbcTypes(query(sql, params).getResultList());
	}

	/**
	 * the values as JDBC reads them: a BIGINT (count(1) ...) is a Long, not Hibernate's BigInteger
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static List jdbcTypes(List rows) {
		for (int i = 0; i < rows.size(); i++) {
			Object row = rows.get(i);
			if (row instanceof Object[]) {
				Object[] cells = (Object[]) row;
				for (int j = 0; j < cells.length; j++) {
					if (cells[j] instanceof BigInteger) {
						// The value is replaced in place in the row array; for example, a
						// BigInteger 42 from count(1) becomes Long 42.
						cells[j] = ((BigInteger) cells[j]).longValue();
					}
				}
			} else if (row instanceof BigInteger) {
				// A single-column query gives bare values rather than arrays, so the list element
				// itself is swapped.
				rows.set(i, ((BigInteger) row).longValue());
			}
		}
		return rows;
	}

	/**
	 * one page of the result, targetPage counted from 1
	 */
	@SuppressWarnings("rawtypes")
	public List getAllBySql(String sql, Integer targetPage, Integer pageSize, Object... params) {
		return jdbcTypes(HqlDao.page(query(sql, params), targetPage, pageSize).getResultList());
	}

	public int getTotalCountBySql(String sql, Object... params) {
		return HqlDao.count(query(sql, params));
	}

	public int executeBySql(String sql, Object... params) {
		// Unlike HqlDao.executeByHql, this neither flushes nor clears the persistence context, so
		// objects already loaded keep the values they had before the statement.
		return query(sql, params).executeUpdate();
	}

	/**
	 * the first row of the result as column name (as selected, without table alias) -> value
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public Map<String, Object> getMapDataBySql(String sql, Object... params) {
		Query query = query(sql, params);
		// Hibernate's alias transformer makes each row a map keyed by column alias; only the first
		// row is read, and no rows give an empty map.
		query.unwrap(org.hibernate.query.NativeQuery.class).setResultTransformer(org.hibernate.transform.AliasToEntityMapResultTransformer.INSTANCE);
		List<?> rows = query.setMaxResults(1).getResultList();
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (!rows.isEmpty()) {
			map.putAll((Map<String, Object>) rows.get(0));
		}
		return map;
	}

	/**
	 * the rows of "select key, ..." as key -> the column named valueColumn
	 */
	public Map<String, Object> getMapDataBySql2(String sql, String valueColumn) throws SQLException {
		String columns = sql.substring(sql.toLowerCase().indexOf("select") + 6, sql.toLowerCase().indexOf(" from ")).trim();
		int pos = 0;
		for (String column : columns.split(",")) {
			String name = column.trim();
			// Keeps the text after the last space or dot. For "select u.id, u.name as userName
			// from sys_user u" with valueColumn "userName", the names are id and userName and pos
			// is 1, giving id -> name for each row.
			name = name.substring(Math.max(name.lastIndexOf(' '), name.lastIndexOf('.')) + 1);
			if (name.equalsIgnoreCase(valueColumn)) {
				break;
			}
			pos++;
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Object row : getAllBySql(sql)) {
			Object[] cells = (Object[]) row;
			// Keys are the first column as text; a repeated key keeps the value of the later row.
			map.put(String.valueOf(cells[0]), cells[pos]);
		}
		return map;
	}
}
