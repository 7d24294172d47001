// Stand-in for Google Fit's com.google.android.gms.fitness.request.SessionInsertRequest: a session
// with its data sets, to insert.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;

public class SessionInsertRequest {
    private final Session session;
    private final List<DataSet> dataSets;

    private SessionInsertRequest(Builder builder) {
        session = builder.session;
        dataSets = builder.dataSets;
    }

    @Override
    public String toString() {
        return "SessionInsertRequest{" + session + ", " + dataSets + "}";
    }

    public static class Builder {
        private Session session;
        private final List<DataSet> dataSets = new ArrayList<>();

        public Builder setSession(Session session) {
            this.session = session;
            return this;
        }

        public Builder addDataSet(DataSet dataSet) {
            dataSets.add(dataSet);
            return this;
        }

        /**
         * No checks here; Google Fit throws when no session is set or a data set falls outside the
         * session's time.
         */
        public SessionInsertRequest build() {
            return new SessionInsertRequest(this);
        }
    }
}
