/*
 * Holds no state; a concrete subclass decides how the exception is attached.
 */
package platform;

/** Adds one Throwable to another as suppressed; see throwable.ThrowableSuppressor. */
public abstract class AbstractThrowableHelper {
    public abstract void addSuppressed(Throwable cause, Throwable exception);
}
