package com.amazon.muse.appcatalog;

import java.util.Collection;
import java.util.Set;

/**
 * Tracks packages whose catalog sync waits until network connectivity returns.
 */
public interface IPendingCatalogPackagesTracker {
    // Removes packages from pending packages set
    public void removePendingPackages(Collection<String> packages);

    // Add packages to pending packages set
    public void addPendingPackages(final Collection<String> packages);

    // Get package names which are pending for a later sync.
    public Set<String> getPendingPackages();
}
