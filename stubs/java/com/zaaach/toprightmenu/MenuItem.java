// Stand-in for TopRightMenu's menu item, written for this project from its caller
// (BaseActivity.showMoreMenu: new MenuItem(iconResId, text)).
package com.zaaach.toprightmenu;

public class MenuItem {
    private final int icon;
    private final String text;

    public MenuItem(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
