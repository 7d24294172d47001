/*
 * Describes one exercise; strings default to empty and the duration to 1000 milliseconds.
 */
package unnamed;

import java.io.Serializable;

public class ExerciseInfo implements Serializable {

    public String title = "";
    public String type = "";
    public String imagePath = "";
    public int id;
    public int durationMillis = 1000;
    public boolean highlighted = false;

}
