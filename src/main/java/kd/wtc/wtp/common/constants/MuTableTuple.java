package kd.wtc.wtp.common.constants;

/**
 * 可变二元组: a key and a value, the value replaceable, such as a date range whose end is moved when it
 * is merged with the next one.
 *
 * @param <K> key
 * @param <V> value
 */
public class MuTableTuple<K, V> {

    /**
     * Only the value can change; equals and hashCode are not overridden, so tuples compare by
     * identity.
     */
    private final K key;

    private V value;

    public MuTableTuple(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}
