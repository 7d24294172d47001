// Stand-in for Play services com.google.android.gms.common.api.Result: the answer to one call.
package com.google.android.gms.common.api;

public interface Result {
}
