/*
 * Holds only the key names for one product entry's fields; it has no state or methods.
 */
package com.tortanix.channel.framework;

public class ChannelSkuData {
    public static final String CONST_PRODUCT_ID="product_id";
    public static final String CONST_LOCALIZED_PRICE="localized_price";
    public static final String CONST_PRICE="price";
    public static final String CONST_TITLE="title";
    public static final String CONST_DESCRIPTION="description";
}
