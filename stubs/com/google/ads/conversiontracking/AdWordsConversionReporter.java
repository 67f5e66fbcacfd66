/*
 * Stand-in for Google AdWords conversion tracking: a conversion report is only printed here.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean repeatable) {
        System.out.println("adwords conversion " + conversionId + " " + label + " " + value + " " + repeatable);
    }
}
