/*
 * Bottom sheet that lists every activity able to handle a given share intent and launches the one
 * the user taps. The caller supplies the intent through setShareIntent and, optionally, an
 * analytics source. onCreateView then builds ShareAdapter from the intent, which queries the
 * package manager once. A tap copies the intent, pins it to the chosen component and starts it,
 * logging engagement when a source is set. If nothing can handle the intent, an error toast is
 * shown and the sheet is dismissed.
 */
package com.talbelio.itcher.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.TrackingManager;

import java.util.List;

public class ShareSheetFragment extends BottomSheetDialogFragment implements AdapterView.OnItemClickListener {

    private String analyticsSource;

    private Intent shareIntent;
    private ShareAdapter adapter;

    /**
     * Sends the analytics source, the navigation manager's current flags and the chosen package.
     * Nothing is sent when there are no current flags.
     */
    private void trackEngagement(String destination) {
        try {
            if (NavigationManager.getInstance().getCurrentFlags() != null) {
                TrackingManager.getInstance().trackEngagement(analyticsSource, NavigationManager.getInstance().getCurrentFlags().intValue(), 8, destination);
            }
        } catch (IllegalStateException s) {
            Log.d("ShareSheetFragment", "Uninitialised managers, skipped tracking engagement for product details tab");
        }
    }


    /**
     * The resolve check runs only while an activity is attached. If the intent is set earlier, an
     * intent nothing can handle shows up as an empty grid rather than an error.
     */
    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
        if (getActivity() != null && this.shareIntent.resolveActivity(getActivity().getPackageManager()) == null) {
            showNoActivityError();
            dismiss();
        }
    }

    public void setAnalyticsSource(String source) {
        analyticsSource = source;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_bottom_sheet, container, false);
        GridView grid = view.findViewById(R.id.share_grid);
        // Without an intent the grid stays empty and gets no click listener, so setShareIntent
        // must be called before the view is created.
        if (shareIntent != null) {
            adapter = new ShareAdapter(getContext(), shareIntent);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(this);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ActivityInfo activityInfo = adapter.getItem(i);
        final ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
        // Copies the caller's intent so that pinning a component leaves the original unchanged.
        // The pinned intent is checked against the package manager again at tap time.
        Intent shareIntent = new Intent(this.shareIntent);
        shareIntent.setComponent(name);
        if (getActivity() != null && shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            if (analyticsSource != null) {
                trackEngagement(activityInfo.packageName);
            }
            startActivity(shareIntent);
        } else {
            showNoActivityError();
            dismiss();
        }
    }

    private void showNoActivityError() {
        try {
            NavigationManager.getInstance().showShortToastById(R.string.error_no_activity_able_to_share);
        } catch (IllegalStateException s) {
            Log.d("ShareSheetFragment", "No activity available to process share intent. Dismissed");
        }
    }

    private class ShareAdapter extends BaseAdapter {

        private PackageManager packageManager;
        /**
         * Filled once at construction; the list does not change while the sheet is open.
         */
        final List<ResolveInfo> resolveInfos;
        final LayoutInflater inflater;

        public ShareAdapter(Context context, Intent sourceIntent) {
            this.inflater = LayoutInflater.from(context);
            this.packageManager = context.getPackageManager();
            this.resolveInfos = packageManager.queryIntentActivities(sourceIntent, 0);
        }

        @Override
        public int getCount() {
            return resolveInfos.size();
        }

        @Override
        public ActivityInfo getItem(int position) {
            return resolveInfos.get(position).activityInfo;
        }

        @Override
        public long getItemId(int position) {
            // Uses the hash of the entry's string form as its id.
            return resolveInfos.get(position).toString().hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareViewHolder holder;
            // Reuses recycled rows. The holder is kept in the view's tag, so view lookups happen
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.share_item, parent, false);
                holder = new ShareViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ShareViewHolder) convertView.getTag();
            }

            ResolveInfo info = resolveInfos.get(position);
            holder.bind(info.loadIcon(packageManager), info.loadLabel(packageManager).toString());
            return convertView;
        }

        class ShareViewHolder {
            private final ImageView icon;
            private final TextView label;

            ShareViewHolder(View convertView) {
                icon = (ImageView) convertView.findViewById(R.id.share_icon);
                label = (TextView) convertView.findViewById(R.id.share_label);
            }

            void bind(Drawable icon, String label) {
                this.icon.setImageDrawable(icon);
                this.label.setText(label);
            }
        }
    }
}
