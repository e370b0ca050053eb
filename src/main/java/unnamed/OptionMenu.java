package unnamed;

import android.content.Context;
import android.view.View;

/**
 * An ActionPopup under the names that the lists of videos and images use.
 */
public class OptionMenu {
    public interface OnItemClickListener {
        void onItemClick(OptionMenuItem item);
    }

    /** Read when an item is tapped, so it may be set after show. */
    public OnItemClickListener listener;
    /** The colour of an item while it is pressed (ActionPopup.backgroundColor). */
    public int selectedColor;
    private final ActionPopup popup;

    public OptionMenu(Context context, int orientation) {
        popup = new ActionPopup(context, orientation);
        selectedColor = popup.backgroundColor;
        popup.listener = new ActionPopup.Listener() {
            @Override
            public void onActionSelected(ActionItem item) {
                if (listener != null) {
                    listener.onItemClick((OptionMenuItem) item);
                }
            }
        };
    }

    public static void setDefaultBackgroundColor(int color) {
        ActionPopup.setBaseColor(color);
    }

    public static void setDefaultTextColor(int color) {
        ActionPopup.setShadowColor(color);
    }

    public void setBackgroundColorRes(int colorRes) {
        popup.setItemColor(colorRes);
    }

    public void setTextColorRes(int colorRes) {
        popup.setTextColor(colorRes);
    }

    public void addItems(OptionMenuItem... items) {
        popup.addItems(items);
    }

    public void show(View anchor) {
        popup.backgroundColor = selectedColor;
        popup.show(anchor);
    }
}
