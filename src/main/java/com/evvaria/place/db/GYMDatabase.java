/*
 * Subclass of BaseDBManager that adds nothing of its own and passes the context, database name,
 * package and resource id straight to its constructor.
 */
package com.evvaria.place.db;

import android.content.Context;

public class GYMDatabase extends BaseDBManager {


    /*
     * 构造方法
     */
    public GYMDatabase(Context context, String dbname, String apppackage,
            int dbResources) {
        super(context, dbname, apppackage, dbResources);
    }

}
