package com.helpshift;

/** Stand-in for Helpshift's install options: only whether the SDK logs what it does. */
public class InstallConfig {
    final boolean enableLogging;

    InstallConfig(boolean enableLogging) {
        this.enableLogging = enableLogging;
    }

    /**
     * Only logging here; Helpshift's builder has more options.
     */
    public static class Builder {
        private boolean enableLogging;

        public Builder setEnableLogging(boolean enable) {
            enableLogging = enable;
            return this;
        }

        public InstallConfig build() {
            return new InstallConfig(enableLogging);
        }
    }
}
