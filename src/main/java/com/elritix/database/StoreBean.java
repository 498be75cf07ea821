package com.elritix.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "store", indices = {@Index(value = "mer_id", unique = true)})
public class StoreBean {
    @NonNull
    @ColumnInfo(name = "mer_id")
    public String merId;//商家id
    @ColumnInfo(name = "store_img")
    public String merImg;//商家图片
    @ColumnInfo(name = "store_name")
    public String merName;//商家名称
    @ColumnInfo(name = "store_address")
    public String addressInfo;//商家地址详情
    @Ignore
    public double accountMoney;//商家余额
    @ColumnInfo(name = "shop_id")
    public String shopId; //商家商铺id

    // On insert, an id of 0 is bound through nullif(?, 0), so SQLite assigns a new id; a nonzero
    // id is written as given.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;
}
