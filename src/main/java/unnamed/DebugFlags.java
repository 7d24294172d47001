package unnamed;

/**
 * Set in debug builds only; release builds leave it false.
 */
public class DebugFlags {
    public static boolean debug = false;
}
