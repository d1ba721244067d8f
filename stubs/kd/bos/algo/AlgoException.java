/*
 * Stand-in for the platform's data engine: the error of a DataSet operation.
 */
package kd.bos.algo;

public class AlgoException extends RuntimeException {
    public AlgoException(String message, Throwable cause) {
        super(message, cause);
    }
}
