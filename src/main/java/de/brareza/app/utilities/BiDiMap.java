/*
 * Map that keeps a forward HashMap and a reverse HashMap in step, so a key can be found from its
 * value as fast as a value from its key. Only put writes to both maps, and no removal is offered.
 */
package de.brareza.app.utilities;

import java.util.Collection;
import java.util.HashMap;

public class BiDiMap<K, V> {

    private HashMap<K, V> objectMap;
    private HashMap<V, K> reverseMap;

    public BiDiMap() {
        objectMap = new HashMap<K, V>();
        reverseMap = new HashMap<V, K>();
    }

    public BiDiMap(int size) {
        objectMap = new HashMap<K, V>(size);
        reverseMap = new HashMap<V, K>(size);
    }

    public boolean containsKey(K key) {
        return objectMap.containsKey(key);
    }

    public boolean containsKeyReverse(V key) {
        return reverseMap.containsKey(key);
    }

    public V get(K key) {
        return objectMap.get(key);
    }

    public K getReverse(V key) {
        return reverseMap.get(key);
    }

    /**
     * Both maps are written each time; if two keys are given the same value, getReverse returns
     * the key that was put last, while the forward map keeps both.
     */
    public void put(K key, V value) {
        objectMap.put(key, value);
        reverseMap.put(value, key);
    }

    public Collection<V> values() {
        return objectMap.values();
    }

    public Collection<K> valuesReverse() {
        return reverseMap.values();
    }

}
