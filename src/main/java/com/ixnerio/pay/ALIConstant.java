/*
 * Alipay partner, seller and signing-key settings read when building orders.
 */
package com.ixnerio.pay;

public class ALIConstant {

    public static final String PARTNER = "YOUR_PARTNER_ID";

    public static final String SELLER = "seller@shop.example";

    public static String RSA_PRIVATE_KEY = "";
}
