package hooks;

/** Intercepts events; the caller hands it in. */
public interface EventHook {
}
