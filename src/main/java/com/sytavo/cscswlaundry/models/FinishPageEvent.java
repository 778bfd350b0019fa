/*
 * Immutable event carrying one flag, fixed at construction and read through isFinish.
 */
package com.sytavo.cscswlaundry.models;

public class FinishPageEvent {
    private final boolean finish;

    public FinishPageEvent(boolean finish) {
        this.finish = finish;
    }

    public boolean isFinish() {
        return finish;
    }
}
