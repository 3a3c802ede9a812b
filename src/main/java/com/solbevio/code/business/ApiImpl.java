/*
 * Implements Api by turning each call into an endpoint path, and usually a parameter map, and
 * handing it to syncGet or syncPost. Those helpers refresh the shared HttpsEngine's headers, run
 * the request on an AsyncTask background thread, and report back on the main thread through the
 * single ApiImplListener. A reply with code 200 passes its data and the Type chosen by the calling
 * method to onSuccess. Any other reply, including a null one replaced by a made-up ERROR result,
 * goes to onFailure with a message from resolveCode, where code 2 also fires the onTokenOver hook.
 * updateIcon follows the same reply handling but uploads a file through the engine's form call.
 */
package com.solbevio.code.business;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.solbevio.code.engine.HttpsEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RemindeWeightTimeInfo;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.json.JsonAccountProfileInfo;
import com.solbevio.mode.json.JsonAppUpdateInfo;
import com.solbevio.mode.json.JsonCategoryInfo;
import com.solbevio.mode.json.JsonCommonInfo;
import com.solbevio.mode.json.JsonLoginInfo;
import com.solbevio.mode.json.JsonProductInfo;
import com.solbevio.mode.json.JsonPushInfo;
import com.solbevio.mode.json.JsonRoleDataDayInfo;
import com.solbevio.mode.json.JsonRoleDataIdInfo;
import com.solbevio.mode.json.JsonRoleDataInfo;
import com.solbevio.mode.json.JsonRoleDataWeekInfo;
import com.solbevio.mode.json.JsonRoleInfo;
import com.solbevio.mode.json.JsonRolesInfo;
import com.dalletec.btcontrol.code.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiImpl implements Api {

	private static final String TAG = "ApiImpl";
	/**
	 * One shared engine from getInstance. iniHead is called with the context before every request,
	 * so headers are rebuilt per call rather than once.
	 */
	private HttpsEngine httpsEngine;
	private Context context;
	/**
	 * Read only when a reply arrives, so a listener set after a call but before its reply still
	 * gets the result. With none set, both success and failure are silently dropped.
	 */
	private ApiImplListener listener;

	public void setApiImplListener(ApiImplListener listener) {
		this.listener = listener;
	}

	/**
	 * The context is kept for iniHead and for looking up message strings when a request fails.
	 */
	public ApiImpl(Context c) {

		this.context = c;
		httpsEngine = HttpsEngine.getInstance();
	}

	@Override
	public void login(String uid, String qq, String sina_blog, String access_token, String pwd, String wdata) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("uid", uid);
		paraMap.put("qq", qq);
		paraMap.put("sina_blog", sina_blog);
		paraMap.put("access_token", access_token);
		// Only the password is left out when null. uid, qq, sina_blog, access_token and wdata are
		// put into the map even when null, and it is the engine's postHandle that decides how
		// those are sent. The password is put exactly as received.
		if (pwd != null) {
			paraMap.put("password", pwd);
		}
		// The fixed company number 23 is also sent by getVericode, regist and passwordReset, and
		// is used in the paths of softUpdateCheck and getBroadcastlist.
		paraMap.put("company_id", 23);
		paraMap.put("wdata", wdata);
		syncPost(ACTION_LOGIN, paraMap, JsonLoginInfo.getType(), METHOD_POST);

	}

	@Override
	public void getVericode(String u, int flag) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("uid", u);
		paraMap.put("flag", flag);
		paraMap.put("company_id", 23);
		// A null Type means a 200 reply still reaches onSuccess, but with a null type, so the
		// listener must cope with untyped data.
		syncPost(ACTION_VERICODE, paraMap, null, METHOD_POST);
	}

	@Override
	public void regist(String u, String p, String verisecret) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("uid", u);
		if (verisecret != null) {
			paraMap.put("vericode", verisecret);
		}
		// Unlike login, the password is hashed with StandardUtil.md5 here before it is placed in
		// the map.
		paraMap.put("password", StandardUtil.md5(p));
		paraMap.put("company_id", 23);
		syncPost(ACTION_REGIST, paraMap, JsonLoginInfo.getType(), METHOD_POST);
	}

	@Override
	public void getRoleData(int role_id, int cnt, long start, long end) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		// Zero role_id, cnt or start counts as "not given" and is left out of the query, but end
		// is always sent. For example, (5, 0, 0, 1000) produces a query holding only role_id=5 and
		// end=1000, in HashMap order.
		if (role_id != 0) {
			paraMap.put("role_id", role_id);
		}
		if (cnt != 0) {
			paraMap.put("cnt", cnt);
		}
		if (start != 0) {
			paraMap.put("start", start);
		}
		paraMap.put("end", end);

		syncGet(ACTION_ROLEDATA + "?" + joinParams(paraMap), JsonAccountProfileInfo.getType(), METHOD_GET);

	}

	@Override
	public void updateRole(String key, String value, int roleId) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		// The caller's key becomes the parameter name, so updateRole("height", "170", 7) posts
		// {height=170} to "/role/7". A null key is stored as a HashMap null key.
		paraMap.put(key, value);
		syncPost(ACTION_ROLE + "/" + roleId, paraMap, JsonRoleInfo.getType(), METHOD_POST);
	}

	@Override
	public void updateIcon(final int roleId, String path) {
		// The same singleton as the httpsEngine field, fetched again locally and captured by the
		// task.
		final HttpsEngine postEngine = HttpsEngine.getInstance();
		postEngine.iniHead(context);
		final File file = new File(path);
		// The type comes from the path's extension: "/x/a.png" gives "png", which MimeTypeMap maps
		// to image/png. A path with no known extension leaves mimeType null, and it is still
		// passed to formHandle.
		final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(path));
		new AsyncTask<Void, Void, JsonCommonInfo>() {

			@Override
			protected JsonCommonInfo doInBackground(Void... params) {
				// Sends the file as a form part named "icon" to "/role/{roleId}", instead of going
				// through syncPost.
				return postEngine.formHandle(ACTION_ROLE + "/" + roleId, "icon", file, mimeType);
			}

			@Override
			protected void onPostExecute(JsonCommonInfo result) {
				if (result != null && result.getCode() == 200) {
					if (listener != null) {
						listener.onSuccess(result.getData(), JsonRoleInfo.getType());
					}
				} else {
					if (result == null) {
						result = new JsonCommonInfo();
						result.setCode(ERROR);
						result.setMsg(context.getString(R.string.err404));
					}
					if (listener != null) {
						listener.onFailure(resolveCode(result.getCode()), result.getCode());
					}
				}
			}
		}.execute();

	}

	@Override
	public void createRole(String nickname, String sex, String birthday, int height) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("nickname", nickname);
		// The height is sent as a string, so 170 becomes "170".
		paraMap.put("height", height + "");
		paraMap.put("birthday", birthday);
		paraMap.put("sex", sex);
		// Creation is a PUT to "/role" with no id, while updateRole edits a role with a POST to
		// "/role/{id}".
		syncPost(ACTION_ROLE, paraMap, JsonRoleInfo.getType(), METHOD_PUT);
	}

	@Override
	public void deleteRole(int roleId) {
		// Goes through syncGet because a DELETE here carries no body; the role id travels only in
		// the path.
		syncGet(ACTION_ROLE + "/" + roleId, JsonRoleInfo.getType(), METHOD_DELETE);
	}

	@Override
	public void getRoles() {
		syncGet(ACTION_ROLES, JsonRolesInfo.getType(), METHOD_GET);
	}

	@Override
	public void deleteRoleData(long[] mids) {
		StringBuilder sb = new StringBuilder();
		sb.append("/");
		// The ids are joined with "-" into one path segment, so {4, 9, 12} targets
		// "/mdata/weight/4-9-12". An empty array targets "/mdata/weight/".
		for (int i = 0; i < mids.length; i++) {
			sb.append(mids[i]);
			if (i != mids.length - 1) {
				sb.append("-");
			}
		}
		syncGet(ACTION_ROLEDATA + "/weight" + sb.toString(), null, METHOD_DELETE);
	}

	@Override
	public void updateRoleData(ArrayList<RoleDataInfo> roleDatas) {
		// A null list throws here, before any request is made.
		LogUtil.i(TAG, "+++上传服务器的数据:" + roleDatas.toString());
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("mdata", roleDatas);
		syncPost(ACTION_ROLEDATA, paraMap, JsonRoleInfo.getType(), METHOD_PUT);
	}

	@Override
	public void downloadRoleData(List<Long> mids) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		// Download and sync both POST to "/mdata" and are told apart only by this action field.
		paraMap.put("action", "download");
		paraMap.put("mids", mids);
		syncPost(ACTION_ROLEDATA, paraMap, JsonRoleDataInfo.getType(), METHOD_POST);
	}

	@Override
	public void getProfile(long role_id, String period, String start, String end, int offset) {

		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("offset", offset);
		paraMap.put("start", start);
		paraMap.put("end", end);
		paraMap.put("role_id", role_id);
		paraMap.put("period", period);

		Type resultType = null;
		// The period picks the reply type: "day" gives JsonRoleDataDayInfo and "week" gives
		// JsonRoleDataWeekInfo. Any other value leaves the type null, so success data arrives
		// untyped. A null period throws at equals.
		if (period.equals("day")) {
			resultType = JsonRoleDataDayInfo.getType();

		} else if (period.equals("week")) {
			resultType = JsonRoleDataWeekInfo.getType();

		}
		// A null start or end is silently left out, because joinParams skips null values.
		syncGet(ACTION_ROLE_DATA_STATS + "?" + joinParams(paraMap), resultType, METHOD_GET);
	}

	@Override
	public void syncRoleData(long role_id, long start, long end, long lastsync) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("action", "sync");
		paraMap.put("role_id", role_id);
		paraMap.put("start", start);
		paraMap.put("end", end);
		paraMap.put("lastsync", lastsync);
		syncPost(ACTION_ROLEDATA, paraMap, JsonRoleDataIdInfo.getType(), METHOD_POST);
	}

	@Override
	public void getBdcategories() {
		syncGet(ACTION_DBCATEGORIES, JsonCategoryInfo.getType(), METHOD_GET);
	}

	@Override
	public void softUpdateCheck(String platform, String version, String region, String sdk) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("platform", platform);
		paraMap.put("version", version);
		paraMap.put("region", "global");
		paraMap.put("sdk", sdk);
		// The company number is fixed in the path, giving "/latestapp/23?…".
		syncGet(ACTION_LATEESTAPP + 23 + "?" + joinParams(paraMap), JsonAppUpdateInfo.getType(), METHOD_GET);
	}

	@Override
	public void getProductInfo(int product_id, String qr_content) {
		// Only the product id is used to build the path, so 7 requests "/product/7".
		syncGet(ACTION_PRODUCT + product_id, JsonProductInfo.getType(), METHOD_GET);
	}

	@Override
	public void updateUnit(int length, int weight) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("length", length);
		paraMap.put("weight", weight);
		syncPost(ACTION_UNIT, paraMap, null, METHOD_POST);
	}

	@Override
	public void feedback(String contact, String content) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("content", content);
		if (contact != null) {
			paraMap.put("contact", contact);
		}
		syncPost(ACTION_FEEDBACK, paraMap, null, METHOD_POST);
	}

	@Override
	public void passwordChange(String oldpwd, String newpwd) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("oldpwd", StandardUtil.md5(oldpwd));
		paraMap.put("newpwd", StandardUtil.md5(newpwd));
		syncPost(ACTION_PWD_UPDATE, paraMap, JsonLoginInfo.getType(), METHOD_POST);
	}

	@Override
	public void passwordReset(String u, String p, String verisecret) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("uid", u);
		paraMap.put("vericode", verisecret);
		paraMap.put("password", StandardUtil.md5(p));
		paraMap.put("company_id", 23);
		syncPost(ACTION_PWD_RESET, paraMap, JsonLoginInfo.getType(), METHOD_POST);
	}

	@Override
	public void getBroadcastlist(long offset, ArrayList<String> categories, int companyId, String sex, int cnt) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		// The offset travels under the name "end". If encoding fails, sex is not put, and the
		// request goes ahead without it.
		paraMap.put("end", offset);
		try {
			paraMap.put("sex", URLEncoder.encode(sex, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		paraMap.put("cnt", cnt);

		StringBuilder sb = new StringBuilder();
		int len = categories.size();
		if (len > 0) {
			// Each category adds "&categories%5B%5D=" followed by the raw value, because
			// URLEncoder turns "[]" into "%5B%5D". The values themselves are not encoded, so
			// ["a","b"] adds "&categories%5B%5D=a&categories%5B%5D=b" after the joined map.
			for (int i = 0; i < len; i++) {
				try {
					sb.append("&categories" + URLEncoder.encode("[]", "utf-8") + "=");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sb.append("" + categories.get(i));
			}
		}

		// A companyId of 0 falls back to the same 23 used elsewhere. The category pairs are
		// appended after joinParams, so they always come last in the query.
		syncGet(
				ACTION_BROADCAST_LIST + (companyId == 0 ? 23 : companyId) + "?"
						+ joinParams(paraMap)+sb.toString(), JsonPushInfo.getType(),METHOD_GET);
	}

	// 绑定帐号
	@Override
	public void accountBound(String name, String vericode, String pwd, String uid, String access_token) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("vericode", vericode);
		if (pwd != null) {
			paraMap.put("password", StandardUtil.md5(pwd));
		}
		paraMap.put("access_token", access_token);
		// Both the provider name and the uid become path segments, for example
		// "/third/{name}/{uid}", sent with PUT. The password is hashed only when it is present.
		syncPost(ACTION_THIRD + name + "/" + uid, paraMap, JsonLoginInfo.getType(), METHOD_PUT);
	}

	// 解除帐号绑定
	@Override
	public void accountUnbound(String name) {
		// Unbinding sends a body-less DELETE to "/third/{name}".
		syncGet(ACTION_THIRD + name, null, METHOD_DELETE);
	}

	/**
	 * 修改用户称重提醒设置
	 */
	@Override
	public void updateRemind(ArrayList<RemindeWeightTimeInfo> reminders) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("reminders", reminders);
		syncPost(ACTION_CONFIG_REMINDER, paraMap, null, METHOD_POST);
	}

	@Override
	public void getHeightDistribution(long height) {
		// The height goes into the query as a plain number, so 170 requests
		// "/bigdata/byheight?height=170".
		syncGet(ACTION_WEIGHT_DISTRIBUTION + "?height=" + height, JsonCategoryInfo.getType(), METHOD_GET);
	}

	/*********** Sync request ***********/
	private void syncGet(final String action, final Type type, final String method) {
		// Runs on the calling thread before the task starts, so the headers are set before the
		// background request reads them.
		httpsEngine.iniHead(context);
		new AsyncTask<Void, Void, JsonCommonInfo>() {

			@Override
			protected JsonCommonInfo doInBackground(Void... params) {
				// Any query string is already part of the action; this helper sends no body.
				return httpsEngine.getHandle(action, method);
			}

			@Override
			protected void onPostExecute(JsonCommonInfo result) {
				if (result != null && result.getCode() == 200) {
					if (listener != null) {
						listener.onSuccess(result.getData(), type);
					}
				} else {
					// A null reply from the engine becomes code 404 with the err404 text. Only the
					// code reaches the listener, through resolveCode.
					if (result == null) {
						result = new JsonCommonInfo();
						result.setCode(ERROR);
						result.setMsg(context.getString(R.string.err404));
					}
					if (listener != null) {
						listener.onFailure(resolveCode(result.getCode()), result.getCode());
					}
				}
			}
		}.execute();
	}

	/**
	 * Same flow as syncGet, but the map is captured and read on the background thread. Each caller
	 * builds a fresh map and never touches it again after this call.
	 */
	private void syncPost(final String action, final Map<String, Object> paraMap, final Type type, final String method) {
		httpsEngine.iniHead(context);
		new AsyncTask<Void, Void, JsonCommonInfo>() {

			@Override
			protected JsonCommonInfo doInBackground(Void... params) {
				// The engine receives the map as it is, so lists and nulls inside it are
				// serialized however postHandle chooses.
				return httpsEngine.postHandle(action, paraMap, method);
			}

			@Override
			protected void onPostExecute(JsonCommonInfo result) {
				if (result != null && result.getCode() == 200) {
					if (listener != null) {
						listener.onSuccess(result.getData(), type);
					}
				} else {
					if (result == null) {
						result = new JsonCommonInfo();
						result.setCode(ERROR);
						result.setMsg(context.getString(R.string.err404));
					}
					if (listener != null) {
						listener.onFailure(resolveCode(result.getCode()), result.getCode());
					}
				}
			}
		}.execute();
	}

	/**
	 * 解析错误码
	 */
	private String resolveCode(int code) {
		int strId = R.string.err404;
		switch (code) {
		case 2:
			this.onTokenOver();
			return "";

		case 101:
			strId = R.string.handler101;
			break;
		case 102:
			strId = R.string.handler102;
			break;
		case 103:
			strId = R.string.handler103;
			break;
		case 104:
			strId = R.string.handler104;
			break;
		case 105:
			strId = R.string.handler105;
			break;
		case 106:
			strId = R.string.handler106;
			break;
		case 107:
			strId = R.string.handler107;
			break;
		case 108:
			strId = R.string.handler108;
			break;
		case 109:
			strId = R.string.handler109;
			break;
		case 110:
			strId = R.string.handler110;
			break;
		case 111:
			strId = R.string.handler111;
			break;
		case 112:
			strId = R.string.handler112;
			break;

		case 117:
			strId = R.string.handler117;
			break;
		case 118:
			strId = R.string.handler118;
			break;
		case 119:
			strId = R.string.handler119;
			break;

		case 120:
			strId = R.string.handler120;
			break;
		case 121:
			strId = R.string.handler121;
			break;
		case 122:
			strId = R.string.handler122;
			break;
		case 123:
			strId = R.string.handler123;
			break;

		case 131:
			strId = R.string.handler131;
			break;
		case 132:
			strId = R.string.handler132;
			break;
		case 133:
			strId = R.string.handler133;
			break;
		case 134:
			strId = R.string.handler134;
			break;
		case 135:
			strId = R.string.handler135;
			break;
		case 302:
			strId = R.string.handler302;
			break;

		case 303:
		case 304:
		case 305:
		case 310:
		case 314:
			strId = R.string.handler303_304_305_310_314;
			break;

		case 306:
			strId = R.string.handler306;
			break;
		case 307:
			strId = R.string.handler307;
			break;
		case 308:
			strId = R.string.handler308;
			break;
		case 309:
			strId = R.string.handler309;
			break;
		case 311:
			strId = R.string.handler311;
			break;
		case 312:
			strId = R.string.handler312;
			break;
		case 313:
			strId = R.string.handler313;
			break;
		case 315:
			strId = R.string.handler315;
			break;
		}
		return context.getString(strId);
	}

	/**
	 * An empty hook that a subclass can override to react to code 2. It is called from
	 * onPostExecute, so it runs on the main thread before onFailure.
	 */
	protected void onTokenOver() {

	}

	/**
	 * Builds "name=value" pairs joined by "&", skipping null values and using toString without URL
	 * encoding. For example, {role_id=5, end=1000} gives "role_id=5&end=1000" in HashMap order. At
	 * least one non-null value is required, because an empty builder makes substring(0, -1) throw.
	 * Every caller here always supplies one.
	 */
	private String joinParams(Map<String, Object> paraMap) {
		StringBuilder sb = new StringBuilder();
		for (String name : paraMap.keySet()) {
			if (paraMap.get(name) == null) {
				continue;
			}
			sb.append(name);
			sb.append("=");
			sb.append(paraMap.get(name).toString());
			sb.append("&");
		}
		return sb.substring(0, sb.length() - 1);
	}
}
