/*
 * Plain data holder for one role item: two URLs, a name, a finished flag and an int sequence, each
 * readable and writable directly or through its accessor.
 */
package com.obtetro.coloringbynumber.jsonBean;

public class RoleItemsBean {
    public String defaultUrl;
    public boolean isPicFinish;
    public String name;
    public String paintUrl;
    public int sequence;

    public String getDefaultUrl() {
        return defaultUrl;
    }

    /**
     * The accessor names keep the field's is prefix, as getIsPicFinish and setIsPicFinish; an
     * unset flag reads false.
     */
    public boolean getIsPicFinish() {
        return isPicFinish;
    }

    public String getName() {
        return name;
    }

    public String getPaintUrl() {
        return paintUrl;
    }

    public int getSequence() {
        return sequence;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    public void setIsPicFinish(boolean picFinish) {
        isPicFinish = picFinish;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaintUrl(String paintUrl) {
        this.paintUrl = paintUrl;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

}
