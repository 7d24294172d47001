/*
 * A named category with an id, a total and its exercise items.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {
    public int id;
    public int total;
    public String name;
    public ArrayList<CategoryItem> exercises;
}
