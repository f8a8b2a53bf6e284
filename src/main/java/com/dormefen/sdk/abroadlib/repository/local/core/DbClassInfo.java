package com.dormefen.sdk.abroadlib.repository.local.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义数据库实体类的表映射信息
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DbClassInfo {
	/**
	 * 实体类对应的表名称
	 */
	String tableName();
}
