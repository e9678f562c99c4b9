package com.gs.android.pushlib;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The host's push settings: the parameters of the token report, the log delegate, and the
 * executor the report runs on (one background thread).
 */
public class GSPushConfig {

    private final IGSPushParams pushParams;
    final GSPushLog.Delegate logDelegate;
    private final Executor executor = Executors.newSingleThreadExecutor();

    private GSPushConfig(Builder builder) {
        pushParams = builder.pushParams;
        logDelegate = builder.logDelegate;
    }

    public IGSPushParams getPushParams() {
        return pushParams;
    }

    public Executor getExecutor() {
        return executor;
    }

    public static class Builder {
        private final IGSPushParams pushParams;
        private GSPushLog.Delegate logDelegate;

        public Builder(IGSPushParams pushParams) {
            this.pushParams = pushParams;
        }

        public Builder setLogDelegate(GSPushLog.Delegate logDelegate) {
            this.logDelegate = logDelegate;
            return this;
        }

        public GSPushConfig build() {
            return new GSPushConfig(this);
        }
    }
}
