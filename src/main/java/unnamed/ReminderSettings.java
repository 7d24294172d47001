package unnamed;

/**
 * Holder for one reminder's settings. It defaults to enabled, notify on, not silent and not
 * selected, with empty label and message. days and ringtone stay null until set.
 */
public class ReminderSettings {
    private String days;
    private int hour;
    private int minute;
    private String label = "";
    private String message = "";
    private String ringtone;
    /**
     * selected and enabled are separate flags, and setting one does not change the other.
     */
    private boolean selected = false;
    private boolean enabled = true;
    private boolean notify = true;
    private boolean silent = false;
    private int repeatType;

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * notify has a setter but no getter.
     */
    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public String getRingtone() {
        return ringtone;
    }
}
