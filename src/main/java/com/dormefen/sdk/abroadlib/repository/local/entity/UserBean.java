/*
 * Maps one row of the login_res table onto public fields, with each DbFieldInfo annotation naming
 * the field's column for DBModel to read by reflection; toString prints every field.
 */
package com.dormefen.sdk.abroadlib.repository.local.entity;

import com.dormefen.sdk.abroadlib.repository.local.core.DbClassInfo;
import com.dormefen.sdk.abroadlib.repository.local.core.DbFieldInfo;

import java.io.Serializable;
import java.util.List;

@DbClassInfo(tableName = "login_res")
public class UserBean implements Serializable {
    /**
     * Integer rather than int, so an unset id stays null and DBModel.object2ContentValues leaves
     * _id out of the values.
     */
    @DbFieldInfo(columnName = "_id")
    public Integer id;
    @DbFieldInfo(columnName = "soft_device_id")
    public String soft_device_id;
    @DbFieldInfo(columnName = "member_id")
    public String member_id;
    @DbFieldInfo(columnName = "sdk_token")
    public String sdk_token;
    @DbFieldInfo(columnName = "app_token")
    public String app_token;
    /**
     * A List, so it reaches ContentValues only if SqliteHelper.isBasicType accepts the List type.
     */
    @DbFieldInfo(columnName = "bind_info")
    public List<String> bind_info;
    @DbFieldInfo(columnName = "pkg_name")
    public String pkg_name;

    @Override
    public String toString() {
        return "UserBean{" +
                "id=" + id +
                ", soft_device_id='" + soft_device_id + '\'' +
                ", member_id='" + member_id + '\'' +
                ", sdk_token='" + sdk_token + '\'' +
                ", app_token='" + app_token + '\'' +
                ", bind_info=" + bind_info +
                ", pkg_name='" + pkg_name + '\'' +
                '}';
    }
}
