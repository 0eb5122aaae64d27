/*
 * Integer key for hashed lookups, whose hash code and equality both come only from value. The
 * cache argument of the constructors is ignored.
 */
package unnamed;

/**
 * Clave entera usada en una cache
 */
final class HashKey {

    public HashKey(ViewCache currentCache, int key) {
        value = key;
    }

    public HashKey(ViewCache currentCache) {
    }

    public int value;

    public final int hashCode() {
        return value;
    }

    public final boolean equals(Object obj) {
        if (value == ((HashKey) obj).value) {
            return true;
        }
        return false;
    }
}
