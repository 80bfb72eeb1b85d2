package com.daldarix.upsdk.utils.common;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Text checks and the small HTML snippets the SDK's screens show.
 */
public class TextStringUtils {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }

    /** Escapes text so it shows as is inside Html.fromHtml. */
    public static String toHtmlText(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    /** The escaped text in the given colour, e.g. {@code <font color="#E75735">1.5元</font>}. */
    public static String toColoredHtml(String text, String color) {
        return "<font color=\"" + color + "\">" + toHtmlText(text) + "</font>";
    }
}
