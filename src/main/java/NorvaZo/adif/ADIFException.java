/*
 * Checked exception for ADIF failures, with a message and an optional cause.
 */
package NorvaZo.adif;

public class ADIFException extends Exception {

    public ADIFException(String message) {
        super(message);
    }

    public ADIFException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
