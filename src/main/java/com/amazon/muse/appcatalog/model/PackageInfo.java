/*
 * Model holding one package id string, exposed read-only through its getter.
 */
package com.amazon.muse.appcatalog.model;

public class PackageInfo {

    private String packageId;

    public String getPackageId() {
        return packageId;
    }
}
