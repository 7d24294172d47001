/*
 * Lists the two shape kinds, RECT and CIRCLE.
 */
package unnamed;

public enum Shape {
    RECT,
    CIRCLE
}
