/*
 * Holds the callback that receives this menu's mode changes.
 */
package menu;

public final class MenuModel {
    public MenuCallback callback;
}
