// Stand-in for the IronSource ad SDK (an ad service): the placement a reward was earned in.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String mName;

    public Placement(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
