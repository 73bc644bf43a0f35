/*
 * Shows a frameless modal dialog for adding one product to one of the user's lists. newInstance
 * packs the product's id, root category id, name, average rating, a joined category string and two
 * image URLs into the arguments bundle. onCreateView reads them back, resolves the root category
 * through CategoryManager, and only then inflates and fills the layout. The embedded
 * AddToListRecyclerView gets the product id and a callback that closes the dialog once a product
 * is added, and it is released in onDestroyView. If the arguments or the category are missing, no
 * view is built and the dialog dismisses itself.
 */
package com.talbelio.itcher.fragments.dialogs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.models.products.Product;
import com.talbelio.itcher.utils.DisplayUtils;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.ProductUtils;
import com.talbelio.itcher.views.AddToListRecyclerView;

public class AddToListFragment extends DialogFragment {

    /**
     * Held as a field so the create-list click handler can scroll it and onDestroyView can release
     * it; it stays null when onCreateView bailed out before inflating.
     */
    private AddToListRecyclerView userListsView;

    /**
     * Fragments must keep a public no-argument constructor so the framework can re-create them;
     * data arrives only through the arguments set in newInstance.
     */
    public AddToListFragment() {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The slide animation can only be set when a dialog window exists.
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.UpDownDialogAnimation;
        }

        // Without a dialog, showing as a dialog is switched off before the base call below, so the
        // base class skips attaching the content view to a dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate because the style must be set before the dialog is built;
        // STYLE_NO_FRAME drops the default frame and leaves the look to the ItcherModalDialog
        // theme.
        setStyle(STYLE_NO_FRAME, R.style.ItcherModalDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        View retValue = null;

        if (args != null) {
            String productId = null;

            CategoryManager.CategoryDescriptor rootCategory = null;

            // An IllegalStateException from CategoryManager is caught and logged, which leaves
            // rootCategory null and ends in dismissal below.
            try {
                rootCategory = CategoryManager.getInstance().getCategory(args.getString("rootCategoryId"));
            } catch (IllegalStateException ex) {
                Log.d("AddToListFragment", "RootCategoryManager uninitialised -> dismiss");
            }

            if (rootCategory != null) {
                productId = args.getString("productId");
                String productName = args.getString("productName");
                String productImageUrl = args.getString("backgroundImage");
                String productInsetImageUrl = args.getString("insetImage");
                // getDouble yields 0.0 when the key is absent, which is why the rating is not part
                // of the null check below.
                double averageRating = args.getDouble("averageRating");
                String productSubcategories = args.getString("productSubcategories");

                // Every string argument must be present; if any one is null, nothing is inflated
                // and the dialog is dismissed.
                if (productId != null && productName != null && productImageUrl != null && productInsetImageUrl != null &&
                        productSubcategories != null) {

                    // attachToRoot is false because the fragment framework adds the returned view
                    // itself.
                    final View dialogView = inflater.inflate(R.layout.fragment_add_to_list, container, false);

                    ImageView productImageView = (ImageView) dialogView.findViewById(R.id.product_listing_background_image);
                    ImageView productInsetImageView = (ImageView) dialogView.findViewById(R.id.product_listing_inset_image);

                    if (productImageView != null) {
                        RequestCreator imageRequest = Picasso.with(productImageView.getContext()).load(productImageUrl);
                        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, halving
                        // the bitmap memory; noFade shows the image as soon as it loads.
                        imageRequest.config(Bitmap.Config.RGB_565);
                        imageRequest.noFade();
                        imageRequest.into(productImageView);
                    }

                    if (productInsetImageView != null) {
                        // Optimise the image size
                        int modelWidth = getResources().getDimensionPixelSize(R.dimen.add_to_list_product_inset_width);
                        int modelHeight = getResources().getDimensionPixelSize(R.dimen.add_to_list_product_inset_height);
                        // Sizes are read in pixels for the current screen density, so the URL
                        // requests an image matching the inset view's size on this device.
                        productInsetImageUrl = ImageUtils.resizeUrl(productInsetImageUrl, new DisplayUtils.Size(modelWidth, modelHeight));

                        RequestCreator imageRequest = Picasso.with(productInsetImageView.getContext()).load(productInsetImageUrl);
                        imageRequest.config(Bitmap.Config.RGB_565);
                        imageRequest.noFade();
                        imageRequest.into(productInsetImageView);
                    }

                    TextView productNameView = (TextView) dialogView.findViewById(R.id.product_listing_header);
                    FontUtils.applyFont(productNameView, "fonts/RigoBold.ttf");
                    productNameView.setText(productName);

                    final ViewGroup productRatingView = (ViewGroup)dialogView.findViewById(R.id.product_listing_item_average_rating);
                    ProductUtils.setRating(averageRating, productRatingView);

                    TextView productSubcategoriesView = (TextView)dialogView.findViewById(R.id.product_listing_subcategories);
                    productSubcategoriesView.setText(productSubcategories);

                    final TextView addToListInstructions = (TextView)dialogView.findViewById(R.id.add_to_list_instructions);
                    String template = getResources().getString(R.string.label_add_to_list_instructions);
                    // The root category's singular label, a string resource id, fills the format
                    // placeholder in the instructions template.
                    String instructions = String.format(template, getResources().getString(rootCategory.singularString));
                    addToListInstructions.setText(instructions);

                    userListsView = (AddToListRecyclerView)dialogView.findViewById(R.id.user_lists_listing);
                    userListsView.setOnListOperationCallback(new AddToListRecyclerView.OnListOperationCallback() {
                        @Override
                        public void onProductAdded() {
                            // dismiss() commits a fragment transaction, which throws
                            // IllegalStateException once the host has saved its state; the guard
                            // skips finishing or removing cases and the catch logs anything left.
                            if (!getActivity().isFinishing() && !isRemoving()) {
                                try {
                                    dismiss();
                                } catch (IllegalStateException ex) {
                                    Log.d("AddToListFragment", ex.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onProductRemoved() {}
                    });

                    userListsView.setProductId(productId);

                    View createListButton = dialogView.findViewById(R.id.create_list_button);
                    createListButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The create-list dialog is shown on the same fragment manager, on top
                            // of this one, and the user lists are scrolled back to the first
                            // entry.
                            CreateListFragment createListFragment = CreateListFragment.newInstance();
                            createListFragment.show(getFragmentManager(), "CreateListFragment");
                            AddToListFragment.this.userListsView.scrollToPosition(0);
                        }
                    });

                    dialogView.findViewById(R.id.close_dialog_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AddToListFragment.this.dismiss();
                        }
                    });

                    retValue = dialogView;
                } else {
                    Log.d("AddToListFragment", "Missing args, cannot inflate the add to list dialog view -> dismiss");
                }
            }
        }

        // Reached on every failed path: no arguments, an unresolved category or a missing string
        // argument.
        if (retValue == null) {
            dismiss();
        }

        return retValue;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (userListsView != null) {
            // The null check covers the case where no view was inflated.
            userListsView.release();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The keys written here must match those read in onCreateView; productImageUrl is stored under
     * "backgroundImage" and productInsetImageUrl under "insetImage".
     */
    public static AddToListFragment newInstance(Product product, String productImageUrl, String productInsetImageUrl) {
        AddToListFragment dialog = new AddToListFragment();

        Bundle args = new Bundle();
        args.putString("productId", product.getProductId());
        args.putString("rootCategoryId", product.getRootCategoryId());
        args.putString("backgroundImage", productImageUrl);
        args.putString("insetImage", productInsetImageUrl);
        args.putString("productName", product.getProductName());
        args.putDouble("averageRating", product.getProductAverageRating());
        // The category names are joined by ProductUtils with 2 as its second argument, producing
        // the single string shown as the subcategories label.
        args.putString("productSubcategories", ProductUtils.joinCategoryNames(product.getCategories(), 2));

        dialog.setArguments(args);

        return dialog;
    }
}
