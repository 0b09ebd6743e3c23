/*
 * Integer codes for the map provider and for the coordinate system, numbered 1 to 3, that a
 * position uses.
 */
package cn.fenvefen.xsqlite.cv;

public class CVPosition {

    public static final int MAP_TYPE_BAIDU = 1;
    public static final int MAP_TYPE_GOOGLE = 2;

    //坐标系类型
    public static final int COOR_TYPE_WGS84 = 1;//原始数据
    public static final int COOR_TYPE_GCJ02 = 2;//火星坐标系
    public static final int COOR_TYPE_BD09 = 3;//百度坐标系
}
