package com.prinelia.agency.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a Chinese resident ID number: 18 characters (17 digits, birth date yyyyMMdd, ISO 7064
 * MOD 11-2 check character) or the old 15 digits (birth date yyMMdd of the 1900s).
 */
public class IDCard {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECKS = "10X98765432";

    public boolean verify(String idCard) {
        if (idCard == null) {
            return false;
        }
        if (idCard.length() == 15) {
            return isDigits(idCard) && isDate("19" + idCard.substring(6, 12));
        }
        if (idCard.length() != 18 || !isDigits(idCard.substring(0, 17)) || !isDate(idCard.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // A lower-case x is taken as X.
        return Character.toUpperCase(idCard.charAt(17)) == CHECKS.charAt(sum % 11);
    }

    private boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * yyyyMMdd of a real day from 1900 up to today.
     */
    private boolean isDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
        format.setLenient(false);
        try {
            Date birth = format.parse(date);
            return date.compareTo("1900") >= 0 && !birth.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
