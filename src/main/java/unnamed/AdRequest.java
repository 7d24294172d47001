package unnamed;

import android.os.Bundle;

/**
 * One ad request: the network's unit id and the extra parameters (layout_id, old_id, adx_id, ...)
 * handed to the network adapter.
 */
public class AdRequest {
    private final String unitId;
    private final Bundle params = new Bundle();

    public AdRequest(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }

    public Bundle getParams() {
        return params;
    }
}
