// Stand-in for Adjust's OAID plugin: lets Adjust read the OAID. No OAID provider exists here, so
// Adjust's packages go without it.
package com.adjust.sdk.oaid;

import android.content.Context;

public class AdjustOaid {
    static boolean isOaidToBeRead;

    public static void readOaid(Context context) {
        isOaidToBeRead = true;
    }
}
