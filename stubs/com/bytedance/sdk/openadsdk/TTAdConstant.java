package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle SDK (see TTAdSdk).
 */
public class TTAdConstant {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;
}
