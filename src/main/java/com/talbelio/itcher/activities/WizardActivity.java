/*
 * Base for multi-page wizards hosted in a view pager: subclasses provide the layout, the pages and
 * what happens on completion. onCreate reuses the fragments the fragment manager still holds after
 * recreation, or else asks for fresh pages, and keeps every page alive offscreen. The action
 * button asks the current page, which must be an ActivityBoundFragment, to validate and apply its
 * input through a callback. A valid result moves to the next page, or on the last page calls
 * onWizardComplete, and the progress bar follows the selected page.
 */
package com.talbelio.itcher.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.WizardPagerAdapter;
import com.talbelio.itcher.fragments.ActivityBoundFragment;
import com.talbelio.itcher.views.ItcherWizardViewPager;

import java.util.List;

public abstract class WizardActivity extends AppCompatActivity {

    protected Fragment[] fragments;
    protected ItcherWizardViewPager wizardPager;
    protected WizardPagerAdapter pagerAdapter;
    protected ProgressBar progressBar;
    protected ViewPager.OnPageChangeListener pageChangeListener;
    protected Button actionButton;
    protected View closeButton;
    /**
     * Blocks repeat taps while a page validates; it is cleared only inside the validation
     * callback, whether or not the input was valid.
     */
    protected boolean busy = false;

    private void updateProgress(int currentProgressPos) {
        if (progressBar != null) {
            // Integer maths fills the bar up to and including the given page. With a max of 100
            // and 4 pages, page 0 gives 25 and page 3 gives 100; with 3 pages, page 0 gives 33.
            int nextPrg = (currentProgressPos + 1) * progressBar.getMax() / pagerAdapter.getCount();
            progressBar.setProgress(nextPrg);
        }
    }

    private void setupListeners() {

        if (actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!busy) {
                        busy = true;
                        ((ActivityBoundFragment) pagerAdapter.getItem(wizardPager.getCurrentItem()))
                                .applyConfig(new WizardValidationCallback() {
                                    @Override
                                    public void onValidated(boolean valid) {
                                        // A valid page that is not the last moves forward with
                                        // animation; the last page triggers completion instead.
                                        if (valid) {
                                            if (wizardPager.getCurrentItem() < getPages().length - 1) {
                                                int nextProgressPos = wizardPager.getCurrentItem() + 1;
                                                wizardPager.setCurrentItem(nextProgressPos, true);
                                                updateProgress(nextProgressPos);
                                            } else if (wizardPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                                                onWizardComplete();
                                            }
                                        }
                                        busy = false;
                                    }
                                });
                    }
                }
            });
        }

        // Keeps the bar in step however the page changes, including swipes and programmatic moves.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateProgress(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        wizardPager.addOnPageChangeListener(pageChangeListener);

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void setActionEnabled(boolean enabled){
        if(actionButton != null){
            actionButton.setEnabled(enabled);
        }
    }

    public void setActionText(String actionText){
        if(actionButton != null){
            actionButton.setText(actionText);
        }
    }

    /**
     * Lets a page advance the wizard without the validation step; it does nothing on the last
     * page.
     */
    public void goToNextPage() {
        if (wizardPager.getCurrentItem() < getPages().length - 1) {
            int nextProgressPos = wizardPager.getCurrentItem() + 1;
            wizardPager.setCurrentItem(nextProgressPos, true);
            updateProgress(nextProgressPos);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout();

        wizardPager = (ItcherWizardViewPager) findViewById(R.id.wizard_view_pager);
        getSupportFragmentManager().getFragments();
        wizardPager.getAdapter();
        // After recreation the fragment manager still holds the page fragments, so they are reused
        // instead of creating duplicates.
        List<Fragment> retainedFragments = getSupportFragmentManager().getFragments();

        if (retainedFragments != null && retainedFragments.size() > 0) {
            fragments = retainedFragments.toArray(new Fragment[retainedFragments.size()]);
        } else {
            fragments = getPages();
        }

        pagerAdapter = new WizardPagerAdapter(getSupportFragmentManager(), fragments);

        wizardPager.setAdapter(pagerAdapter);
        // An offscreen limit of count minus one keeps every page alive, so input on earlier pages
        // survives navigation. For example, 4 pages give a limit of 3.
        wizardPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_wizzard);
        actionButton = (Button) findViewById(R.id.wizard_action_button);
        closeButton = findViewById(R.id.close_dialog_button);

        // Shows the first page's share of progress before any navigation happens.
        updateProgress(0);

        setupListeners();
    }

    @Override
    protected void onDestroy() {
        if (closeButton != null) {
            closeButton.setOnClickListener(null);
        }
        super.onDestroy();
    }

    public abstract Fragment[] getPages();

    public abstract void onWizardComplete();

    protected abstract void initLayout();

    /**
     * Pages report the result of validating their input through this callback; the action button
     * advances only when valid is true.
     */
    public interface WizardValidationCallback<T> {
        public abstract void onValidated(boolean valid);
    }
}
