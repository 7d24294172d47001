/*
 * A named boolean flag, unchecked when created, whose checked state can change while the name
 * stays fixed.
 */
package unnamed;

public class NamedFlag {

    private String name;
    private boolean checked = false;

    public NamedFlag(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

}
