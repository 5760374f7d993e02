/*
 * Holds one total count of references; the no-argument constructor leaves it at 0.
 */
package com.dornemex.bos.qing.macro.model.vo;

public class Reference {

    private int refTimeInTotal;

    public Reference() {
    }

    public Reference(int refTimeInTotal) {
        this.refTimeInTotal = refTimeInTotal;
    }

    public int getRefTimeInTotal() {
        return refTimeInTotal;
    }

    public void setRefTimeInTotal(int refTimeInTotal) {
        this.refTimeInTotal = refTimeInTotal;
    }

}
