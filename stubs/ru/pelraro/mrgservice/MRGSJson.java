// Stand-in for MRGS's JSON helper (the maker's services SDK): writes a map, nested maps and lists as JSON.
package ru.pelraro.mrgservice;

import org.json.JSONObject;

public class MRGSJson {
    public static String stringWithMap(MRGSMap map) {
        return new JSONObject(map).toString();
    }
}
