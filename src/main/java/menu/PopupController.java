/*
 * Shows an empty popup window below an anchor view.
 */
package menu;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class PopupController {
    public View anchorView;
    public PopupWindow window;

    public boolean isShowing() {
        // False before the first show.
        return window != null && window.isShowing();
    }

    public void show(int x, int y, boolean useOffsets, boolean showTitle) {
        // Each call builds a new window, and anchorView must be set first. With useOffsets false
        // the popup is placed at offset 0,0.
        window = new PopupWindow(new FrameLayout(anchorView.getContext()),
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        window.showAsDropDown(anchorView, useOffsets ? x : 0, useOffsets ? y : 0);
    }
}
