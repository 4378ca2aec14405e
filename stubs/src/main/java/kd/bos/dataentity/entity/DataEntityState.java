// Stand-in for the host platform's DataEntityState, written from this project's calls: whether a data
// object was read from the store.
package kd.bos.dataentity.entity;

public class DataEntityState {

    private final boolean fromDatabase;

    DataEntityState(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }
}
