// Stand-in for the sibling module's Tuple, written from this project's calls: a pair of values, the
// host's pair under the sibling's name.
package kd.wtc.wtbs.common.util;

public class Tuple<K, V> extends kd.bos.dataentity.Tuple<K, V> {

    public Tuple(K key, V value) {
        super(key, value);
    }
}
