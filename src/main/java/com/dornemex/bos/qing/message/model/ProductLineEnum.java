package com.dornemex.bos.qing.message.model;

/**
 * The product line whose cloud messages this server takes.
 */
public enum ProductLineEnum {
    QING("qing"),
    ;
    private String publishLine;

    ProductLineEnum(String publishLine) {
        this.publishLine = publishLine;
    }

    public String getPublishLine() {
        return publishLine;
    }

    /**
     * An unknown or missing product name gives QING.
     */
    public static ProductLineEnum getByProductName(String productName) {
        for (ProductLineEnum productLine : values()) {
            if (productLine.name().equalsIgnoreCase(productName)) {
                return productLine;
            }
        }
        return QING;
    }
}
