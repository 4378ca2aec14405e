// Stand-in for the host platform's IDataEntityProperty, written from this project's calls: a property of
// an entity type.
// an entity, by name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
