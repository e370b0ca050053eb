/*
 * Collects ActionItems and builds a fresh PopupWindow on each show. The window holds a
 * LinearLayout in the chosen orientation, with one padded row per item: its icon, an optional
 * label and a background that changes while pressed. Colours start from static defaults captured
 * when the popup is constructed, and the instance setters may override them before show. A tap on
 * a row dismisses the window, then reads the listener field at that moment.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A small popup of icon items under a view. A tap on an item closes the popup and tells the
 * listener that is set at that moment, so it may be set after show.
 */
public class ActionPopup {
    public interface Listener {
        void onActionSelected(ActionItem item);
    }

    /**
     * Static defaults copied into itemColor and textColor by the field initialisers.
     */
    private static int defaultItemColor = Color.WHITE;
    private static int defaultTextColor = Color.BLACK;

    public Listener listener;
    /** The colour of an item while it is pressed. */
    public int selectedColor = Color.LTGRAY;
    private final Context context;
    private final int orientation;
    /**
     * Items in the order added; duplicates are kept and shown twice.
     */
    private final List<ActionItem> items = new ArrayList<>();
    private int itemColor = defaultItemColor;
    private int textColor = defaultTextColor;

    /** orientation: LinearLayout.HORIZONTAL or VERTICAL. */
    public ActionPopup(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    /** The background of popups made from now on. */
    public static void setDefaultBackgroundColor(int color) {
        defaultItemColor = color;
    }

    /** The colour of the labels of popups made from now on. */
    public static void setDefaultTextColor(int color) {
        defaultTextColor = color;
    }

    public void setBackgroundColorRes(int colorRes) {
        // The null theme resolves the colour resource without theme attributes.
        itemColor = ResourcesCompat.getColor(context.getResources(), colorRes, null);
    }

    public void setTextColorRes(int colorRes) {
        textColor = ResourcesCompat.getColor(context.getResources(), colorRes, null);
    }

    public void addItems(ActionItem... added) {
        // Appends, so items show in call order; items added after show appear only at the next
        // show.
        items.addAll(Arrays.asList(added));
    }

    public void show(View anchor) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(orientation);
        // Built anew on every show; with focusable true, the window takes touches and keys while
        // open.
        final PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int iconSize = dp(32);
        for (final ActionItem item : items) {
            LinearLayout row = new LinearLayout(context);
            row.setPadding(dp(8), dp(8), dp(8), dp(8));
            StateListDrawable background = new StateListDrawable();
            // A StateListDrawable uses the first matching state set, so the pressed entry must
            // come before the empty catch-all set.
            background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(selectedColor));
            background.addState(new int[0], new ColorDrawable(itemColor));
            row.setBackground(background);
            ImageView icon = new ImageView(context);
            icon.setImageResource(item.icon);
            // The title doubles as the content description, so an icon-only item still has a name
            // for accessibility services.
            icon.setContentDescription(item.title);
            row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            if (item.labelShown()) {
                TextView label = new TextView(context);
                label.setText(item.title);
                label.setTextColor(textColor);
                label.setPadding(dp(8), 0, 0, 0);
                row.addView(label);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss runs first, so the popup is already closing when the listener is
                    // called.
                    window.dismiss();
                    if (listener != null) {
                        listener.onActionSelected(item);
                    }
                }
            });
            content.addView(row);
        }
        // The window background matches the items' normal colour.
        window.setBackgroundDrawable(new ColorDrawable(itemColor));
        window.setOutsideTouchable(true);
        // Anchored below the anchor view, aligned to its left edge by default.
        window.showAsDropDown(anchor);
    }

    private int dp(int value) {
        // Converts dp to pixels with the display density, and the int cast truncates: 32 dp at
        // density 2 gives 64 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
