/*
 * Stand-in for the platform's marker of a property stored in one column.
 */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
}
