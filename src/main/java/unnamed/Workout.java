/*
 * A titled workout made of an ordered list of action steps.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class Workout implements Serializable {
    public String title;
    public ArrayList<ActionStep> steps;
}
