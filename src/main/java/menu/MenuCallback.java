/*
 * Notified with the menu whose mode changed.
 */
package menu;

public interface MenuCallback {
    void onModeChanged(MenuModel menu);
}
