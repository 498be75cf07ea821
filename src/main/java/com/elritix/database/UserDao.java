/*
 * User table queries on top of BaseDao's inserts. They read one row or its certfication value, and
 * update single columns of one row selected by user_id.
 */
package com.elritix.database;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface UserDao extends BaseDao<User> {

    @Query("SELECT * FROM user WHERE user_id = :userid")
    User getUserById(String userid);

    /**
     * With no matching row Room returns 0, so a missing user cannot be told apart from a stored 0.
     */
    @Query("SELECT certfication FROM user WHERE user_id = :userid")
    int getAuthenticationStatus(String userid);

    /**
     * Each update returns the number of rows changed. It is 0 when no row has that user_id, so an
     * update that runs before insertUser changes nothing.
     */
    @Query("UPDATE user SET certfication = :authenticationStatus WHERE user_id = :userId")
    int updateAuthenticationStatus(String userId, int authenticationStatus);

    @Query("UPDATE user SET token = :token WHERE user_id = :userId")
    int updateToken(String userId, String token);

    @Query("UPDATE user SET headimg = :headimg WHERE user_id = :userId")
    int updateHeadimg(String userId, String headimg);

    @Query("UPDATE user SET username = :username WHERE user_id = :userId")
    int updateUsername(String userId, String username);

    @Query("UPDATE user SET sex = :sex WHERE user_id = :userId")
    int updateSex(String userId, int sex);

    @Query("UPDATE user SET birthday = :birthday WHERE user_id = :userId")
    int updateBirthday(String userId, long birthday);

    //更新城市
    @Query("UPDATE user SET citycode = :citycode,cityname = :cityname WHERE user_id = :userId")
    int updateCityInfo(String userId, String citycode, String cityname);
}
