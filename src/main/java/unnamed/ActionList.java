/*
 * Holds an ordered list of ActionFrames and gives indexed access, a count, and whether it has more
 * than one entry.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class ActionList implements Serializable {

    public final List<ActionFrames> items;

    public ActionList(List<ActionFrames> items) {
        this.items = items;
    }

    /**
     * Returns null when the list is null or empty; otherwise nodeType is used directly as the list
     * index.
     */
    public ActionFrames getItem(int nodeType) {
        if (items != null && items.size() > 0) {
            return items.get(nodeType);
        }
        return null;
    }

    public boolean isMultiple() {
        return getCount() > 1;
    }

    public int getCount() {
        return items.size();
    }
}
