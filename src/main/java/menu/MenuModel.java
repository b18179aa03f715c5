package menu;

public class MenuModel {
    public MenuCallback callback;
}
