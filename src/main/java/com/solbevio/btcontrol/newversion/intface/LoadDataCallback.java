package com.solbevio.btcontrol.newversion.intface;

/**
 * 此方法加载同步刷新数据后的操作
 */
public interface LoadDataCallback {

    /**
     * 数据同步回调成功
     *
     * @param result
     */
    void onSuccess(Object result);

    /**
     * 数据同步回调失败
     *
     * @param result
     * @param errorCode
     */
    void onFailure(String result, int errorCode);

}
