/*
 * Supplies the product's music singles as the related items that RelatedItemsFragment shows; the
 * raw List cast lets that list pass as List<RelatedItem>.
 */
package com.talbelio.itcher.fragments.producttabs;

import com.talbelio.itcher.models.productdetails.ProductAttributes;
import com.talbelio.itcher.models.products.RelatedItem;

import java.util.List;

public class MusicSinglesFragment extends RelatedItemsFragment{

    @Override
    protected List<RelatedItem> getRelatedItems(ProductAttributes attributes) {
        return (List) attributes.getMusicSingles();
    }
}
