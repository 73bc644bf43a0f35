/*
 * Shows a full-screen dialog that creates a couple or a group from a typed name, an optional
 * description and one chosen category, then opens the add-members dialog for the new group. The
 * group type from the arguments sets the title, the instructions and whether the description field
 * shows. A grid adapter lists the category manager's categories. selectedCategories holds the
 * choice: it starts with the manager's current category, and clicks replace it. The create button
 * validates the input, then calls the manager with a callback that opens add-members or shows an
 * error toast, closing this dialog either way.
 */
package com.talbelio.itcher.fragments.group;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserGroupManager;
import com.talbelio.itcher.models.groups.UserGroupDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class CreateGroupFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    private GridView categoryGrid;
    private CategoryAdapter categoryAdapter;
    /**
     * Holds at most one category id: selectCategory and onItemClick each clear it before adding. A
     * copy of it is sent when the group is created.
     */
    private HashSet<String> selectedCategories = new HashSet<>();

    /**
     * Same keyboard handling as the add-members dialog. Any exception is logged so the dismiss
     * that follows still runs.
     */
    private void hideKeyboard() {
        try {
            if (getActivity() != null) {
                android.view.Window window = getActivity().getWindow();
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null && getView() != null) {
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        } catch (Exception error) {
            Log.d("CreateGroupFragment", "Error hiding the keyboard: " + error.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ItcherModalDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = null;

        // Reset on each view creation so the selection starts again from the current category set
        // below.
        selectedCategories.clear();

        Bundle args = getArguments();

        if (args != null) {

            UserGroupManager.GroupType groupType = (UserGroupManager.GroupType) args.getSerializable("userGroupType");
            boolean isCouple = (groupType == UserGroupManager.GroupType.COUPLE);

            rootView = inflater.inflate(R.layout.fragment_create_group, container, false);

            View closeButton = rootView.findViewById(R.id.close_dialog_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    dismiss();
                }
            });

            final TextView title = (TextView) rootView.findViewById(R.id.create_shared_recommendations_dialog_title);
            final TextView instructions = (TextView) rootView.findViewById(R.id.create_group_instructions);

            // create category adapter
            categoryGrid = (GridView) rootView.findViewById(R.id.group_category_selector_list);
            // Passes false for addAllCategories, so the extra "all" entry is not added to the
            // grid.
            categoryAdapter = new CategoryAdapter(getContext(), CategoryManager.getInstance().getAllCategories(), false);
            categoryGrid.setAdapter(categoryAdapter);
            categoryGrid.setOnItemClickListener(this);
            // immediately select the current default category
            selectCategory(CategoryManager.getInstance().getCurrentCategory().category.getCategoryId());

            String groupLabel = getString(isCouple ? R.string.label_couple : R.string.label_group).toLowerCase();
            title.setText(String.format(getString(R.string.label_create_shared_recommendations), groupLabel));
            instructions.setText(String.format(getString(R.string.label_create_shared_recommendations_instructions), groupLabel));

            final EditText groupName = (EditText) rootView.findViewById(R.id.pick_a_group_name);
            final EditText groupDescription = (EditText) rootView.findViewById(R.id.group_description);

            // A couple has no description field. Its description text is read but not sent, since
            // createCoupleGroup takes no description.
            rootView.findViewById(R.id.group_description_input_wrapper).setVisibility((isCouple) ? View.GONE : View.VISIBLE);

            rootView.findViewById(R.id.create_group_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = groupName.getText().toString();
                    String description = groupDescription.getText().toString();

                    String error = null;
                    // For example, a one-letter name such as "A" gives the too-short message with
                    // 2 filled in. "Ab" passes this check and moves on to the category check.
                    if (name.length() < 2) {
                        error = String.format(getResources().getString(R.string.error_group_name_too_short), 2);
                    } else if (selectedCategories.isEmpty()) {
                        error = getResources().getString(R.string.error_at_least_one_group_category_needed);
                    }

                    UserGroupManager.ResultCallback<UserGroupDetails> callback = new UserGroupManager.ResultCallback<UserGroupDetails>() {
                        @Override
                        public void onSuccess(UserGroupDetails userGroupDetails) {
                            // An answer that comes after the dialog was closed or the phone
                            // turned finds it detached, with no fragment manager to show Add
                            // Members through.
                            if (!isAdded()) {
                                return;
                            }
                            // open Add Members dialog
                            AddMembersFragment dialog = AddMembersFragment.newInstance(userGroupDetails, false);
                            dialog.show(getFragmentManager(), "AddMembersFragment");

                            hideKeyboard();
                            dismiss();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // Likewise a failure that comes after the dialog was closed or the
                            // phone turned finds no fragment manager to dismiss through.
                            if (!isAdded()) {
                                return;
                            }
                            try {
                                // The type is read again from the arguments. Any RuntimeException
                                // here is only logged, and the dialog still closes.
                                boolean isCouple = getArguments().getSerializable("userGroupType").equals(UserGroupManager.GroupType.COUPLE);

                                NavigationManager.getInstance().showShortToast(getString((isCouple) ? R.string.error_cannot_create_couple : R.string.error_cannot_create_group));
                            } catch (RuntimeException ex) {
                                Log.d("CreateGroupFragment", "Failed to create group/couple");
                            }
                            hideKeyboard();
                            dismiss();
                        }
                    };

                    if (error == null) {
                        if (isCouple) {
                            // The set is copied into a new list, so later changes to the selection
                            // do not reach the manager's call.
                            UserGroupManager.getInstance().createCoupleGroup(name, new ArrayList<>(selectedCategories), callback);
                        } else {
                            UserGroupManager.getInstance().createGroup(name, description, new ArrayList<>(selectedCategories), callback);
                        }
                    } else {
                        NavigationManager.getInstance().showShortToast(error);
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public static CreateGroupFragment newInstance(UserGroupManager.GroupType userGroupType) {

        // create the fragment
        CreateGroupFragment fragment = new CreateGroupFragment();
        Bundle args = new Bundle();
        args.putSerializable("userGroupType", userGroupType);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Click listener for category selection.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A negative position or an empty adapter is ignored.
        if ((position >= 0) && (categoryAdapter.getCount() > 0)) {
            String categoryId = categoryAdapter.getItem(position);

            // Clears the highlight on every previously selected cell that can be found by its tag.
            // This includes the initial category, which getView highlighted without a click.
            for (String item : selectedCategories) {
                setCategorySelected(item, false);
            }
            selectedCategories.clear();

            selectedCategories.add(categoryId);

            // The clicked view is activated directly rather than found by tag, since it is the
            // cell that was touched.
            view.setActivated(true);
        }
    }

    private void setCategorySelected(String categoryId, boolean value) {
        // Cells carry their category id as tag (set in getView). A cell that is not currently
        // shown is not found and is skipped.
        View view = categoryGrid.findViewWithTag(categoryId);
        if (view != null) {
            view.setActivated(value);
        }
    }

    private void selectCategory(String categoryId) {
        selectedCategories.clear();
        selectedCategories.add(categoryId);

        // The adapter keeps the id until it draws the matching cell, because no cell exists yet to
        // activate.
        categoryAdapter.setSelectedCategory(categoryId);
    }

    /**
     * Turns the category descriptors into a flat list of id, name, image URL and icon entries for
     * the grid. Each position's item is its category id.
     */
    private class CategoryAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final List<CategoryItem> items;
        /**
         * A pending selection that getView applies once and then clears.
         */
        private String selectedCategoryId;

        class CategoryItem {
            private String id;
            private String name;
            private String imageUrl;
            private int iconRes;

            CategoryItem(String id, String name, String imageUrl, int iconRes) {
                this.id = id;
                this.name = name;
                this.imageUrl = imageUrl;
                this.iconRes = iconRes;
            }

            String getId() {
                return id;
            }

            int getIconRes() {
                return iconRes;
            }

            String getName() {
                return name;
            }

            String getImageUrl() {
                return imageUrl;
            }
        }

        public CategoryAdapter(Context context, Collection<CategoryManager.CategoryDescriptor> descriptorList, boolean addAllCategories) {
            this.inflater = LayoutInflater.from(context);
            this.items = new ArrayList<>();
            selectedCategoryId = null;

            addCategories(descriptorList, addAllCategories);
        }

        private void addCategories(Collection<CategoryManager.CategoryDescriptor> descriptorList, boolean addAllCategories) {
            for (CategoryManager.CategoryDescriptor item : descriptorList) {
                items.add(new CategoryItem(item.category.getCategoryId(), item.category.getCategoryName(), item.category.getAttributes().getImageUrl(), item.icon));
            }

            if (addAllCategories) {
                items.add(new CategoryItem("all_selector", getString(R.string.label_all), null, R.drawable.vd_icon_all_selector));
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Derives a numeric row id from the string id's hash.
            return items.get(position).getId().hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView = convertView;

            if (convertView == null) {
                rootView = inflater.inflate(R.layout.button_group_category_selector, parent, false);
            }

            CategoryViewHolder holder = new CategoryViewHolder(rootView);

            holder.bind(items.get(position));
            rootView.setTag(items.get(position).getId());

            // handle the case where category gets set before this adapter even created the views
            if ((selectedCategoryId != null) && (items.get(position).getId().equals(selectedCategoryId))) {
                // Applied only once: the pending id is cleared right after, so later redraws leave
                // the activated state to the click handling.
                rootView.setActivated(true);
                selectedCategoryId = null;
            }

            return rootView;
        }

        @Override
        public String getItem(int position) {
            return items.get(position).getId();
        }

        class CategoryViewHolder {
            private final TextView nameView;
            private final ImageView imageView;
            private final ImageView iconView;

            CategoryViewHolder(View convertView) {
                nameView = (TextView) convertView.findViewById(R.id.group_category_selector_button_category_name);
                imageView = (ImageView) convertView.findViewById(R.id.group_category_selector_button_category_image);
                iconView = (ImageView) convertView.findViewById(R.id.group_category_selector_button_category_icon);
            }

            void bind(CategoryItem item) {
                nameView.setText(item.getName());

                // The image is loaded at half the dimension's width. For example, a 96-pixel
                // dimension gives a 48 by 48 request.
                int imageSize = getResources().getDimensionPixelSize(R.dimen.group_category_selector_root_category_icon_width) / 2;

                if (item.getImageUrl() != null) {
                    RequestCreator request = Picasso.with(imageView.getContext())
                            .load(item.getImageUrl());

                    request.resize(imageSize, imageSize);
                    request.centerCrop();
                    // Only shrinks images larger than the target, and decodes with RGB_565, which
                    // uses two bytes per pixel and has no alpha channel.
                    request.onlyScaleDown();
                    request.config(Bitmap.Config.RGB_565);

                    request.into(imageView);
                }

                // The icon is set for every item, whether or not it also has an image URL.
                Drawable iconDrawable = ContextCompat.getDrawable(iconView.getContext(), item.getIconRes());
                iconView.setImageDrawable(iconDrawable);
            }
        }

        public void setSelectedCategory(String _categoryId) {
            // Called from selectCategory before the grid has drawn its cells.
            selectedCategoryId = _categoryId;
        }
    }
}
