// Stand-in for the GroMore mediation SDK: the app's id and name given at initialisation. The
// options for the ad network's own pages and downloads have nothing to act on here.
package com.bytedance.msdk.api;

public class TTAdConfig {
    public String appId;
    public String appName;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder usePangleTextureView(boolean use) {
            return this;
        }

        public Builder setPangleTitleBarTheme(int theme) {
            return this;
        }

        public Builder allowPangleShowNotify(boolean allow) {
            return this;
        }

        public Builder allowPangleShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder setPangleDirectDownloadNetworkType(int... networkTypes) {
            return this;
        }

        public Builder needPangleClearTaskReset(String... activityNames) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
