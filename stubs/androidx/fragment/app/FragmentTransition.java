// Stand-in for the fragment library's transition helper: sets the visibility of a list of views.
package androidx.fragment.app;

import android.view.View;

import java.util.ArrayList;

public final class FragmentTransition {
    public static void setViewVisibility(ArrayList<View> views, int visibility) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }
}
