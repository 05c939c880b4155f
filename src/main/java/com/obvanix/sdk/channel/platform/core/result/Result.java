package com.obvanix.sdk.channel.platform.core.result;

/**
 * Outcome of a platform job. The offset is added to the job's base state code, so that pay gives
 * 100 / 101 / 102 and login 300 / 301 / 302 for success / failure / cancel.
 */
public enum Result {
    SUCCESS(0), FAILED(1), CANCEL(2);

    private final int offset;

    Result(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
