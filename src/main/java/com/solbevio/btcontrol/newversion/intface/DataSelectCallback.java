/*
 * Callback interface that hands a listener the index of a chosen entry within a list.
 */
package com.solbevio.btcontrol.newversion.intface;

public interface DataSelectCallback {
	/**
	 * 此方法取得是没条信息在List的位置
	 * @param position
	 */
    void getData(int position);

}
