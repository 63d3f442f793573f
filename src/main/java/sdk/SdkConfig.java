/*
 * Settings object made with a fluent Builder: each setter returns the builder, and build copies
 * mode and debug into final fields. Values never set stay at 0 and false.
 */
package sdk;

/**
 * Settings for SdkManager.init, made with builder().
 */
public class SdkConfig {

    public final int mode;
    public final boolean debug;

    private SdkConfig(Builder builder) {
        mode = builder.mode;
        debug = builder.debug;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int mode;
        private boolean debug;

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * The values are copied, so later builder calls do not change an SdkConfig already built.
         */
        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
