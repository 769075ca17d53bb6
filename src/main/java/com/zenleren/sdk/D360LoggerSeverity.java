/*
 * Lists log severities from NONE at 0 to DEBUG at 4, exposed through getNumVal.
 */
package com.zenleren.sdk;

public enum  D360LoggerSeverity {

    NONE(0),
    ERROR(1),
    WARNING(2),
    INFO(3),
    DEBUG(4);

    private int numVal;


    D360LoggerSeverity(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }
}
