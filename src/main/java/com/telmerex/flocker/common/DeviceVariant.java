package com.telmerex.flocker.common;

/**
 * The vendor variant of the device, detected once from the build's brand and model: some
 * vendors' gallery and share apps may run over the lock screen.
 */
public class DeviceVariant {
    /** No special variant. */
    private static final int NONE = 0;
    /** OPPO devices. */
    private static final int OPPO = 0x10000;
    /** HTC devices. */
    private static final int HTC = 0x30000;

    private static int variantFlags = NONE;

    private DeviceVariant() {
    }

    /**
     * @param brand Build.BRAND
     * @param modelAndProduct Build.MODEL and Build.PRODUCT, comma separated
     */
    public static void detect(String brand, String modelAndProduct) {
        String text = ((brand == null ? "" : brand) + "," + (modelAndProduct == null ? "" : modelAndProduct))
                .toLowerCase(java.util.Locale.US);
        if (text.contains("oppo")) {
            variantFlags = OPPO;
        } else if (text.contains("htc")) {
            variantFlags = HTC;
        } else {
            variantFlags = NONE;
        }
    }

    public static int getVariantFlags() {
        return variantFlags;
    }
}
