/*
 * Attaches one throwable to another as suppressed by looking up Throwable.addSuppressed through
 * reflection; any failure in the lookup or the call is swallowed instead of thrown.
 */
package throwable;

import platform.AbstractThrowableHelper;

public class ThrowableSuppressor extends AbstractThrowableHelper {
    @Override
    public final void addSuppressed(Throwable cause,
                                    Throwable exception) {
        try {
            Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class)
                    .invoke(cause, exception);
        } catch (Exception e) {
            // Suppression is best effort; failures are ignored
        }
    }
}
