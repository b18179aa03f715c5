/*
 * Plain holder for a menu, its view, its overflow popup and a pending runnable; it has no behavior
 * of its own.
 */
package app.dispatch;

import android.view.View;

import menu.MenuModel;

public final class MenuPresenter {
    public MenuModel menu;
    public View menuView;
    public OverflowMenuPopup overflowPopup;
    public Runnable pendingOpenRunnable;
}
