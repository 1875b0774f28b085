/*
 * Pairs a package id with an enabled flag; both are set once through the constructor or its
 * builder and are exposed only by getters.
 */
package com.amazon.muse.gamerecall.db.model;

import lombok.Builder;

public class AppOverlayStatus {
    private String packageId;
    private boolean enabled;

    @Builder
    public AppOverlayStatus(String packageId, boolean enabled) {
        this.packageId = packageId;
        this.enabled = enabled;
    }

    public String getPackageId() { return packageId; }
    public boolean isEnabled() { return enabled; }
}
