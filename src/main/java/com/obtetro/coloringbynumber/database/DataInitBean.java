/*
 * Holds a resource URL and a long timestamp, public and also reachable via getters and setters;
 * the timestamp is 0 and the URL null until set.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 数据初始化的bean
 */

public class DataInitBean {
    public String resourceUrl;
    public long resourceTimestamp;

    public long getResourceTimestamp() {
        return resourceTimestamp;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceTimestamp(long resourceTimestamp) {
        this.resourceTimestamp = resourceTimestamp;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }


}
