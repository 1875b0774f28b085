package com.amazon.muse.settings;

/**
 * Enum to describe the outcome of a permission request.
 */
public enum PermissionsResult {

    /**
     * Marks a permission granted before the request, unlike PERMISSION_ENABLED.
     */
    PERMISSION_ALREADY_ENABLED,
    PERMISSION_ENABLED,
    PERMISSION_DENIED,
    PERMISSION_ERROR,
}
