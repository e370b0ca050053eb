package unnamed;

/**
 * An item of an OptionMenu: an ActionItem under the menu's names.
 */
public class OptionMenuItem extends ActionItem {
    /** Whether the title shows beside the icon (ActionItem.showLabel). */
    public boolean checked = true;

    public OptionMenuItem(int id, String title, int icon) {
        super(id, title, icon);
    }

    @Override
    boolean labelShown() {
        return checked;
    }
}
