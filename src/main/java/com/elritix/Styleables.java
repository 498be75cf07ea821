package com.elritix;

/**
 * Attribute arrays of the custom views (res/values/attrs.xml); the views read them by index.
 */
public final class Styleables {
    public static final int[] TextViewPlus = R.styleable.TextViewPlus;

    public static final int[] DashLineView = R.styleable.DashLineView;
}
