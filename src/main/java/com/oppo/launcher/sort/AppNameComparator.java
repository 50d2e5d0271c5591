package com.oppo.launcher.sort;

import android.text.TextUtils;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders apps by name the way the lists of apps show them: names that start with a letter first,
 * in alphabetical order of their first letter and then by the locale's collation, the others
 * after them; equal names by their second key (the package).
 */
public class AppNameComparator {

    /** What an app offers to be ordered by. */
    public interface IAppOrderInfo {
        /** The name. */
        String getOrderInfo();

        /** The second key, for equal names. */
        String getOrderInfo2();

        /** The letter that the app is listed under; '0' when none was set. */
        char getInitialChar();

        /** The section of the alphabetic index that the app is listed under; -1 when unknown. */
        default int getAlphabeticIndex() {
            return -1;
        }
    }

    private static final Collator sCollator = Collator.getInstance();

    public static final Comparator<IAppOrderInfo> COMPLEX_COMPARATOR = (a, b) -> {
        String nameA = a.getOrderInfo() == null ? "" : a.getOrderInfo();
        String nameB = b.getOrderInfo() == null ? "" : b.getOrderInfo();
        char firstA = getFirstSpellForSearchBar(nameA);
        char firstB = getFirstSpellForSearchBar(nameB);
        boolean letterA = firstA != '#';
        boolean letterB = firstB != '#';
        if (letterA != letterB) {
            return letterA ? -1 : 1;
        }
        if (firstA != firstB) {
            return Character.compare(firstA, firstB);
        }
        int result = sCollator.compare(nameA, nameB);
        if (result == 0) {
            result = TextUtils.isEmpty(a.getOrderInfo2()) || TextUtils.isEmpty(b.getOrderInfo2())
                    ? 0 : a.getOrderInfo2().compareTo(b.getOrderInfo2());
        }
        return result;
    };

    /** The upper case first letter of the name (A to Z), or '#' for any other start. */
    public static char getFirstSpellForSearchBar(String name) {
        if (TextUtils.isEmpty(name)) {
            return '#';
        }
        char first = Character.toUpperCase(name.trim().isEmpty() ? '#' : name.trim().charAt(0));
        return first >= 'A' && first <= 'Z' ? first : '#';
    }
}
