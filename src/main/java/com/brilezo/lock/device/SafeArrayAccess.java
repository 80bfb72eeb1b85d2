package com.brilezo.lock.device;

/**
 * Reads one entry of a scene bean's per-layout arrays. A missing array or an index outside it
 * reads as 0, false or null, so a bean written for fewer layouts does not break the scene.
 */
public final class SafeArrayAccess {

    private SafeArrayAccess() {
    }

    private static boolean inside(int length, int index) {
        return index >= 0 && index < length;
    }

    public static int getIntAt(int[] array, int index) {
        return array != null && inside(array.length, index) ? array[index] : 0;
    }

    public static float getFloatAt(float[] array, int index) {
        return array != null && inside(array.length, index) ? array[index] : 0F;
    }

    public static boolean getBooleanAt(boolean[] array, int index) {
        return array != null && inside(array.length, index) && array[index];
    }

    public static byte getByteAt(byte[] array, int index) {
        return array != null && inside(array.length, index) ? array[index] : 0;
    }

    public static String getStringAt(String[] array, int index) {
        return array != null && inside(array.length, index) ? array[index] : null;
    }


    public static String[] getStringArrayAt(String[][] array, int index) {
        return array != null && inside(array.length, index) ? array[index] : null;
    }

    public static int getAt(int[] array, int index) {
        return getIntAt(array, index);
    }

    public static <T> T getAt(T[] array, int index) {
        return array != null && inside(array.length, index) ? array[index] : null;
    }
}
