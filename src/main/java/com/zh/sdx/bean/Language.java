package com.zh.sdx.bean;

/**
 * One row of the language list: the shown name, the stored value and whether it is chosen.
 */
public class Language {
    public String name;
    public String value;
    public boolean isSelect;

    public Language(String name, String value, boolean isSelect) {
        this.name = name;
        this.value = value;
        this.isSelect = isSelect;
    }
}
