/*
 * Local data source that keeps key-value settings through TaskLocalManager and saved user records
 * through UserDAO, using the context given at construction. initTask prepares the database and the
 * SD card file only when BaseApplication.isNeedGoogleAd is set.
 */
package com.dormefen.sdk.abroadlib.repository.local;

import android.content.Context;

import com.dormefen.sdk.abroadlib.base.BaseApplication;
import com.dormefen.sdk.abroadlib.repository.TaskDatasource;
import com.dormefen.sdk.abroadlib.repository.TaskRepository;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuBaseResponse;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuPayOrderResponse;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuPayTypeResponse;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuUserResponse;
import com.dormefen.sdk.abroadlib.repository.local.core.SqliteHelper;
import com.dormefen.sdk.abroadlib.repository.local.entity.UserBean;
import com.dormefen.sdk.abroadlib.util.CheckNotNull;
import com.dormefen.sdk.abroadlib.util.ResourceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskLocalRepository implements TaskDatasource {

    private Context mContext;

    private Map<String, Object> mLocalMaps;


    public TaskLocalRepository(Context context) {
        mContext = CheckNotNull.checkNotNull(context);
        mLocalMaps = new HashMap<>();
    }

    /**
     * Database setup runs before the SD card init. The raw resource named "dbscript" is looked up
     * by name at run time. SDCardPersistance.init can throw UnsupportedOperationException, which
     * propagates out of this method.
     */
    @Override
    public void initTask() {
        if (BaseApplication.isNeedGoogleAd) {
            int rawId = ResourceUtil.getRawId(mContext, "dbscript");
            SqliteHelper.setup(mContext, null, true, rawId, 1);
            SDCardPersistance.getInstance().init(mContext);
        }
    }

    @Override
    public void login(int loginType, Map<String, Object> map, TaskRepository.TaskCallback<XianyuUserResponse> callback) {

    }

    @Override
    public void bind(Map<String, Object> map, TaskRepository.TaskCallback<XianyuUserResponse> callback) {

    }

    @Override
    public void payType(Map<String, Object> map, TaskRepository.TaskCallback<XianyuPayTypeResponse> callback) {

    }

    @Override
    public void payOrder(Map<String, Object> map, TaskRepository.TaskCallback<XianyuPayOrderResponse> callback) {

    }

    @Override
    public void payCallback(Map<String, Object> map, String type, TaskRepository.TaskCallback<XianyuBaseResponse> callback) {

    }


    /**
     * Delegates with the context stored at construction. The special keys TaskLocalManager handles
     * are persisted, and all other keys live only in its memory map.
     */
    @Override
    public void put(String key, String value) {
        TaskLocalManager.getInstance().put(mContext, key, value);
    }

    @Override
    public String get(String key) {
        return TaskLocalManager.getInstance().get(mContext, key);
    }

    @Override
    public void taskResultSuccess(XianyuBaseResponse response) {

    }

    @Override
    public void taskResultFail() {

    }

    /**
     * Does not check for existing package names first, unlike saveUser.
     */
    public void saveUsers(List<UserBean> list) {
        UserDAO.getInstance().insertList(list);
    }

    /**
     * Upserts by pkg_name: a row with the same package name is updated, otherwise a new row is
     * inserted. The existence check and the write are separate calls.
     */
    public void saveUser(UserBean bean) {
        if (!UserDAO.getInstance().isExist(bean.pkg_name)) {
            UserDAO.getInstance().insert(bean);
        } else {
            UserDAO.getInstance().update(bean);
        }
    }

    /**
     * 根据包名查
     */
    public UserBean getUser(String pkgName) {
        return UserDAO.getInstance().query(pkgName);

    }

    /**
     * Looks up by the member_id column.
     */
    public UserBean getUserByID(String uid) {
        return UserDAO.getInstance().queryByUid(uid);
    }

    public List<UserBean> getHistoryUsers() {
        return UserDAO.getInstance().queryAll();
    }

    /**
     * Returns true only when at least one row with this package name was deleted.
     */
    public boolean logoutUser(String pkgName) {
        return UserDAO.getInstance().delete(pkgName);
    }
}
