// Stand-in for Play services com.google.android.gms.fitness.Fitness (Google Fit): the APIs a
// client is built for, and the sessions and config calls. Inserted sessions are kept in memory;
// a call on a connected client answers success.
package com.google.android.gms.fitness;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.util.ArrayList;
import java.util.List;

public class Fitness {
    public static final Api SESSIONS_API = new Api("Fitness.SESSIONS_API");
    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
    public static final Api CONFIG_API = new Api("Fitness.CONFIG_API");
    public static final Sessions SessionsApi = new Sessions();
    public static final Config ConfigApi = new Config();

    /** The status of a call on a client that is not connected. */
    private static final int NOT_CONNECTED = 17;

    private static Status statusFor(GoogleApiClient client) {
        return new Status(client.isConnected() ? 0 : NOT_CONNECTED);
    }

    public static class Sessions {
        private final List<SessionInsertRequest> sessions = new ArrayList<>();

        public PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
            Status status = statusFor(client);
            if (status.isSuccess()) {
                synchronized (sessions) {
                    sessions.add(request);
                }
                Log.d("Fitness", "session inserted: " + request);
            }
            return new PendingResult<>(status);
        }
    }

    public static class Config {

        public PendingResult<Status> disableFit(GoogleApiClient client) {
            Log.d("Fitness", "disableFit");
            return new PendingResult<>(statusFor(client));
        }
    }
}
