/*
 * Callback for a click on a grid item, passing its RoleInfo and position.
 */
package com.solbevio.code.listener;

import com.solbevio.mode.RoleInfo;

public interface OnGridItemClicklisenter {

    void onItemClick(RoleInfo info, int position);
}
