/*
 * Binds a model to the user table on the shared GroupDB instance; the no-argument constructor uses
 * team id 0.
 */
package cn.fenvefen.xsqlite.model;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TUser;

public class MUser extends BaseModel{

    public MUser() {
        this(0L);
    }

    public MUser(long teamId) {
        this.teamId = teamId;

        setDb(GroupDB.getInstance());
        setTableName("user");
        //创建表结构
        baseTable=new TUser()
                .init("user", 101, "user_id", 0, 0,
                        0, 0);
    }
}
