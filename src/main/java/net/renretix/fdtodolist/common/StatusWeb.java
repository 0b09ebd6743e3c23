/*
 * Translates server status codes into Chinese messages shown to the user. Keys are the codes as
 * strings, so callers must look up the text form of a code, and an unknown code yields null from
 * get. The table is filled once, when the class initializes, by an instance initializer in an
 * anonymous HashMap subclass.
 */
package net.renretix.fdtodolist.common;

import java.util.HashMap;
import java.util.Map;

public class StatusWeb
{
	/**
	 * Codes are grouped by range: one and two digits for general states, 10xxx accounts, 11xxx
	 * teams, 12xxx payment, 13xxx messages, 20xxx projects, 30xxx timeline, 40xxx tags, 50xxx
	 * places.
	 */
	public static final Map<String, String> messages = new HashMap<String, String>()
	{
		{
			// general status
			put( "0", "成功" );
			put( "1", "操作失败" );
			put( "3", "请求数据格式不对" );
			put( "5", "登录过期" );
			put( "11", "服务器正在维护" );
			put( "13", "服务器正忙，请稍候再试" );

			// error-code for UserCtrl
			put( "10000", "你没有同意服务条款和隐私条款" );
			put( "10010", "请输入用户名" );
			put( "10011", "用户名格式不正确" );
			put( "10012", "用户名已存在" );
			put( "10020", "请输入邮箱" );
			put( "10021", "邮箱格式不正确" );
			put( "10022", "邮箱已注册" );
			put( "10023", "邮箱未激活" );
			put( "10024", "该邮箱没有注册" );
			put( "10025", "该账号已绑定邮箱" );
			put( "10030", "请输入密码" );
			put( "10031", "请输入6～18位密码" );
			put( "10032", "密码不正确" );
			put( "10033", "请输入原密码" );
			put( "10034", "原密码不正确" );
			put( "10039", "用户名或密码错误" );
			put( "10040", "请输入新密码" );
			put( "10050", "请重复输入新密码" );
			put( "10051", "两次密码不一致" );
			put( "10060", "此链接已过期" );
			put( "10061", "此链接已失效" );
			put( "10070", "头像上传失败" );
			put( "10071", "头像修改失败" );
			put( "10071", "头像修改失败" );

			// error-code for team ctrol
			put( "11011", "请输入群组名称" );
			put( "11012", "请输入群组名称或群组号" );
			put( "11013", "搜索群组时至少输入2个字符" );
			put( "11021", "请输入群组编号" );
			put( "11022", "群组编号格式不正确" );
			put( "11023", "你所查找群组不存在" );
			put( "11024", "该群组已经被删除" );
			put( "11031", "群组大小格式不正确" );
			put( "11041", "你已经加入此群组" );
			put( "11042", "你没在此群组中" );
			put( "11043", "你不是管理员，没有此权限" );
			put( "11044", "该群组已过期" );
			put( "11045", "该群组已满" );
			put( "11050", "图标上传失败" );

			// error-code for payment
			put( "12001", "优惠码已过期" );
			put( "12002", "优惠码无效" );
			put( "12003", "优惠码已使用" );
			put( "12004", "请输入优惠码" );
			put( "12011", "你已经试用过群组了哟" );
			put( "12012", "价格已更新" );
			put( "12013", "续费时长格式不正确" );
			put( "12014", "新增人数格式不对" );
			put( "12021", "请选择支付方式" );
			
			// error-code for messages
			put( "13011", "消息已被删除" );

			// error-code for Project
			put( "20010", "请输入项目名" );
			put( "20011", "该项目已存在" );
			put( "20012", "该项目已存在于归档项目中" );
			// Across the 20xxx to 60xxx ranges, the suffix 030 marks an item that has already been
			// deleted.
			put( "20030", "该项目已被删除" );

			// error-code for timeline
			put( "30010", "日期格式不正确" );
			put( "30011", "时间格式不正确" );
			put( "30012", "时间区间不正确" );
			put( "30020", "请选择周几重复" );
			put( "30030", "该任务已经被删除" );
			put( "30040", "请输入任务名" );

			// tags
			put( "40010", "请输入标签名" );
			put( "40011", "该标签名已存在" );
			put( "40030", "该标签已被删除" );

			// named-places
			put( "50010", "请输入地点名称" );
			put( "50011", "该地点名称已存在" );
			put( "50020", "请定位地点" );
			put( "50030", "该地点已被删除" );

			// The 60030 entry follows the same deleted-item pattern and has no section heading.
			put("60030", "该便签已被删除");

		} // end of "initial block"
	};
}
