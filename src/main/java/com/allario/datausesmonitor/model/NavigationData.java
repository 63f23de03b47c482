/*
 * Plain holder for one drawer row: the text shown and the drawable resource id that
 * NavigationAdapter sets as its icon.
 */
package com.allario.datausesmonitor.model;

/**
 * One drawer row: its name and icon.
 */
public class NavigationData {
    private String name;
    private int drawableId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }
}
