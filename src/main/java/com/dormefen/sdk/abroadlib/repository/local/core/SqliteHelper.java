/*
 * Keeps one shared SQLite connection helper for the app and maps query results onto annotated Java
 * objects. The static setup call chooses the database path, schema version and a raw-resource DDL
 * script. It then builds the single instance, whose constructor parses the script into statements
 * and forces the database open so onCreate or onUpgrade runs them. Write and batch methods
 * delegate to the writable database, and the batch methods wrap their rows in one transaction.
 * Query methods turn each cursor row into an entity by reflection. Fields marked with DbFieldInfo
 * on the class and all its superclasses are read, and the code recurses into field types marked
 * with DbClassInfo. setup must precede getInstance, and closeDB lets setup run again with new
 * parameters.
 */
package com.dormefen.sdk.abroadlib.repository.local.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dormefen.sdk.abroadlib.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作类
 */

public class SqliteHelper extends SQLiteOpenHelper {

    private static final String TAG="SqliteHelper";

    /**缺省数据库名称*/
    private static final String DEFAULT_DBNAME="database_overseas.db3";

    /**调试模式开关*/
    private static boolean DEBUG = false;

    /**
     * Primitive-to-wrapper lookup that decides which fields are converted from column text. String
     * maps to itself so it counts as basic and goes through the same String-constructor path; char
     * and Character are absent, so such fields are never filled.
     */
    private static Map<Class<?>, Class<?>> basicTypes=new HashMap<Class<?>, Class<?>>();
    static {
        basicTypes.put(int.class, Integer.class);
        basicTypes.put(long.class, Long.class);
        basicTypes.put(float.class, Float.class);
        basicTypes.put(double.class, Double.class);
        basicTypes.put(boolean.class, Boolean.class);
        basicTypes.put(byte.class, Byte.class);
        basicTypes.put(short.class, Short.class);
        basicTypes.put(String.class, String.class);
    }
    /**
     * 判断属性类型是否基本数据类型
     * @param clazz
     * @return
     */
    public static boolean isBasicType(Class<?> clazz){
        // Checking values as well as keys makes wrapper types count too: Integer.class is not a
        // key but is a value, so it returns true just like int.class.
        return basicTypes.containsKey(clazz) || basicTypes.containsValue(clazz);
    }
    /**
     * 如果clazz是基本数据类型,获取对应的wrapClass
     * @param clazz
     * @return 如果clazz不是基本数据类型直接返回clazz
     */
    public static Class<?> getWrapClass(Class<?> clazz){
        // Only primitives (and String) are keys, so int yields Integer, while Integer itself gets
        // null from the map and is returned unchanged.
        Class<?> wrap=basicTypes.get(clazz);
        if(wrap!=null){
            clazz=wrap;
        }
        return clazz;
    }


    /**
     * 数据库VERSION
     */
    private static int VERSION = 1;
    /**
     * Assigned by setup and read by the constructor's super call. It is either an absolute
     * external-storage path or a bare name, which SQLiteOpenHelper resolves inside the app's
     * private database directory.
     */
    private static String sDbPath = null;
    /**数据库文件是否存放到SD卡，如果否，则放到app安装目录下**/
    private static boolean sCreateOnSdCard = false;
    /**
     * Raw resource holding the DDL script; stays 0 until setup assigns it.
     */
    private static int sDbResRawId = 0;
    /** 数据库DDL*/
    private String[] mSqls;
    /**
     * The singleton, read and written only inside the class-locked methods setup, getInstance and
     * closeDB.
     */
    private static SqliteHelper sSqliteHelper = null;

    /**
     * 是否调试模式
     *
     * @return true：调试模式开启
     */
    public static boolean isDebug() {
        return DEBUG;
    }

    /**
     * 是否调试模式
     *
     * @param debug true：开启调试模式；false：关闭调试模式
     */
    public static void setDebug(boolean debug) {
        // Only gates verbose logging in onCreate, onUpgrade, fillField and cursorToEntity; it has
        // no effect on behaviour.
        DEBUG = debug;
    }

    /**
     * 关闭内存中的单例数据库连接
     */
    public synchronized static void closeDB() {
        // Nulling the field after closing is what lets a later setup build a fresh instance; until
        // then getInstance throws.
        if(sSqliteHelper!=null){
            sSqliteHelper.close();
            sSqliteHelper = null;
        }
    }
    /**
     * 创建数据库
     *
     * @param context   上下文
     * @param dbName    数据库名称（包括物理文件扩展名:.db3、.db、.sqlite之类）
     * @param onSdcard  数据库文件是否存放到SD卡，如果否，则放到app安装目录下
     * @param dbResRawId 数据库DDL资源文件res/raw/*.txt
     * @param version   数据库schema版本号，为0时使用1。
     */
    public static synchronized void setup(Context context, String dbName,
                                          boolean onSdcard, int dbResRawId, int version) {
        // Once an instance exists the whole call is skipped, so a second setup with another name
        // or version is ignored until closeDB runs.
        if (sSqliteHelper == null) {

            // Null or empty names fall back to the default file name.
            if (TextUtils.isEmpty(dbName)) {
                dbName = DEFAULT_DBNAME;
            }

            sCreateOnSdCard = onSdcard;

            sDbResRawId = dbResRawId;

            //define version
            VERSION = (version != 0 ? version : 1);

            /**
             If SDCard is not available, store db on system app direction，otherwise on SDcard
             */
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // An unmounted external store overrides the caller's onSdcard choice and forces
                // internal storage.
                sCreateOnSdCard = false;
            }

            if (sCreateOnSdCard) {
                File file = Environment.getExternalStorageDirectory();

                // For example, a storage root of /storage/emulated/0 and dbName a.db give
                // /storage/emulated/0/Android/a.db.
                sDbPath = file.getAbsolutePath() + "/Android/" + dbName;
            } else {
                // A bare name, with no directory part.
                sDbPath = dbName;
            }

            // The constructor reads sDbPath, VERSION and sDbResRawId from the static fields, so
            // all of them must be assigned before this line.
            sSqliteHelper = new SqliteHelper(context);
        }

    }
    /**
     * 获取SqlLiteHelper单例
     *
     * @return
     */
    public static synchronized SqliteHelper getInstance() {
        // Throws an Error rather than an Exception, so callers that catch Exception will not
        // intercept a missing setup.
        if (sSqliteHelper == null)
            throw new IllegalAccessError(
                    "SqliteHelper instance is NULL, please call SqliteHelper.setup() method first..");

        return sSqliteHelper;
    }

    /**
     * Gets its file path, version and DDL resource from the static fields set by setup instead of
     * from parameters.
     */
    protected SqliteHelper(Context context) {

        super(context, sDbPath, null, VERSION);

        // The id must name an existing raw resource; otherwise openRawResource throws
        // Resources.NotFoundException.
        InputStream is = context.getResources().openRawResource(sDbResRawId);
        // mSqls must be filled before the database is first opened, because opening a new file
        // calls onCreate, which reads mSqls.
        mSqls = getExecuteSQL(is);

        // Opening the database is what runs onCreate or onUpgrade. On any failure the file is
        // deleted and opening is retried once; a second failure escapes the constructor, so setup
        // never assigns the singleton.
        try {
            /**
             * Force invoke onCreate method
             */
            getReadableDatabase();
        } catch (Exception e) {
            /**
             * 如果初始化DB异常，则删除db重新生成
             */
            e.printStackTrace();
            FileUtil.deleteFile(sDbPath);
            getReadableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement runs on its own and its exception is only printed, so one bad statement
        // does not stop the rest of the script.
        if (DEBUG)
            Log.v(TAG, "SqlLiteHelper onCreate");

        //create tables
        if (mSqls != null) {
            for (String sql : mSqls)
                try {
                    if (DEBUG)
                        Log.v(TAG, "execSQL:" + sql + "\n");

                    db.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Only upgrades are handled here; a lower version number reaches SQLiteOpenHelper's default
     * downgrade handling, which throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DEBUG) {
            // Re-runs the same script against the existing schema without dropping anything.
            // Statements for tables that already exist fail and are logged by onCreate's catch
            // (unless they use IF NOT EXISTS), so in effect only missing objects get created.
            Log.v(TAG, "SqlLiteHelper onUpgrade");
        }
        // 重新执行建表语句
        onCreate(db);

    }

    /**
     * returns sqls
     *
     * @return
     */
    public String[] getExecuteSQL(InputStream is) {

        // A null stream leaves the buffer empty, and "".split(";") then yields a one-element array
        // holding an empty string.
        StringBuffer sb = new StringBuffer();
        if (is != null) {

            // Uses the platform default charset to decode the resource.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            try {
                while ((line = reader.readLine()) != null) {
                    // Keeps only lines whose first non-blank character is an ASCII letter, so "--"
                    // comments are dropped, but so is a line holding only ");". Kept lines are
                    // joined with no separator, so a statement spanning lines needs whitespace or
                    // punctuation at each line end, or adjacent words fuse together.
                    if (line.trim().length() > 0 && line.trim().substring(0, 1).matches("[a-zA-Z]+"))// 文件中“--”开始的注释行则不会进入if中
                        sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        // Splits on every semicolon, including one inside a string literal; trailing empty pieces
        // are discarded by split.
        return sb.toString().split(";");// 获取使用分号分割的SQL语句，得到SQL语句相对于的String[]

    }


    /**
     * 插入一行数据
     *
     * @param table 表名称
     * @param cv
     * @return 插入数据的id
     */
    public long insert(String table, ContentValues cv) {

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert(table, null, cv);
    }

    /**
     * 插入或替换一行数据
     *
     * @param table 表名称
     * @param cv    要插入的数据
     * @return 插入数据的id
     */
    public long replace(String table, ContentValues cv) {

        // REPLACE deletes a row that conflicts on a unique key and then inserts the new one; like
        // insert, it returns the row id or -1.
        return getWritableDatabase().replace(table, null, cv);
    }

    /**
     * 使用指定内容更新表数据
     *
     * @param table
     * @param cv 要插入的数据
     * @param where
     * @param whereArgs
     * @return 影响数据条数
     */
    public int update(String table, ContentValues cv, String where, String[] whereArgs) {
        return getWritableDatabase().update(table, cv, where, whereArgs);

    }

    /**
     * 删除表数据
     *
     * @param table
     * @param where
     * @param whereArgs
     * @return
     */
    public int delete(String table, String where, String whereArgs[]) {

        // A null where clause deletes every row of the table.
        return getWritableDatabase().delete(table, where, whereArgs);
    }

    /**
     * 在事务中批量插入
     *
     * @param table
     * @param cvs
     * @return
     */
    public int bulkInsert(String table, ContentValues[] cvs) {

        return bulkTransaction(table, cvs, BULK_TYPE_INSERT, null, null);
    }

    /**
     * 在事务中批量替换插入
     *
     * @param table
     * @param cvs
     * @return
     */
    public int bulkReplace(String table, ContentValues[] cvs) {

        return bulkTransaction(table, cvs, BULK_TYPE_REPLACE, null, null);
    }


    /**
     * 在事务中批量更新
     */
    public int bulkUpdate(String table, ContentValues[] cv, String where, String[] whereArgs) {

        // The same where clause and arguments apply to every ContentValues. All elements therefore
        // update the same rows, and for overlapping columns the last element's values win.
        return bulkTransaction(table, cv, BULK_TYPE_UPDATE, where, whereArgs);
    }

    /**
     * 批量插入,替换,更新事务
     *
     * @param table
     * @param cvs
     * @param execType 操作类型 1：insert，2：replace，3：update
     * @return 处理的行数，cvs为空时返回-1
     */
    private int bulkTransaction(String table, ContentValues[] cvs, int execType, String where, String[] whereArgs) {
        // Stays -1 when cvs is null or empty, and no transaction is opened in that case.
        int result = -1;
        if (cvs != null && cvs.length > 0) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                // Per-row exceptions are caught and logged so one bad row does not abort the
                // transaction; the remaining rows still run and are committed.
                for (int j = 0; j < cvs.length; j++) {
                    try {
                        if (execType == BULK_TYPE_INSERT) {
                            db.insert(table, null, cvs[j]);
                        } else if (execType == BULK_TYPE_REPLACE) {
                            db.replace(table, null, cvs[j]);
                        } else if (execType == BULK_TYPE_UPDATE) {
                            db.update(table, cvs[j], where, whereArgs);
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "executeDML[" + j + "]  warn :" + e.getMessage());
                    }
                }
                // Counts rows attempted, not rows written: insert and replace report failure by
                // returning -1, which is ignored here, so five rows with two failures still return
                // 5.
                result = cvs.length;
                // 设置事务成功标志
                db.setTransactionSuccessful();
            } catch (Exception e1) {
                // endTransaction commits only if setTransactionSuccessful was reached; otherwise
                // every row in the batch rolls back.
                Log.e(TAG, "bulkTransaction is error :" + e1.getMessage());
            } finally {
                // 结束事务
                db.endTransaction();
            }
        }

        return result;
    }
    /**
     * 执行非查询SQL语句
     *
     * @param sql 执行参数化SQL时（包含？，：格式），name不能为空，值顺序与替换定义顺序匹配
     * @param name
     * @return 是否执行成功
     */
    public boolean executeSQL(String sql, Object... name) {

        boolean success = false;
        SQLiteDatabase db = getWritableDatabase();

        try {
            // Arguments bind to "?" placeholders by position; a missing varargs list arrives as an
            // empty array, which suits SQL without placeholders.
            db.execSQL(sql, name);
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "executeSQL is error :" + e.getMessage());
            success = false;
        }

        return success;
    }
    /**
     * 在事务中执行一系列的非查询语句
     *
     * @param sqls  事务中的sql
     * @param args	sql语句参数
     * @return 是否执行成功。失败表示所有SQL都没有被执行
     */
    public boolean executeTransaction(String[] sqls, Object... args) {
        // A null array runs nothing and still reports true.
        if (sqls != null) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {

                for (String sql : sqls) {
                    // The same argument array is bound to every statement, so all statements in
                    // one call must take the same parameter list.
                    db.execSQL(sql, args);
                }
                db.setTransactionSuccessful();
            } catch (Exception e1) {
                // The finally block still ends the transaction before this return, and since it
                // was never marked successful, every statement in it rolls back.
                return false;
            } finally {
                db.endTransaction();
            }
        }

        return true;
    }

    /**
     * 通过SQL语句获取数据库单个数据实体。
     *
     * @param sql       查询语句
     * @param entityclass    数据实体类型
     * @param selectionArgs 查询条件参数
     * @return 数据实体
     */
    public <T> T query(String sql, Class<T> entityclass,
                       String... selectionArgs) {
        // An empty varargs array is turned into null, which rawQuery accepts as meaning no
        // arguments.
        Cursor c = getReadableDatabase().rawQuery(sql,
                (selectionArgs == null || selectionArgs.length <= 0) ? null
                        : selectionArgs);
        // Only the first row is mapped, and the cursor is closed afterwards.
        return cursorToEntity(c, entityclass);
    }

    /**
     * 通过SQL语句获取数据库列表（原生SQL）
     *
     * @param sql
     * @param entityclass 数据实体类型
     * @param selectionArgs sql参数值
     * @return 数据库列表
     */
    public <T> List<T> queryList(String sql, Class<T> entityclass,
                                 String... selectionArgs) {
        Cursor c = getReadableDatabase().rawQuery(sql,
                (selectionArgs == null || selectionArgs.length <= 0) ? null
                        : selectionArgs);
        return cursorToEntityList(c, entityclass);
    }

    /**
     * 查询数据库，获取第一条记录
     *
     * @param entityclass 数据实体类型
     * @param distinct    默认false
     * @param table       表名称
     * @param columns     查询的列，如 column1, column2, sum(column3), function(column)
     * @param selection   查询条件, 例如 column1 = ? 等
     * @param selectionArgs 查询条件对应的值, 例如 ["aaa"]
     * @param groupBy     分组从句
     * @param having      having从句
     * @param orderBy     排序从句
     * @param limit       限制条数
     * @return 第一条记录对应的T，无结果时返回null
     */
    public <T> T query(Class<T> entityclass, boolean distinct, String table,
                       String[] columns, String selection, String[] selectionArgs,
                       String groupBy, String having, String orderBy, String limit) {

        Cursor c = getReadableDatabase().query(distinct, table, columns,
                selection, selectionArgs, groupBy, having, orderBy, limit);
        // Without a LIMIT the query may match many rows, but only the first becomes an entity.
        return cursorToEntity(c, entityclass);
    }

    /**
     * 查询数据库，获取所有记录
     * @param entityclass 数据实体类型
     * @param distinct  默认false
     * @param table     表名称
     * @param columns   查询的列，如 column1, column2, sum(column3), function(column)
     * @param selection 查询条件, 例如 column1 = ? 等
     * @param selectionArgs 查询条件对应的值, 例如 ["aaa"]
     * @param groupBy   分组从句
     * @param having    having从句
     * @param orderBy  排序从句
     * @param limit     限制条数
     * @return T的列表，无结果时返回空列表
     */
    public <T> List<T> queryList(Class<T> entityclass, boolean distinct,
                                 String table, String[] columns, String selection,
                                 String[] selectionArgs, String groupBy, String having,
                                 String orderBy, String limit) {
        Cursor c = getReadableDatabase().query(distinct, table, columns,
                selection, selectionArgs, groupBy, having, orderBy, limit);
        return cursorToEntityList(c, entityclass);
    }

    /**
     * 查询列表,多个列,以List<Map>形式返回，适用于不能使用List<实体类>需要列表的情况。
     * @param sql
     * @param selectionArgs sql参数值
     * @return
     */
    public List<Map<String, Object>> queryToMaps(String sql,
                                                 String... selectionArgs) {
        Cursor c = getReadableDatabase().rawQuery(sql,
                (selectionArgs == null || selectionArgs.length <= 0) ? null
                        : selectionArgs);
        // Every value comes back as a String, whatever its column type.
        return cursorToMaps(c);
    }

    /**
     * 查询单个值。
     *
     * @param sql 自定义sql
     * @param selectionArgs sql参数值
     * @return 第一行第一列的值，无结果时返回null
     */
    public String queryOneValue(String sql,
                                String... selectionArgs) {
        Cursor c = getReadableDatabase().rawQuery(sql,
                (selectionArgs == null || selectionArgs.length <= 0) ? null
                        : selectionArgs);
        String value = null;
        // Returns null both when there are no rows and when the first column of the first row is
        // SQL NULL; column 0 is read as text.
        if (c.moveToFirst()) {
            value = c.getString(0);
        }
        c.close();

        return value;
    }


    /**
     * 使用Cursor对象构造实体对象<br>
     *
     * @param cursor 记录集
     * @param entity 实体对象反射类型
     * @return 实体对象,记录不存在时返回NULL
     */
    public <T> T cursorToEntity(Cursor cursor, Class<T> entity) {
        // A mapping exception is swallowed (logged only in debug mode), so null means either that
        // no row exists or that building the entity failed.
        T ret = null;
        try {
            if (cursor != null) {

                if (cursor.moveToNext()) {
                    ret = fromCursor(cursor, entity);
                }
            }

        } catch (Exception e) {
            if (DEBUG)
                Log.w(TAG, "cursorToEntity error:" + e.getMessage());

        } finally {
            cursor.close();
        }
        return ret;
    }

    /**
     * 将记录集转换为实体列表
     *
     * @param cursor
     */
    public <T> List<T> cursorToEntityList(Cursor cursor, Class<T> clazz) {
        // The first failed row ends the loop, returning the rows mapped so far: ten rows failing
        // at the fourth give three. A class without a no-arg constructor fails on the first row
        // and gives an empty list.
        List<T> ret = new ArrayList<T>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                T t = null;
                try {
                    t = fromCursor(cursor, clazz);
                } catch (Exception e) {
                    Log.w(TAG, "cursorToEntityList error:" + e.getMessage());
                    break;
                }

                if (t != null) {
                    ret.add(t);
                }
            }
            // Be nice to the system and close cursors when you're done
            // with 'em.
            cursor.close();
        }
        return ret;
    }

    /**
     * 将记录集转换为Map列表
     *
     * @param cursor
     */
    public List<Map<String, Object>> cursorToMaps(Cursor cursor) {
        List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();

        // Each row gets its own map keyed by column name. Duplicate column names, as in some
        // joins, share one index and so leave a single entry.
        if (cursor.moveToFirst()) {
            do {
                Map<String, Object> attrs = new HashMap<String, Object>();
                String[] keys = cursor.getColumnNames();
                for (String key : keys) {
                    int col = cursor.getColumnIndex(key);
                    attrs.put(key, cursor.getString(col));
                }
                ret.add(attrs);
            } while (cursor.moveToNext());
        }

        // Be nice to the system and close cursors when you're done with 'em.
        cursor.close();
        return ret;
    }
    /**
     * 基于Cursor和Class绑定，创建类的一个实例
     *
     * @param cursor
     *            数据指针
     * @param clazz
     *            查询语句构造实例类型
     * @return
     * @throws Exception
     */
    private <T> T fromCursor(Cursor cursor, Class<T> clazz) throws Exception {
        // 初始化泛类型对象
        Constructor<T> constructor = clazz.getDeclaredConstructor();
        // Makes a private no-arg constructor usable; a class without any no-arg constructor throws
        // NoSuchMethodException before any field is read.
        constructor.setAccessible(true);
        T bean = constructor.newInstance();

        // Includes static fields and fields from every superclass, but fillField ignores any field
        // without DbFieldInfo.
        List<Field> fieldList = getAllFields(clazz);

        for (Field field : fieldList) {
            if (!Modifier.isPublic(field.getModifiers())) {
                field.setAccessible(true);
            }

            try {
                // A failing field is printed and skipped, leaving it at its initial value while
                // the other fields are still filled from the row.
                fillField(bean, field, cursor);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * 填充普通属性，属性类型带有DbClassInfo注解时递归构造关联实体
     * @param bean     实体类实例
     * @param field
     * @param c        数据指针
     * @throws Exception, IllegalAccessException
     */
    private void fillField(Object bean, Field field, Cursor c)
            throws Exception, IllegalAccessException {
        // The field must carry DbFieldInfo to be touched at all, even when its type is a
        // DbClassInfo entity.
        Class<?> attrType = field.getType();

        DbFieldInfo dbField = field.getAnnotation(DbFieldInfo.class);
        if (dbField != null) {

            // The name is lowercased and trimmed before lookup, and aliases below get the same
            // treatment.
            String attrColumn = dbField.columnName().toLowerCase().trim();
            String[] attrAliasArr = dbField.aliasNames();
            String defValue = dbField.defaultValue();
            int colLength = dbField.columnLength();

            if (SqliteHelper.isBasicType(attrType)) {

                Class<?> wrapClass = SqliteHelper.getWrapClass(attrType);
                //将属性绑定列名，如列名不匹配，则绑定到已有列的别名
                int columnIndex = c.getColumnIndex(attrColumn);
                // Aliases are tried in declared order and the first one found wins; attrColumn is
                // reassigned only so the log messages name the matched column.
                if (columnIndex == -1 && attrAliasArr != null && attrAliasArr.length > 0) {

                    for (String alias : attrAliasArr) {
                        columnIndex = c.getColumnIndex(alias.toLowerCase().trim());
                        if (columnIndex != -1) {
                            attrColumn = alias;
                            break;
                        }
                    }
                }

                if (columnIndex != -1) {

                    String value = c.getString(columnIndex);
                    // SQL NULL is replaced by the default only when the default is non-empty;
                    // otherwise the field keeps its initial value.
                    if (value == null && !TextUtils.isEmpty(defValue)) {
                        value = defValue;
                    }

                    if (value != null) {
                        //length limit
                        if (colLength > 0 && value.length() > colLength) {
                            value = value.substring(0, colLength);
                        }

                        Object attrValue = null;
                        try {
                            // Converts the text with the wrapper's String constructor.
                            // Integer("3.5") throws, and Boolean gives true only for "true" in any
                            // case, so "1" becomes false.
                            Constructor<?> constructor = wrapClass
                                    .getConstructor(String.class);
                            attrValue = constructor.newInstance(value);

                            if (DEBUG) {
                                Log.d(TAG,
                                        "columName=" + attrColumn + " ;field="
                                                + field.getName() + "["
                                                + field.getType() + "] ;value="
                                                + value + " ;attrValue="
                                                + attrValue);
                            }

                            // Reflection unboxes the wrapper when the field is a primitive.
                            field.set(bean, attrValue);

                        } catch (Exception e) {
                            Log.e(TAG,
                                    "catch value fail: columName=" + attrColumn + " ;field="
                                            + field.getName() + "["
                                            + field.getType() + "] ;value="
                                            + value
                            );
                            // Rethrown so fromCursor's per-field catch prints it and moves on to
                            // the next field.
                            throw new Exception(e);
                        }

                    }
                }

            } else {

                // A nested entity is built from the same cursor row, so its own annotated columns
                // must appear in this result set. The tableName in DbClassInfo is not consulted
                // here.
                DbClassInfo dbClass = attrType.getAnnotation(DbClassInfo.class);
                if (dbClass != null) {
                    Object attrBean = fromCursor(c, attrType);
                    field.set(bean, attrBean);

                }
            }
        }
    }

    /**
     * 获取类声明的所有字段列表定义。（递归遍历父类）
     * @param clazz
     * @return
     */
    private static List<Field> getAllFields(Class<?> clazz) {

        List<Field> fieldList = new ArrayList<Field>();
        // getDeclaredFields includes private and static fields but not inherited ones; those are
        // added by fillSuperFields.
        Collections.addAll(fieldList, clazz.getDeclaredFields());

        //获取父类的属性
        fillSuperFields(fieldList, clazz);

        return fieldList;
    }

    private static void fillSuperFields(List<Field> list, Class<?> clazz) {

        // Appends fields nearest superclass first, so a class's own fields come before its
        // parent's in the list.
        Class<?> superClass = clazz.getSuperclass();
        if (superClass != null) {
            Field[] fields = superClass.getDeclaredFields();
            // Every ancestor is climbed, also past one that declares no fields. Object has no
            // superclass, which ends the recursion.
            Collections.addAll(list, fields);
            fillSuperFields(list, superClass);

        }

    }

    /**数据库批量插入类型值*/
    public static final int BULK_TYPE_INSERT = 1;
    /**数据库批量替换类型值*/
    public static final int BULK_TYPE_REPLACE = 2;
    /**数据库批量更新类型值*/
    public static final int BULK_TYPE_UPDATE = 3;
}
