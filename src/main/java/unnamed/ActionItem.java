package unnamed;

/**
 * One icon item of an ActionPopup. Listeners tell items apart by title.
 */
public class ActionItem {
    public int id;
    public String title;
    public int icon;
    /** Whether the title shows beside the icon. */
    public boolean showLabel = true;

    public ActionItem(int id, String title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    boolean labelShown() {
        return showLabel;
    }
}
