/*
 * Carries a show's final status; AdapterBase.onFinished takes it but passes only the spot on to
 * the listener.
 */
package com.jalreza.videoreward;

/**
 * How a show ended.
 */
public class BellevioVideoRewardResult {
    public enum Status {
        SHOWN, NOTSHOWN, SKIPPED, NOFILL, CANCELED
    }

    private Status status;

    public void setStatus(Status status) {
        this.status = status;
    }
}
