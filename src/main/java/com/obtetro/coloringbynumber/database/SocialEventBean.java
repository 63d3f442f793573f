/*
 * Immutable apart from moduleId: router and reason are fixed at construction. moduleId is set only
 * by the three-argument constructor and is otherwise null.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 社区页面事件（MessageEvent 的数据）：要打开的 router，原因码 reason 和图片 moduleId。
 */
public class SocialEventBean {

    private final String router;
    private final int reason;
    private String moduleId;

    /**
     * Leaves moduleId null, so getModuleId returns null for events built this way.
     */
    public SocialEventBean(String router, int reason) {
        this.router = router;
        this.reason = reason;
    }

    public SocialEventBean(String router, int reason, String moduleId) {
        this.router = router;
        this.reason = reason;
        this.moduleId = moduleId;
    }

    public String getRouter() {
        return router;
    }

    public int getReason() {
        return reason;
    }

    public String getModuleId() {
        return moduleId;
    }
}
