// Stand-in for MRGS's metrics (the maker's services SDK): keeps each metric in MRGService.events.
package ru.pelraro.mrgservice;

public class MRGSMetrics {
    public static void addMetric(int id, int intValue, int floatValue, int stringValue) {
        MRGService.events.add(new Object[] {"addMetric", id, intValue, floatValue, stringValue});
    }
}
