package com.talbelio.itcher.fragments;

import android.support.v4.app.Fragment;

import com.talbelio.itcher.activities.WizardActivity;

/**
 * Fragment hosted by a WizardActivity that can pass messages to its host.
 */
public abstract class ActivityBoundFragment extends Fragment
{
    /**
     * Whether this fragment is active.
     */
    private boolean active;

    /**
     * Set whether this fragment is active.
     */
    public void setActive(boolean willBeActive)
    {
        active = willBeActive;
    }

    /**
     * Let the caller know if this fragment is active.
     */
    public boolean isActive()
    {
        return active;
    }

    /**
     * Display a message to the user through the host activity.
     */
    public void showMessage(String msg)
    {
        // Throws ClassCastException if the host is not a WizardActivity. getActivity() is null
        // while the fragment is detached, so the next call would fail.
        WizardActivity wizard = (WizardActivity) getActivity();
        wizard.setActionText(msg);
    }

    /**
     * Apply the fragment's configuration and report back through the given callback.
     */
    public abstract void applyConfig(WizardActivity.WizardValidationCallback callback);
}
