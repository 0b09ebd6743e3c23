package cn.fenvefen.xsqlite;

import java.util.ArrayList;
import java.util.Map;

/**
 * Callback interface for delivering results (row lists, object lists, a success flag or one row
 * map), each tagged with the caller's targetId.
 */
public interface DbAsynRecv {
	public void receSelectResult(ArrayList<Map<String, String>> resultList, int targetId);// 通知查询结果

	public void receObjectResult(ArrayList<ArrayList> resultList, int targetId);// 通知查询结果

	public void receOperateResult(boolean success, int targetId);// 操作是否成功

	public void receFindResult(Map<String, String> resultMap, int targetId);// 查找结果
}
