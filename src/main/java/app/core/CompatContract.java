package app.core;

/** Contract implemented by app.base.BaseCompat. */
public interface CompatContract {
}
