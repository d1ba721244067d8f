/*
 * Stand-in for the platform's AlgoX engine: the group reduce of a DataSetX, the same contract as
 * the data engine's.
 */
package kd.bos.algox;

public abstract class GroupReduceFunction extends kd.bos.algo.GroupReduceFunction {
}
