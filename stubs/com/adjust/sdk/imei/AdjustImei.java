// Stand-in for Adjust's IMEI plugin: lets Adjust read the IMEI. No device id is readable here, so
// Adjust's packages go without it.
package com.adjust.sdk.imei;

public class AdjustImei {
    static boolean isImeiToBeRead;

    public static void readImei() {
        isImeiToBeRead = true;
    }
}
