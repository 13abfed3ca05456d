package com.dream.common.dao;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * <pre>
 * Description: HQL access to the mapped objects; the code's plain ? placeholders are numbered for Hibernate
 * </pre>
 */
@Repository
@Transactional
public class HqlDao {

	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * numbers the plain ? placeholders (outside quoted literals) as ?1, ?2 ...
	 */
	static String numberPlaceholders(String ql) {
		StringBuilder sb = new StringBuilder(ql.length() + 16);
		boolean quoted = false;
		int n = 0;
		for (int i = 0; i < ql.length(); i++) {
			char c = ql.charAt(i);
			sb.append(c);
			if (c == '\'') {
				quoted = !quoted;
			} else if (c == '?' && !quoted && (i + 1 >= ql.length() || !Character.isDigit(ql.charAt(i + 1)))) {
				sb.append(++n);
			}
		}
		return sb.toString();
	}

	static Query bind(Query query, Object... params) {
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				query.setParameter(i + 1, params[i]);
			}
		}
		return query;
	}

	/**
	 * one page of the result, targetPage counted from 1 (all rows without a page size)
	 */
	static Query page(Query query, Integer targetPage, Integer pageSize) {
		if (targetPage != null && pageSize != null && pageSize > 0) {
			query.setFirstResult((Math.max(targetPage, 1) - 1) * pageSize).setMaxResults(pageSize);
		}
		return query;
	}

	static int count(Query query) {
		Object count = query.getSingleResult();
		return count == null ? 0 : ((Number) count).intValue();
	}

	private Query query(String hql, Object... params) {
		return bind(entityManager.createQuery(numberPlaceholders(hql)), params);
	}

	@SuppressWarnings("rawtypes")
	public List getAllByHql(String hql, Object... params) {
		return query(hql, params).getResultList();
	}

	/**
	 * one page of the result, targetPage counted from 1
	 */
	@SuppressWarnings("rawtypes")
	public List getAllByHql(String hql, Integer targetPage, Integer pageSize, Object... params) {
		return page(query(hql, params), targetPage, pageSize).getResultList();
	}

	/**
	 * the first row of the result, or null
	 */
	@SuppressWarnings("unchecked")
	public <T> T getObjectByHql(String hql, Object... params) {
		List<T> list = query(hql, params).setMaxResults(1).getResultList();
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * the last row of the result, or null
	 */
	@SuppressWarnings("unchecked")
	public <T> T getLastObjectByHql(String hql, Object... params) {
		List<T> list = getAllByHql(hql, params);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	public int getTotalCountByHql(String hql, Object... params) {
		return count(query(hql, params));
	}

	/**
	 * a bulk update or delete; the loaded objects are written first and let go after, so a later save of one of them
	 * writes its values over the update, as each call stood alone
	 */
	public int executeByHql(String hql, Object... params) {
		entityManager.flush();
		int count = query(hql, params).executeUpdate();
		entityManager.clear();
		return count;
	}

	public <T> T getObject(Class<T> clazz, String id) {
		return id == null ? null : entityManager.find(clazz, id);
	}

	public void saveObject(Object object) {
		entityManager.persist(object);
	}

	public void updateObject(Object object) {
		entityManager.merge(object);
	}

	public void saveOrUpdateObject(Object object) {
		entityManager.merge(object);
	}

	public void saveObjectList(List<?> list) {
		for (Object object : list) {
			entityManager.persist(object);
		}
	}

	public void updateObjectList(List<?> list) {
		for (Object object : list) {
			entityManager.merge(object);
		}
	}

	public void saveOrUpdateObjectList(List<?> list) {
		updateObjectList(list);
	}

	public void removeObject(Class<?> clazz, String id) {
		Object object = getObject(clazz, id);
		if (object != null) {
			entityManager.remove(object);
		}
	}
}
