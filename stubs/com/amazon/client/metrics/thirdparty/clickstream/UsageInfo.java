/*
 * Stand-in for Amazon's device metrics client (not served by any registry): it keeps every event
 * recorded through it where a caller can read it, and logs it. Nothing is sent anywhere.
 */
package com.amazon.client.metrics.thirdparty.clickstream;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/** The page a clickstream event happened on, and who saw it. */
@Getter
@Setter
public class UsageInfo {

    private final String pageType;
    private final String hitType;
    private final String teamName;
    private final String siteVariant;
    private String pageAction;
    private String subPageType;
    private String pageTypeID;
    private String tabID;
    private String pageAssemblyType;
    private Boolean isPrimeCustomer;
    private Boolean isCustomerHit;
    @Setter(AccessLevel.NONE)
    private String groupingAsin;
    @Setter(AccessLevel.NONE)
    private Long productGlid;

    public UsageInfo(String pageType, String hitType, String teamName, String siteVariant) {
        this.pageType = pageType;
        this.hitType = hitType;
        this.teamName = teamName;
        this.siteVariant = siteVariant;
    }

    public void setASINData(String groupingAsin, long productGlid) {
        this.groupingAsin = groupingAsin;
        this.productGlid = productGlid;
    }
}
