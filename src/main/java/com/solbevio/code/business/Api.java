/*
 * Declares every server operation the client can ask for, plus the HTTP verb names and relative
 * endpoint paths those requests use. Each method returns void, so outcomes are not handed back to
 * the caller. In ApiImpl they arrive later through a listener after a background request finishes.
 * The constants are shared by implementations, which combine a path with ids or query strings and
 * pick a verb per operation.
 */
package com.solbevio.code.business;

import com.solbevio.mode.RemindeWeightTimeInfo;
import com.solbevio.mode.RoleDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation decides how results reach the caller. ApiImpl reports each outcome exactly
 * once, to whichever listener is set when the reply arrives.
 */
public interface Api {

	/**
	 * ApiImpl uses this as the code of a made-up failure result when the engine returns no
	 * response. Listeners therefore see 404 both for a real server 404 and for a missing reply.
	 */
	int ERROR = 404;
	/**
	 * Passed to the engine as the verb. ApiImpl sends DELETE through its body-less helper and PUT
	 * through its map-carrying helper.
	 */
	String METHOD_DELETE = "DELETE";
	String METHOD_PUT = "PUT";
	String METHOD_GET = "GET";
	String METHOD_POST = "POST";

	/**
	 * The four paths that end in "/" get an id, name or company number appended directly. The
	 * others get "/" added by ApiImpl where a suffix is needed, as with "/role" plus "/" plus the
	 * role id.
	 */
	String ACTION_THIRD = "/third/";
	String ACTION_ROLE = "/role";
	String ACTION_ROLES = "/roles";
	String ACTION_REGIST = "/account/regist";
	String ACTION_LOGIN = "/account/login";
	String ACTION_VERICODE = "/vericode";
	/**
	 * Used only with a query string, "/mdata/stats?…". The plain "/mdata" path below serves
	 * upload, download and sync by verb and by an action field.
	 */
	String ACTION_ROLE_DATA_STATS = "/mdata/stats";
	String ACTION_PWD_UPDATE = "/account/pwd/update";
	String ACTION_PWD_RESET = "/pwdreset";
	String ACTION_ROLEDATA = "/mdata";
	String ACTION_PRODUCT = "/product/";
	String ACTION_UNIT = "/config/unit";
	String ACTION_FEEDBACK = "/feedback";
	String ACTION_DBCATEGORIES = "/public/bdcategories";
	/**
	 * ApiImpl appends "?height=" and the raw number to this path.
	 */
	String ACTION_WEIGHT_DISTRIBUTION = "/bigdata/byheight";
	String ACTION_BROADCAST_LIST = "/broadcastlist/";
	String ACTION_LATEESTAPP = "/latestapp/";
	String ACTION_CONFIG_REMINDER = "/config/reminder";
	
	
	
	
	/***************************************常规操作**************************************************/

	
	
	// 修改用户称重提醒设置
	void updateRemind(ArrayList<RemindeWeightTimeInfo> reminders);

	// 修改用户默认显示单位
	void updateUnit(int length, int weight);

	// 获取产品介绍图
	void getProductInfo(int product_id, String qr_content);

	// 获取用户信息
	void getProfile(long role_id, String period, String start, String end, int current);

	// 检查app更新情况
	void softUpdateCheck(String platform, String version, String region, String sdk);

	// 身高分布
	void getHeightDistribution(long height);

	
	
	/****************************************************************************** 帐号操作**************************************************/

	// 帐号登陆
	void login(String uid, String qq, String sina_blog, String access_token, String pwd, String wdata);

	// 获取短信验证码
	void getVericode(String u, int flag);

	// 帐号注册
	void regist(String u, String p, String verisecret);

	// 帐号绑定
	void accountBound(String name, String vericode, String pwd, String uid, String accessToken);

	// 解除帐号绑定
	void accountUnbound(String name);

	// 重置密码
	void passwordReset(String u, String p, String verisecret);

	// 修改密码
	void passwordChange(String oldpwd, String newpwd);


	
	/******************************************************************************
	 * 人物操作
	 **************************************************/

	// 修改人物头像
	void updateIcon(int roleId, String iconPath);

	// 新建人物信息
	void createRole(String nickname, String sex, String birthday, int height);

	// 删除人物
	void deleteRole(int roleId);

	// 修改人物信息
	void updateRole(String key, String value, int roleId);

	// 获取人物信息活用户所有人物
	void getRoles();


	
	/******************************************************************************
	 * 体重数据操作
	 **************************************************/

	// 下载体重数据
	void downloadRoleData(List<Long> ids);

	// 删除体重数据
	void deleteRoleData(long[] mids);

	// 上传体重数据
	void updateRoleData(ArrayList<RoleDataInfo> roleDatas);

	// 获取体重数据
	void getRoleData(int role_id, int cnt, long start, long end);
	
	// 同步体重数据
	void syncRoleData(long role_id, long start, long end, long lastsync);

	// 获取微博tab类目
	void getBdcategories();

	// 获取微博列表
	void getBroadcastlist(long offset, ArrayList<String> categories, int companyId, String sex, int cnt);

	// 反馈
	void feedback(String contact, String content);

}
