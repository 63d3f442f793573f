/*
 * Read-only holder with getters only: the fields are filled by whatever parses the message and
 * stay null when the message lacks them.
 */
package com.obtetro.coloringbynumber.social;

/**
 * A message from the community web page (DSBridge namespace tapColor): an action such as
 * "backGame" or "doPaint" and its data.
 */
public class SocialBean {

    private String action;
    private DataBean data;

    public String getAction() {
        return action;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * module_id names a picture (template name); router is a URL-encoded page route.
     */
    public static class DataBean {
        private String module_id;
        private String router;

        public String getModule_id() {
            return module_id;
        }

        public String getRouter() {
            return router;
        }
    }
}
