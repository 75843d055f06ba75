// Stand-in for TopRightMenu's menu item (short name a_2), written for this project from its callers
// (BaseActivity.showMoreMenu: new a_2(iconResId, text)).
package com.zaaach.toprightmenu;

public class a_2 {
    private final int icon;
    private final String text;

    public a_2(int icon, String text) {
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
