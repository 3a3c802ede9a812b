package com.solbevio.btcontrol.helper;

import com.solbevio.mode.BaseInfo;

import java.util.List;

/**
 * The metric cells of one record, listed under that record in the history.
 */
public class RoleDataItemParamSet extends BaseInfo {
    private List<RoleDataItemParam> itemParams;

    public List<RoleDataItemParam> getItemParams() {
        return itemParams;
    }

    public void setItemParams(List<RoleDataItemParam> itemParams) {
        this.itemParams = itemParams;
    }
}
