package unnamed;

import android.widget.ImageView;

/**
 * The view that an ImageLoader's picture goes to.
 */
public class ImageTarget {
    final ImageView view;

    public ImageTarget(ImageView view) {
        this.view = view;
    }
}
