/*
 * Room entity for the user table, with one row per user id. Each field maps to the column named in
 * its annotation. The certfication, citycode and cityname columns are the ones MIGRATION_2_3 adds,
 * so changing them changes the schema that AppDatabase_Impl validates on open.
 */
package com.elritix.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "user")
public class User {
    @PrimaryKey
    @ColumnInfo(name = "user_id")
    @NonNull
    public String sysAppUserId;//唯一用户id
    @ColumnInfo(name = "user_account")
    public String userAccount;
    @ColumnInfo(name = "token")
    public String token;//token
    @ColumnInfo(name = "username")
    public String userName;//用户名称
    @ColumnInfo(name = "headimg")
    public String userPortrait;//用户头像
    /**
     * Stored as INTEGER NOT NULL, so a field left unset is written as 0.
     */
    @ColumnInfo(name = "birthday")
    public long userBirthday;//用户的生日，时间戳
    @ColumnInfo(name = "sex")
    public int userGender;//用户的性别
    @ColumnInfo(name = "createtime")
    public long createTime;//创建时间
    @ColumnInfo(name = "certfication")
    public int authenticationStatus;//认证状态
    @ColumnInfo(name = "citycode")
    public String cityCode;//用户选择的城市Code
    @ColumnInfo(name = "cityname")
    public String city;//用户选择的城市Name

}
