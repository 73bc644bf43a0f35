/*
 * Clickable text span that opens the product detail screen for one product and draws its text in a
 * given color with no underline. The constructor stores the title, id and root category id.
 * onClick puts them into a Bundle under "detail:" keys and asks the NavigationManager singleton to
 * navigate to PRODUCT_DETAILS.
 */
package com.talbelio.itcher.decorations;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.talbelio.itcher.managers.NavigationManager;

public class ProductLinkSpan extends ClickableSpan {

    private String productId;
    private String rootCategoryId;
    private String productTitle;
    private int linkColor;

    public ProductLinkSpan(final String productTitle, final String productId, final String rootCategoryId, final int linkColor) {
        this.productTitle = productTitle;
        this.productId = productId;
        this.rootCategoryId = rootCategoryId;
        this.linkColor = linkColor;
    }

    @Override
    public void onClick(View widget) {
        // Each tap builds a fresh Bundle, so the span's own fields never change after
        // construction.
        Bundle arguments = new Bundle();
        arguments.putString("detail:id", productId);
        arguments.putString("detail:root_category_id", rootCategoryId);
        arguments.putString("detail:header:title", productTitle);

        NavigationManager.getInstance().navigate(NavigationManager.Destination.PRODUCT_DETAILS,arguments,false);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(linkColor);
        // With the underline turned off, the color is the only visual sign that the text is a
        // link.
        paint.setUnderlineText(false);
    }
}
