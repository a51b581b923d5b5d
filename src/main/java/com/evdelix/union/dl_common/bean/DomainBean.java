package com.evdelix.union.dl_common.bean;

/**
 * One entry of the pay domain list: the address and, when given, the host to send with it.
 */
public class DomainBean {
    /**
     * Plain holder with no checks; both fields stay null until set.
     */
    private String url;
    private String host;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
