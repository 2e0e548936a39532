/* Replacement for the hjq XXPermissions library (no registry serves it): the permission names used. */
package com.hjq.permissions;

public final class Permission {
    public static final String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
}
