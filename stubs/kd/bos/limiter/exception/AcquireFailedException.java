/*
 * Stand-in for the platform limiter's refusal: thrown when a scene has no free permit.
 */
package kd.bos.limiter.exception;

public class AcquireFailedException extends RuntimeException {
    public AcquireFailedException(String message) {
        super(message);
    }
}
