/*
 * Describes one database operation for OrmSqliteHelper: a table, a row to write, and the where and
 * query clauses that the SQLiteDatabase calls take. The table name comes from a string, from a
 * class's DbClassInfo annotation, or from the annotation on an entity object. That entity's
 * annotated fields become the ContentValues for insert, replace and update. Callers set the public
 * clause fields directly before handing the model over.
 */
package com.dormefen.sdk.abroadlib.repository.local.orm;

import android.content.ContentValues;

import com.dormefen.sdk.abroadlib.repository.local.core.DbClassInfo;
import com.dormefen.sdk.abroadlib.repository.local.core.DbFieldInfo;
import com.dormefen.sdk.abroadlib.repository.local.core.SqliteHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class DBModel {

    // 表名
    public String tableName;
    // 字典值class
    private Class<?> tableNameClass;
    /**
     * whereClause and whereArgs feed update and delete; selection, selectionArgs, columns,
     * distinct, groupBy, having, orderBy and limit feed query and queryList.
     */
    public String   whereClause;
    public boolean  distinct;
    public String[] whereArgs;
    public String[] selectionArgs;
    /**
     * Column names to leave out of toContentValues, matched exactly against
     * DbFieldInfo.columnName.
     */
    public String[] ignoreColumns;
    public String[] columns;
    public String   selection;
    public String   groupBy;
    public String   having;
    public String   limit;
    public String   orderBy;
    /**
     * The row object whose annotated fields toContentValues reads; it stays null unless the Object
     * constructor was used.
     */
    private Object contentValueEntity;

    public DBModel(String tableName) {
        if (tableName == null) {
            throw new IllegalArgumentException("Param: tableName could not be none");
        }
        this.tableName = tableName;
    }

    /**
     * Leaves tableName null so getTableName reads the DbClassInfo annotation of this class on
     * first use.
     */
    public DBModel(Class<?> tableNameClass) {
        if (tableNameClass == null) {
            throw new IllegalArgumentException("Param: tableNameClass could not be none");
        }
        this.tableNameClass = tableNameClass;
    }

    public DBModel(Object contentValueEntity) {
        if (contentValueEntity == null) {
            throw new IllegalArgumentException("Param: contentValueEntity could not be none");
        }
        this.contentValueEntity = contentValueEntity;
    }

    /**
     * Resolves once and caches the result in tableName. An explicit name wins, then
     * tableNameClass, then the entity's class, then this model's own runtime class, which lets a
     * DBModel subclass carry DbClassInfo itself. Example: new DBModel(userBean) yields login_res,
     * while a class without the annotation throws IllegalArgumentException.
     */
    public String getTableName() {
        if (tableName == null) {
            Class<?> clazz = null;
            if (this.tableNameClass != null) {
                clazz = this.tableNameClass;
            } else if (contentValueEntity != null) {
                clazz = contentValueEntity.getClass();
            } else {
                clazz = getClass();
            }

            DbClassInfo table = clazz.getAnnotation(DbClassInfo.class);
            if (table == null) {
                throw new IllegalArgumentException(
                        "Class：" + clazz.getSimpleName() + " not found TABLENAME，" + " please set [DbClassInfo] annotation 。");
            } else {
                tableName = table.tableName();
            }
        }
        return tableName;
    }

    public ContentValues toContentValues() {
        // With no entity, as after the String or Class constructor, getClass on null throws inside
        // object2ContentValues, is caught there, and an empty ContentValues comes back.
        return object2ContentValues(this.contentValueEntity, ignoreColumns);
    }

    /**
     * Only fields declared on the instance's own class are read, not inherited ones. Non-basic
     * types, null or Boolean values and columns listed in ignoreColumns are skipped; the rest are
     * stored as toString text. Example: member_id "42", app_token null and ignoreColumns
     * {"sdk_token"} yield only member_id="42" from those three.
     */
    public static ContentValues object2ContentValues(Object instance, String[] ignoreColumns) {
        ContentValues objectCv = new ContentValues();
        try {
            //必须返回本类中的字段，才能获取注解
            Field[] fields = instance.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (!Modifier.isPublic(field.getModifiers())) {
                    // Lets field.get read private or protected annotated fields.
                    field.setAccessible(true);
                }
                DbFieldInfo dbFieldInfo = field.getAnnotation(DbFieldInfo.class);
                if (dbFieldInfo != null) {
                    boolean isBasicType = SqliteHelper.isBasicType(field.getType());
                    if (!isBasicType)
                        continue;
                    Object o_value = field.get(instance);
                    if(o_value == null || o_value instanceof Boolean){
                        continue;
                    }
                    boolean isIgnored = false;
                    if (ignoreColumns != null) {
                        for (String columnName : ignoreColumns) {
                            if (dbFieldInfo.columnName().equals(columnName)) {
                                isIgnored = true;
                                break;
                            }
                        }
                    }
                    if (!isIgnored) {
                        objectCv.put(dbFieldInfo.columnName(), o_value.toString());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return objectCv;
    }

}
