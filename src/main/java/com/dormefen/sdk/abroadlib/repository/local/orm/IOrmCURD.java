/*
 * Declares the single-row and batch database operations that take a DBModel; each single call runs
 * alone, while each bulk call applies a whole list together.
 */
package com.dormefen.sdk.abroadlib.repository.local.orm;

import java.util.List;

public interface IOrmCURD {
	// 单条CURD，仅仅支持单次事务
	public long insert(DBModel entity);

	public long replace(DBModel entity);

	public int update(DBModel entity);

	public int delete(DBModel entity);

	public <T> T query(DBModel entity, Class<T> clazz);

	public <T> List<T> queryList(DBModel entity, Class<T> clazz);

	// 支持批量事务
	public int bulkInsert(List<? extends DBModel> entityList);

	public int bulkReplace(List<? extends DBModel> entityList);

	public int bulkUpdate(List<? extends DBModel> entityList);

}
