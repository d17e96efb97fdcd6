/*
 * Holds a connection timeout and a read timeout in milliseconds, both fixed once the options are
 * built. The Builder starts both at one minute, and build() copies the builder's current values.
 */
package com.quadarix.core;

/**
 * Timeouts for the SDK's HTTP calls, in milliseconds.
 */
public class MPNetworkOptions {
    private final long connectionTimeout;
    private final long readTimeout;

    private MPNetworkOptions(Builder builder) {
        this.connectionTimeout = builder.connectionTimeout;
        this.readTimeout = builder.readTimeout;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public static class Builder {
        /**
         * 60_000 ms is 60 seconds. Neither setter checks its range, so zero or negative values
         * pass through unchanged.
         */
        private long connectionTimeout = 60_000;
        private long readTimeout = 60_000;

        public Builder setConnectionTimeout(long millis) {
            this.connectionTimeout = millis;
            return this;
        }

        public Builder setReadTimeout(long millis) {
            this.readTimeout = millis;
            return this;
        }

        public MPNetworkOptions build() {
            return new MPNetworkOptions(this);
        }
    }
}
