// Stand-in for the host platform's IDataEntityProperty, written from this project's calls: one property of
// an entity type, by name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {
}
