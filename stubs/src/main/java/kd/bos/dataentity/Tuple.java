// Stand-in for the host platform's Tuple, written from this project's calls: a pair of values.
package kd.bos.dataentity;

public class Tuple<K, V> {

    private final K key;

    private final V value;

    public Tuple(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
