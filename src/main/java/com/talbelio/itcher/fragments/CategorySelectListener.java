/*
 * Callback interface that passes the category a user picked on to whoever receives it.
 */
package com.talbelio.itcher.fragments;

public interface CategorySelectListener {
    void onCategorySelected(CategoryWidget.CategoryDescriptor descriptor);
}
