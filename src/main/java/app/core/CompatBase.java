package app.core;

/** Base class of app.base.BaseCompat. */
public abstract class CompatBase {
}
