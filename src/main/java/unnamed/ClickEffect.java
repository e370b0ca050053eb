package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * A button that shrinks while it is pressed: ClickEffect.of(view).setScale(0.9f)
 * .setOnClickListener(listener).
 */
public class ClickEffect {
    private final View view;
    private float scale = 0.9f;

    private ClickEffect(View view) {
        this.view = view;
    }

    public static ClickEffect of(View view) {
        return new ClickEffect(view);
    }

    /** The size the view shrinks to while pressed, 1 being its own size. */
    public ClickEffect setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                float size = action == MotionEvent.ACTION_DOWN ? scale : 1f;
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    v.setScaleX(size);
                    v.setScaleY(size);
                }
                // Not consumed, so the view still sees the click.
                return false;
            }
        });
        view.setOnClickListener(listener);
    }
}
