package com.obsator.taxi.driver.obj;

/** A row of the drawer menu: an icon resource and its title. */
public class DrawerItem {
    private int icon;
    private String title;

    /**
     * icon is a drawable resource id, which DrawerAdapter passes to setImageResource.
     */
    public DrawerItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() { return icon; }
    public String getTitle() { return title; }
}
