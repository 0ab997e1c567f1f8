/*
 * A map position's relation to a zone: inside, outside or unknown.
 */
package com.valnenia.strefaparkowania.containers;

public enum InOutStatus {
    IN (0),
    OUT (1),
    UNKNOWN (2);

    private int currentStatus;
    /**
     * Each constant stores a fixed code: IN is 0, OUT is 1 and UNKNOWN is 2.
     */
    InOutStatus(int in) {
        this.currentStatus = in;
    }

    public int getCurrentStatus(){
        return currentStatus;
    }
}
