package app.threads;

/** Runnable that gives the running thread its own name while {@link #execute()} runs. */
public abstract class NamedRunnable implements Runnable {
    public final String threadName;

    public NamedRunnable(String format, Object... args) {
        this.threadName = Strings.format(format, args);
    }

    /**
     * Restores the caller's thread name in finally, so pooled threads get their own name back even
     * if execute throws.
     */
    @Override public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(this.threadName);
        try {
            execute();
        } finally {
            Thread.currentThread().setName(oldName);
        }
    }

    public abstract void execute();
}
