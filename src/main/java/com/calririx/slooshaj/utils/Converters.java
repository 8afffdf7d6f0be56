/*
 * Static helpers that format byte counts and dates as text and take the last path segment of a
 * Uri.
 */
package com.calririx.slooshaj.utils;

import android.annotation.SuppressLint;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Converters {


    public static String humanReadableBytes(long bytes, boolean si) {
        final int unit = 1024;

        // Values below 1024 are returned unscaled, with a " B" suffix.
        if (bytes < unit) {
            return bytes + " B";
        }

        // The exponent picks the prefix. For example, 1536 bytes gives log(1536)/log(1024) ≈ 1.06,
        // so exp is 1 and the result is "1.50 KiB", or "1.50 kB" when si is true. The divisor
        // stays 1024 in both modes.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = String.valueOf(si ? "kMGTPE".charAt(exp - 1) : "KMGTPE".charAt(exp - 1)) + (si ? "" : "i");
        return String.format("%.2f %sB", bytes / Math.pow(unit, exp), pre);
    }



    public static String formatedDate(Date date, String format) {

        // A new formatter is built on every call with the given pattern and the default locale.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

    public static String getDocumentId(Uri doc) {
        return doc.getLastPathSegment();
    }

}
