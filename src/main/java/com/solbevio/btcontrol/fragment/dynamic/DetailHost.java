package com.solbevio.btcontrol.fragment.dynamic;

import com.solbevio.mode.DetailDataItemInfo;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;

/**
 * What the Detail*Fragment pages read from the activity that hosts them (RepetActivity or
 * ReportDetailActivity): the record shown, its role and, for the protein page, the protein value
 * the host computed.
 */
public interface DetailHost {

    RoleDataInfo getRoleDataInfo();

    RoleInfo getRoleInfo();

    DetailDataItemInfo getAxungeProteinItemInfo();
}
