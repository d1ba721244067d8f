/*
 * Stand-in for the platform's entity type: its name and its table (alias).
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();

    String getAlias();
}
