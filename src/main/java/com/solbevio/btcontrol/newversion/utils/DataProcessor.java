/*
 * Moves weight records between the local database and the server. AddedWeightData matches a record
 * to a stored role on a worker thread and reports on the main thread, and uploads records, copying
 * server ids back into the matching local rows. InitLoadData shows a progress dialog, fetches
 * every role's data for the logged-in account from time 1 to now, and counts completed roles on
 * the main thread. When all roles finish without error, it saves the account id as loaded and
 * calls the success callback; any failure dismisses the dialog and reports failure once.
 */
package com.solbevio.btcontrol.newversion.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.btcontrol.newversion.intface.LoadDataCallback;
import com.solbevio.btcontrol.newversion.view.widget.InitDataDialog;
import com.solbevio.btlib.util.ThreadUtil;
import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.business.JsonBusiness;
import com.solbevio.code.db.RoleDBUtil;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.NetWorkUtil;
import com.solbevio.mode.AccountInfo;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.SyncDataInfo;
import com.solbevio.mode.json.JsonAccountProfileInfo;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DataProcessor {
    /**
     * Static, so the most recent loadData sets it on its worker thread, and finishOne reads its id
     * when it marks the account as loaded.
     */
    private static AccountInfo accountInfo;
    /**
     * 加网回调
     */
    public interface OnDataMatchCallBack {

        /**
         * 匹配到了唯一的角色
         */
        void matched(RoleDataInfo roleDataInfo, RoleInfo roleInfo);

        /**
         * 没匹配到空
         */
        void unMatch(RoleDataInfo roleDataInfo, ArrayList<RoleInfo> roles);

    }

    /**
     * 增加体重数据加网工具类
     */
    public static class AddedWeightData {
        private static final String TAG = "AddedWeightData";

        /**
         * 匹配角色
         *
         * @param context
         * @param roleDataInfo 需要去匹配到角色
         * @param callBack     回调
         */
        public static void onDataMatch(final Context context, final RoleDataInfo roleDataInfo, final OnDataMatchCallBack callBack) {
            // Database lookups run on a worker thread, and every result is posted to a main-looper
            // Handler, so callBack methods run on the UI thread.
            ThreadUtil.executeThread(new Runnable() {
                @Override
                public void run() {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    // A role id of 0 means the record has no role yet; a non-zero id is looked up
                    // under the record's own account id.
                    if (roleDataInfo.getRole_id() != 0) {//如果角色id不为空
                        final RoleInfo roleInfo = RoleDBUtil.getInstance(context).findRoleById(roleDataInfo.getAccount_id(), roleDataInfo.getRole_id());//找出对应的角色
                        if (roleInfo != null) {//如果角色不为空把角色扔回调去
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callBack != null) {
                                        callBack.matched(roleDataInfo, roleInfo);
                                    }
                                }
                            });
                        } else {//如果角色为空把全部的角色放到数组扔回调去
                            // The fallback list comes from the logged-in account, not from the
                            // record's account id used in the lookup above.
                            final ArrayList<RoleInfo> roleInfos = RoleDBUtil.getInstance(context).findRoleALL(DataEngine.getInstance(context).getAccount().getId());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.unMatch(roleDataInfo, roleInfos);
                                }
                            });
                        }
                    } else {//如果角色id为空，就根据roleDataInfo实体去匹配角色，并放到回调里去
                        // Exactly one candidate counts as a match. With none, every role of the
                        // logged-in account is offered; with several, only the candidates are
                        // offered.
                        final ArrayList<RoleInfo> matchRole = RoleDBUtil.getInstance(context).matchRole(roleDataInfo, context);
                        if (matchRole.size() == 1) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callBack != null) {
                                        callBack.matched(roleDataInfo, matchRole.get(0));
                                    }
                                }
                            });
                        } else {
                            //如果匹配不到角色 或 大于1个
                            final ArrayList<RoleInfo> roleList;
                            if (matchRole.isEmpty()) {
                                roleList = RoleDBUtil.getInstance(context).findRoleALL(DataEngine.getInstance(context).getAccount().getId());
                            } else {
                                roleList = matchRole;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //传过去一个角色的数组
                                    callBack.unMatch(roleDataInfo, roleList);
                                }
                            });
                        }
                    }
                }
            });
        }

        /**
         * 上传一条数据
         *
         * @param context
         * @param roleDataInfo
         */
        public static void upLoadData(Context context, RoleDataInfo roleDataInfo) {
            // The single-record upload does nothing when logged out or offline; the list overload
            // below checks only login.
            if (!DataEngine.getInstance(context).isAccountLogined()) {//判断是否登录
                return;
            }
            if (NetWorkUtil.isNetworkConnected(context)) {//判断网络
                ArrayList<RoleDataInfo> roleDataList = new ArrayList<>();//新建一个集合
                roleDataList.add(roleDataInfo);//把需要上传的对象添加到集合
                upLoadData(context, roleDataList);
            }
        }

        /**
         * 上传一坨数据
         *
         * @param context
         * @param arrayList
         */
        public static void upLoadData(final Context context, final ArrayList<RoleDataInfo> arrayList) {
            // Without a logged-in account, no request is made and nothing is reported.
            if (!DataEngine.getInstance(context).isAccountLogined()) {
                return;
            }
            HttpsBusiness api = new HttpsBusiness(context);//新建网络请求
            // The listener is attached before updateRoleData so the reply has a handler. Failures
            // are ignored, which leaves local rows without server ids.
            api.setApiImplListener(new ApiImplListener() {
                @Override
                public void onSuccess(Object result, Type type) {
                    if (result == null) {//如果返回内容为空的话返回
                        return;
                    }
                    // The reply is re-serialised to JSON and parsed as an array, so it can be read
                    // as RoleDataInfo whatever object type the API returned. Only the first
                    // element is used, even when several records were uploaded.
                    Gson gson = new Gson();//新建gson解析
                    String jsonemg = gson.toJson(result);
                    RoleDataInfo[] roleDataInfos = gson.fromJson(jsonemg, RoleDataInfo[].class);//解析成一条数据
                    if (roleDataInfos.length > 0) {
                        // The local row is found by role id and weight time, then receives the
                        // server id and role id and is saved back by time; if no row is found,
                        // nothing changes.
                        RoleDataInfo roleDataInfo = RoleDataDBUtil.getInstance(context).findRoleDataByRoleIdAndTime(roleDataInfos[0].getRole_id(), roleDataInfos[0].getWeight_time());//根据这条数据解析数据库角色
                        if (roleDataInfo != null) {//如果角色不为空修改角色
                            roleDataInfo.setId(roleDataInfos[0].getId());
                            roleDataInfo.setRole_id(roleDataInfos[0].getRole_id());
                            RoleDataDBUtil.getInstance(context).modifyRoleDataByTime(roleDataInfo);
                        }
                    }
                }

                @Override
                public void onFailure(String result, int errorcode) {

                }
            });
            api.updateRoleData(arrayList);//调用此方法去上传数组
        }
    }

    /**
     * 初始化加载数据刷新
     */
    public static class InitLoadData {
        private static final String TAG = "InitLoadData";
        /**
         * totalCount is the number of roles being synced and finished is the number completed.
         * finished is never reset, so reusing an instance for a second loadData starts from the
         * old count.
         */
        private int totalCount = 0;
        private int finished = 0;
        /**
         * A failed role request raises errorCount; once it is above 0, finishOne stops counting
         * progress.
         */
        private int errorCount = 0;

        private DataEngine dataEngine;
        private InitDataDialog mDialog;
        private Activity mActivity;
        private LoadDataCallback mCallback;

        /**
         * Bound to the main looper, so finishOne's progress, dialog and callback work runs on the
         * UI thread whichever thread reported completion.
         */
        private Handler handler;//此用户处理成功回调的数据

        public InitLoadData(Activity activity) {
            this.mActivity = activity;
            handler = new Handler(Looper.getMainLooper());
        }

        /**
         * 获取数据的入口方法
         *
         * @param loadDataCallback 加载数据回调
         */
        public void loadData(LoadDataCallback loadDataCallback) {
            // The dialog is created and shown on the calling thread, so loadData needs the UI
            // thread; the account and role queries and the requests run on a worker thread.
            mCallback = loadDataCallback;
            mDialog = new InitDataDialog(mActivity);
            mDialog.setPercent(0);
            mDialog.show();//显示正在加载数据弹出框
            ThreadUtil.executeThread(new Runnable() {//子线程加载数据
                @Override
                public void run() {
                    dataEngine = DataEngine.getInstance(mActivity);//得到dataengine
                    accountInfo = dataEngine.getAccount();//得到当前登入用户
                    ArrayList<RoleInfo> all = dataEngine.findRoleALL();//根据帐号查询角色
                    // The range runs from 1 ms after the epoch to now, so every stored record
                    // falls inside it.
                    long start = 1;
                    Long end = System.currentTimeMillis();

                    syncRoleData(all, start, end);//同步角色数据
                }
            });


        }

        /**
         * 同步角色数据
         *
         * @param roleInfos
         * @param start
         * @param end
         */
        public void syncRoleData(List<RoleInfo> roleInfos, long start, Long end) {

            // With no roles there is nothing to load: finishOne reports success at once.
            if (roleInfos == null || roleInfos.size() == 0) {
                finishOne();
                return;
            }

            // totalCount is set before any request starts, so the percent in finishOne divides by
            // the full role count.
            totalCount = roleInfos.size();

            for (int i = 0; i < roleInfos.size(); i++) {
                RoleInfo roleInfo = roleInfos.get(i);
                syncRoleData(roleInfo, start, end);
            }
        }

        /**
         * 网络加载角色数据
         *
         * @param roleInfo
         * @param start
         * @param end
         */
        public void syncRoleData(final RoleInfo roleInfo, final long start, final Long end) {
            // Requests this role's data between start and end; the listener below handles the
            // reply.
            ApiImpl api = new ApiImpl(mActivity);//新建网络加载

            api.getRoleData(roleInfo.getId(), 0, start, end);//从服务器获取角色数据
            api.setApiImplListener(new ApiImplListener() {
                @Override
                public void onSuccess(Object result, Type type) {
                    //请求成功以后
                    SyncDataInfo syncData = dataEngine.getSyncDataInfo(roleInfo.getId());
                    // The sync record for this role is created on first success. Otherwise its
                    // range is widened only when the new start is earlier than the stored one, so
                    // with start 1 from loadData, a stored start of 1 leaves it unchanged.
                    if (syncData == null) {//同步信息
                        syncData = new SyncDataInfo();
                        syncData.setAccount_id(roleInfo.getAccount_id());
                        syncData.setRole_id(roleInfo.getId());
                        syncData.setEnd(end);
                        syncData.setStart(start);
                        syncData.setLastsync(0);
                        dataEngine.storeSyncDataInfo(syncData);//保存同步信息
                    } else {
                        if (start < syncData.getStart()) {
                            syncData.setEnd(end);
                            syncData.setStart(start);
                            dataEngine.moditySyncDataInfo(syncData);
                        }
                    }

                    // A reply without data finishes this role at once.
                    if (result == null) {
                        finishOne();
                        return;
                    }
                    // Only profile-shaped responses are stored. syncDoneHandler is passed along so the
                    // store step can report completion with what 0x01; any other reply finishes
                    // this role at once.
                    if (type == JsonAccountProfileInfo.getType()) {
                        JsonAccountProfileInfo info = JsonAccountProfileInfo.gson(result);
                        new JsonBusiness(mActivity).onSyncRoleDataInfo(info, roleInfo, start, end, mActivity, syncDoneHandler);
                    } else {
                        finishOne();
                    }
                }

                @Override
                public void onFailure(String errorMsg, int errorCode) {
                    // Counting the error before finishOne makes the posted run take the failure
                    // path.
                    errorCount++;
                    finishOne();
                }
            });
        }

        /**
         * 加载完成一个用户 更新进度
         */
        private void finishOne() {


            // Posted to the main-looper handler, so finished and the dialog are touched only on
            // the UI thread, in posting order.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Once any error is counted, finished is no longer advanced and success is
                    // never reported. The failure is reported once, while the dialog still shows.
                    if (errorCount > 0) {
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                            mCallback.onFailure("", 0);
                        }
                        return;
                    }

                    // Example with 3 roles: finished 1 gives 1/3 = 0.333 and progress 33, 2 gives
                    // 66, and 3 takes the completion branch. With no roles, totalCount is 0, so
                    // the first call has finished 1, not below 0, and completes at once.
                    finished++;
                    float v = (float) finished;
                    float percent = v / (float) totalCount;
                    int progress = (int) (percent * 100f);

                    if (finished < totalCount) {
                        mDialog.setPercent(progress);
                    } else {
                        mDialog.setPercent(100);
                        /*** 保存完成的账号ID */
                        Account.getInstance(mActivity).setLoadFinishedAccounts(accountInfo.getId() + "");
                        // Success is reported before the dialog is dismissed, whereas the failure
                        // branch dismisses first.
                        mCallback.onSuccess("Success");
                        mDialog.dismiss();
                    }

                }
            });

        }

        /**
         * 此用户处理成功回调的数据
         */
        private Handler syncDoneHandler = new Handler() {
            // The no-argument Handler constructor runs in a field initialiser, so this handler
            // binds to the looper of the thread constructing InitLoadData, and that thread must
            // have one.
            @Override
            public void handleMessage(Message msg) {
                int flag = msg.what;
                // Only message code 0x01 counts as a finished role; other codes are ignored.
                if (flag == 0x01) {
                    finishOne();
                }
            }
        };
    }

}
