/*
 * Maps language list positions to the case numbers of LanguageDialog.applyLanguage. entries()
 * gives the ordinals 0 to 38 in order, and caseOf adds one to each, so ordinal 0 is case 1 and 38
 * is case 39.
 */
package app.dialog;

/**
 * The language list: its entries and, for each, the case number of
 * LanguageDialog.applyLanguage.
 */
public final class LanguageList {

    /** The 39 entries of the language list, in list order (ordinals 0 to 38). */
    public static int[] entries() {
        int[] entries = new int[39];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = i;
        }
        return entries;
    }

    /** Entry (list ordinal 0 to 38) to case 1 to 39. */
    public static int caseOf(int ordinal) {
        return ordinal + 1;
    }
}
