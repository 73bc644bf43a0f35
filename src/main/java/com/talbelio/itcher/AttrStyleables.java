package com.talbelio.itcher;

/**
 * The custom views' styleables (res/values/attrs.xml), under the names the views pass to
 * obtainStyledAttributes. The views read the attributes by index: each styleable lists its
 * attributes in alphabetical order, e.g. ItcherCategoryButton 0 categoryId, 1 categoryImageUrl,
 * 2 categoryName.
 */
public final class AttrStyleables {

    public static final int[] AddToListWidget = R.styleable.AddToListWidget;
    public static final int[] CheckableImageView = R.styleable.CheckableImageView;
    public static final int[] GroupSelectorWidget = R.styleable.GroupSelectorWidget;
    public static final int[] ItcherAppBarLayout = R.styleable.ItcherAppBarLayout;
    public static final int[] ItcherCategoryButton = R.styleable.ItcherCategoryButton;
    public static final int[] ItcherCategoryFilter = R.styleable.ItcherCategoryFilter;
    public static final int[] ItcherRatingBulb = R.styleable.ItcherRatingBulb;
    public static final int[] RatingProgressFooter = R.styleable.RatingProgressFooter;

    private AttrStyleables() {
    }
}
