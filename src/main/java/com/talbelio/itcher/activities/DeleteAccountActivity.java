/*
 * A two-step wizard for deleting the account, a confirm page followed by a verify page. It is
 * shown as a full-width window that is only as tall as its content and has no title bar.
 */
package com.talbelio.itcher.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.Window;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.deleteaccount.DeleteAccountConfirmFragment;
import com.talbelio.itcher.fragments.deleteaccount.DeleteAccountVerifyFragment;

public class DeleteAccountActivity extends WizardActivity {

  @Override
  public Fragment[] getPages() {

    // The pages are built on the first call and the same array is returned afterwards, so every
    // step keeps its fragment instance.
    if (this.fragments == null) {
      this.fragments = new Fragment[]{
          new DeleteAccountConfirmFragment(),
          new DeleteAccountVerifyFragment()
      };
    }
    // This runs on every call, not only the first, and keeps the pages from being changed by
    // swiping.
    wizardPager.setSwipeEnabled(false);
    return this.fragments;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void initLayout() {
    // Android requires window features to be requested before content is set, so this has to come
    // before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_delete_account);
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  @Override
  public void onWizardComplete() {

  }

}
