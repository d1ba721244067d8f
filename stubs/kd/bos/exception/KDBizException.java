/*
 * Stand-in for the platform's business exception, whose message is shown to the user.
 */
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message);
    }
}
