package com.dalletec.btcontrol.en;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solbevio.code.MyAplication;

/**
 * 权限辅助类
 */
public class PermissionUtils {

    /**
     * 获取权限组
     */
    public static String[] getPermistion() {
        // From API 31 a separate permission list is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return MyAplication.dangerousPermissions31;
        } else {
            return MyAplication.dangerousPermissions;
        }
    }

    private PermissionUtils() {
        //no default constructor
    }

    /**
     * 检查运行结果是否都为允许
     *
     * @param grantResults 运行结果
     * @return 运行结果是否都为允许
     */
    public static boolean verifyPermissions(int... grantResults) {
        // Verify that each required permission has been granted, otherwise return false. An
        // interrupted request delivers no results, which is no grant.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查权限
     *
     * @param context     {@link Context}
     * @param permissions 权限
     * @return 权限是否都允许
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 在Activity中检查权限是否都被允许，是否显示对用户的解释
     *
     * @param permissions 需检查的权限
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在Fragment中检查权限是否都被允许，是否显示对用户的解释
     *
     * @param permissions 需检查的权限
     */
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String... permissions) {
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
