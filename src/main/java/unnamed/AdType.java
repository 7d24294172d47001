package unnamed;

/**
 * Which ads the app runs; FULL is every placement.
 */
public enum AdType {
    FULL
}
