package unnamed;

/**
 * One row of the settings list. It defaults to arrow and divider shown, not silent and not
 * checked, with empty title and detail. value and syncAccount stay null until set.
 */
public class ReminderSettings {
    private String value;
    private int id;
    private int type;
    private String title = "";
    private String detail = "";
    private String syncAccount;
    /**
     * checked and showArrow are separate flags, and setting one does not change the other.
     */
    private boolean checked = false;
    private boolean showArrow = true;
    private boolean showDivider = true;
    private boolean silent = false;
    private int iconRes;

    public int getIconRes() {
        return iconRes;
    }

    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTimeText() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean hasDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public String getSyncAccount() {
        return syncAccount;
    }
}
