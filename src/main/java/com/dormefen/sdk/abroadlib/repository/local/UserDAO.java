/*
 * Reads and writes UserBean rows through OrmSqliteHelper, using one eagerly created instance. Each
 * method builds a DBModel, sets a selection or where clause with bound arguments, and hands the
 * model to the helper. Package name is the usual lookup key, and member_id is used for lookups by
 * uid.
 */
package com.dormefen.sdk.abroadlib.repository.local;

import com.dormefen.sdk.abroadlib.repository.local.entity.UserBean;
import com.dormefen.sdk.abroadlib.repository.local.orm.DBModel;
import com.dormefen.sdk.abroadlib.repository.local.orm.OrmSqliteHelper;

import java.util.ArrayList;
import java.util.List;

public class UserDAO {

    private static UserDAO sInstance = new UserDAO();

    public static UserDAO getInstance() {
        return sInstance;
    }

    private UserDAO() {

    }

    /**
     * True when a query for the package name returns a bean, false when the helper returns null.
     */
    public boolean isExist(String pkgName) {
        DBModel model = new DBModel(UserBean.class);
        model.selection = "pkg_name = ?";
        model.selectionArgs = new String[]{pkgName};
        return OrmSqliteHelper.getInstance().query(model, UserBean.class) != null;
    }

    /**
     * Updates every row whose pkg_name equals the bean's package name; no result is returned.
     */
    public void update(UserBean userBean) {
        DBModel model = new DBModel(userBean);
        model.whereClause = "pkg_name = ?";
        model.whereArgs = new String[]{userBean.pkg_name};
        OrmSqliteHelper.getInstance().update(model);
    }

    /**
     * Treats a return of -1 from the helper as failure and any other value as success.
     */
    public boolean insert(UserBean userBean) {
        DBModel model = new DBModel(userBean);
        return OrmSqliteHelper.getInstance().insert(model) != -1;
    }

    public void insertList(List<UserBean> list) {
        final List<DBModel> models = new ArrayList<>();
        for (UserBean bean : list) {
            models.add(new DBModel(bean));
        }
        OrmSqliteHelper.getInstance().bulkInsert(models);
    }

    /**
     * Returns distinct rows ordered by _id descending, so the highest _id comes first.
     */
    public List<UserBean> queryAll() {
        DBModel model = new DBModel(UserBean.class);
        model.distinct = true;
        model.orderBy = "_id desc";
        return OrmSqliteHelper.getInstance().queryList(model, UserBean.class);
    }

    public UserBean query(String pkgName) {
        DBModel model = new DBModel(UserBean.class);
        model.selection = "pkg_name = ?";
        model.selectionArgs = new String[]{pkgName};
        return OrmSqliteHelper.getInstance().query(model, UserBean.class);
    }

    public UserBean queryByUid(String uid) {
        DBModel model = new DBModel(UserBean.class);
        model.selection = "member_id = ?";
        model.selectionArgs = new String[]{uid};
        return OrmSqliteHelper.getInstance().query(model, UserBean.class);
    }

    /**
     * True only when the helper reports more than zero deleted rows.
     */
    public boolean delete(String pkgName) {
        DBModel model = new DBModel(UserBean.class);
        model.whereClause = "pkg_name = ?";
        model.whereArgs = new String[]{pkgName};
        return OrmSqliteHelper.getInstance().delete(model) > 0;
    }

}
