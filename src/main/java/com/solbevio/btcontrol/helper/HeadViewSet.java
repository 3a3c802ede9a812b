package com.solbevio.btcontrol.helper;

import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;

/**
 * View-side callback of the dashboard header, driven by HeadParm.
 */
public abstract class HeadViewSet {

    public abstract void showWeightState(RoleDataInfo roleDataInfo);

    /** roleDataInfo null means the empty state. */
    public abstract void onLockRoleData(RoleDataInfo roleDataInfo);

    public abstract void setBLEState(int state, String msg, int currentImge);

    public abstract void setRoleView(RoleInfo role);
}
