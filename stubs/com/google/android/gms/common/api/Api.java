// Stand-in for Play services com.google.android.gms.common.api.Api: names one API a client is
// built for.
package com.google.android.gms.common.api;

public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
