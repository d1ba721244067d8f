/*
 * Stand-in for the platform's base exception, with its error code; one made from a message alone
 * has an empty code.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(String message) {
        super(message);
        this.errorCode = new ErrorCode("", message);
    }

    public KDException(Throwable cause) {
        super(cause);
        this.errorCode = new ErrorCode("", cause.getMessage());
    }

    public KDException(ErrorCode errorCode, Throwable cause) {
        super(errorCode.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
