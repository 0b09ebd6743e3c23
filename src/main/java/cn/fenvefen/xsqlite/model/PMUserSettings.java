/*
 * Binds a model to the user settings table, taking its name, id and key column from TUserSettings
 * constants, and unlike the other models here it sets no teamId.
 */
package cn.fenvefen.xsqlite.model;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TUserSettings;

public class PMUserSettings extends BaseModel{

    public PMUserSettings() {

        setDb(GroupDB.getInstance());
        setTableName(TUserSettings.Table_Name);
        //创建表结构
        baseTable=new TUserSettings()
                .init(TUserSettings.Table_Name, TUserSettings.Table_ID, TUserSettings.Field_Id, 0, 0,
                        0, 0);
    }
}
