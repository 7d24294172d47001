/*
 * One workout step: which action to run and its duration value.
 */
package unnamed;

import java.io.Serializable;

public class ActionStep implements Serializable {
    public int actionId;
    public int duration;
}
