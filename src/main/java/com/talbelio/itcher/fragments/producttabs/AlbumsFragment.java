package com.talbelio.itcher.fragments.producttabs;

import com.talbelio.itcher.models.productdetails.ProductAttributes;
import com.talbelio.itcher.models.products.RelatedItem;

import java.util.List;

/**
 * Fragment that shows the Music tab of the Product Details screen.
 */
public class AlbumsFragment extends RelatedItemsFragment {

    public AlbumsFragment () {
    }

    @Override
    protected List<RelatedItem> getRelatedItems(ProductAttributes productAttributes) {
        // The cast goes through the raw List type, so nothing checks the album elements here. A
        // wrong element type only fails where an item is read as RelatedItem.
        return (List<RelatedItem>)(List) productAttributes.getMusicAlbums();
    }
}
