package androidx.fragment.app;

/**
 * Switch map of the language list: turns an entry of n_2._values() into the case number of
 * LanguageDialog.applyLanguage.
 */
public final class x0_2 {

    /** Entry (list ordinal 0 to 38) to case 1 to 39. */
    public static int b(int ordinal) {
        return ordinal + 1;
    }
}
