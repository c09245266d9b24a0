/*
 * Groups items of any type under a display name. The name fields are plain public fields, while
 * the item list is kept out of JSON and is created lazily when items are added or read.
 */
package com.prilaren.indieb.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Description: 可分组的数据
 */
public class Category<T> {
    public List<String> groups;
    public String displayName;
    public String displayNameCn;
    public boolean all;

    @JsonIgnore
    public List<T> groupItem;
    @JsonIgnore
    public void addAllGroupItem(List<T> item) {
        // The passed list must be non-null because its size is read; it only sets the first
        // capacity.
        if (groupItem == null) {
            groupItem = new ArrayList<>(item.size());
        }
        groupItem.addAll(item);
    }

    @JsonIgnore
    public void addGroupItem(T item) {
        if (groupItem == null) {
            groupItem = new ArrayList<>();
        }
        groupItem.add(item);
    }
    /**
     * 根据不同语言返回不同分组名
     */
    @JsonIgnore
    public String getDisplayNameByLanguage() {
        // Only the language is compared, so any Chinese locale, such as zh-TW, gets displayNameCn.
        Locale locale = Locale.getDefault();
        if (locale != null && Locale.CHINA.getLanguage().equals(locale.getLanguage())) {
            return displayNameCn;
        } else {
            return displayName;
        }
    }

    @JsonIgnore
    public List<T> getNotNullItems() {
        if (groupItem == null) {
            groupItem = new ArrayList<>(1);
        }
        return groupItem;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Category.class != o.getClass()) return false;
        Category category = (Category) o;
        // Equality and hash use displayName alone, so categories with the same name but different
        // items count as equal. Subclass instances never equal a Category.
        return Objects.equals(displayName, category.displayName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName);
    }
}
