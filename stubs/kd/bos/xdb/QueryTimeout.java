/*
 * Stand-in for the platform's query timeout scope, opened by DB.timeout; the in-memory store
 * answers at once, so closing it has nothing to undo.
 */
package kd.bos.xdb;

public class QueryTimeout implements AutoCloseable {
    @Override
    public void close() {
    }
}
