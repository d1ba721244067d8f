/*
 * Stand-in for the platform's data engine: the scope of the DataSets made inside it. The rows
 * live in memory, so closing it frees nothing.
 */
package kd.bos.algo;

public class AlgoContext implements AutoCloseable {
    @Override
    public void close() {
    }
}
