/*
 * Model holding a list of PackageInfo items, exposed only through a getter.
 */
package com.amazon.muse.appcatalog.model;

import java.util.List;

public class AppCatalogResponse {
    List<PackageInfo> packageInfoItems;

    public List<PackageInfo> getPackageInfoItems() { return packageInfoItems; }
}
