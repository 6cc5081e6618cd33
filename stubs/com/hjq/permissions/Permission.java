// Stands in for XXPermissions' permission names (com.hjq.permissions.Permission).
package com.hjq.permissions;

/**
 * Only four of the library's permission names are defined here.
 */
public final class Permission {
    public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String ACCESS_BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION";
    public static final String CALL_PHONE = "android.permission.CALL_PHONE";
    public static final String REQUEST_INSTALL_PACKAGES = "android.permission.REQUEST_INSTALL_PACKAGES";

    private Permission() {
    }
}
