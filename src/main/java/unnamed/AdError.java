/*
 * Carries an error message; toString returns it, so string concatenation prints it.
 */
package unnamed;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
