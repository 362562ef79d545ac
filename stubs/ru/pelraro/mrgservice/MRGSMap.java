// Stand-in for MRGS's map type (the maker's services SDK): a plain map.
package ru.pelraro.mrgservice;

import java.util.HashMap;

public class MRGSMap extends HashMap<Object, Object> {
    public Object objectForKey(Object key) {
        return get(key);
    }
}
