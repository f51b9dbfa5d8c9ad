/*
 * Reports which build flavor is active by comparing one compiled-in constant against fixed names.
 */
package com.ixvotec.util;

/**
 * Build-flavor switches. This build is the Google Play flavor; the Naranya flavors are named
 * "naranya_<market>".
 */
public class FlavorUtil {
    /**
     * Set to "gp", so isGpFlavor returns true and every other check in this class returns false.
     */
    private static final String FLAVOR = "gp";

    public static boolean isGpFlavor() {
        return "gp".equals(FLAVOR);
    }

    public static boolean isAmazonFlavor() {
        return "amazon".equals(FLAVOR);
    }

    public static boolean isNaranyaFlavor() {
        // A prefix test, so any flavor beginning with naranya counts, including the four market
        // names checked below.
        return FLAVOR.startsWith("naranya");
    }

    public static boolean isNaranyaNMarket() {
        return "naranya_nmarket".equals(FLAVOR);
    }

    public static boolean isNaranyaTigo() {
        return "naranya_tigo".equals(FLAVOR);
    }

    public static boolean isNaranyaAlcatel() {
        return "naranya_alcatel".equals(FLAVOR);
    }

    public static boolean isNaranyaClaro() {
        return "naranya_claro".equals(FLAVOR);
    }

    public static boolean isTapTapFlavor() {
        return "taptap".equals(FLAVOR);
    }
}
