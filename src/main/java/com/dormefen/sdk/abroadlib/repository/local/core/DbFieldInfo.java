package com.dormefen.sdk.abroadlib.repository.local.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName: DbFieldInfo
 * @Description: 定义数据库实体类的表字段映射信息
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbFieldInfo {
	/**
	 * 当前字段映射的数据库字段
	 */
	String columnName();
	/**
	 * 映射定义列的字段值长度限制
	 */
	int columnLength() default 0;
	/**
	 * 当前字段对应的字段结果别名（当映射字段定义不匹配时可通过列的别名做匹配）
	 */
	String[] aliasNames() default {};
	/**
	 * 如果当前字段是主键，则值为true
	 */
	boolean isPrimaryKey() default false;
	/**
	 * 当查询出的列结果值为空时，设置字段实例的默认值
	 */
	String defaultValue() default "";
	/** 
	 * 字段描述 
	 */
	String comment() default "";
}
