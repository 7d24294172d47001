// Stand-in for Play services ads com.google.android.gms.ads.AdRequest and its Builder: keeps what
// the caller sets; no request leaves the device.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    final boolean childDirected;
    final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        childDirected = builder.childDirected;
        networkExtras = builder.networkExtras;
    }

    @Override
    public String toString() {
        return "AdRequest{childDirected=" + childDirected + ", extras=" + networkExtras + "}";
    }

    public static class Builder {
        private boolean childDirected;
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
