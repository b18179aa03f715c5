/*
 * Frame layout that keeps a reference to its loader client and adds no behaviour beyond
 * FrameLayout.
 */
package ads;

import android.content.Context;
import android.widget.FrameLayout;

/** The banner view; its ad loads through adManager. */
public final class BaseAdLayout extends FrameLayout {
    public final AdLoaderClient adManager;

    public BaseAdLayout(Context context, AdLoaderClient adManager) {
        super(context);
        this.adManager = adManager;
    }
}
