/*
 * Holds the Bluetooth status shown in a header and the click handlers that subclasses must supply
 * for its buttons. setBluetoothState stores state, message and image and forwards them to the
 * attached HeadViewSet, if any.
 */
package com.solbevio.btcontrol.helper;

import android.view.View;

public abstract class HeadParm {

    /**
     * Only this method pushes the values to the view; the single-field setters below just store
     * them, and setHeadViewSet does not replay them, so a view attached later shows nothing until
     * this is called again.
     */
    public void setBluetoothState(int state, String msg, int currentImge) {
        this.state = state;
        this.msg = msg;
        this.currentImge = currentImge;
        if (headViewSet != null) {
            headViewSet.setBLEState(state, msg, currentImge);
        }
    }

    int state;
    String msg;
    int currentImge;
    HeadViewSet headViewSet;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCurrentImge() {
        return currentImge;
    }

    public void setCurrentImge(int currentImge) {
        this.currentImge = currentImge;
    }

    public HeadViewSet getHeadViewSet() {
        return headViewSet;
    }

    public void setHeadViewSet(HeadViewSet headViewSet) {
        this.headViewSet = headViewSet;
    }

    public abstract void onMenuClick(View v);

    public abstract void onHeadImgeClick(View v);

    public abstract void onBLEStateClick(View v);

    public abstract void onRoleAdd(View v);

    public abstract void onHistotyClick(View v);

    public abstract void onMatchClick(View v);

    public abstract void onShare(View v);
}
