/*
 * A PopupController subclass that adds nothing; it only gives the presenter's overflow popup its
 * own type.
 */
package app.dispatch;

import menu.PopupController;

public final class OverflowMenuPopup extends PopupController {
}
