/*
 * A plain holder of a name and a selected flag, with getters and setters; a new instance has a
 * null name and is not selected.
 */
package com.lorvara.reader.setting.model;

/**
 * 问题反馈的一个类型：名称和是否选中
 */
public class ItemBack {

    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
