// Stand-in for the host platform's IMetadata, written from this project's calls: a piece of metadata, by name.
package kd.bos.dataentity.metadata;

public interface IMetadata {

    String getName();
}
