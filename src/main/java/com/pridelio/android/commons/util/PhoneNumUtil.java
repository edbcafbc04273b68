package com.pridelio.android.commons.util;

public class PhoneNumUtil {

    /**
     * True for a mainland mobile number: 11 digits, 1 then 3 to 9 then nine more.
     */
    public static boolean checkMobile(String mobile) {
        return mobile.matches("1[3-9]\\d{9}");
    }
}
