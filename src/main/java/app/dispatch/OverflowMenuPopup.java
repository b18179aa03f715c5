package app.dispatch;

import menu.PopupController;

public class OverflowMenuPopup extends PopupController {
}
