/*
 * Checked exception that carries an integer code alongside its message.
 */
package app.log;

public final class CodedException extends Exception {
    public final int code;

    public CodedException(int rowCount, String input) {
        super(input);
        code = rowCount;
    }
}
