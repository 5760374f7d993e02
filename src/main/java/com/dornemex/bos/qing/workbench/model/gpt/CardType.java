/*
 * Enumerates four card kinds as lowercase constants, whose names are their text.
 */
package com.dornemex.bos.qing.workbench.model.gpt;

public enum CardType {
    longer,
    rpt,
    square,
    metric
}
