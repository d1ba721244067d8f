/*
 * Stand-in for the platform's AlgoX engine: takes the rows that a function emits.
 */
package kd.bos.algox;

public interface Collector {
    void collect(RowX row);
}
