/*
 * Shows the FAQ as a vertical list that fills in once an asynchronous load completes. onCreate
 * first sets up the list with an empty adapter and wires the back button to close the screen. It
 * then asks FaqManager for the entries. On success they go into the adapter; on failure a toast is
 * shown instead. The loader is hidden in both cases.
 */
package com.talbelio.itcher.activities;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.FaqAdapter;
import com.talbelio.itcher.managers.FaqManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.models.faq.FaqEntry;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FaqActivity extends AppCompatActivity {

  private FaqAdapter faqAdapter;

  private void setupList() {

    final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.faq_list);

    faqAdapter = new FaqAdapter();

    // A single pixel value is used for the spacing on every side of each item.
    final int spacing = getResources().getDimensionPixelOffset(R.dimen.faq_list_spacing);

    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
          RecyclerView.State state) {
        // Only the first item gets top spacing, while every item gets bottom spacing. With spacing
        // 16px, the first item sits 16px below the list top and neighbouring items are 16px apart,
        // not 32px.
        if (parent.getChildAdapterPosition(view) == 0) {
          outRect.top = spacing;
        }

        // A chained assignment sets the bottom, left and right offsets to the same spacing.
        outRect.bottom = outRect.left = outRect.right = spacing;

      }
    });

    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(faqAdapter);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_faq);

    // The adapter is created here, before the load starts, so it already exists when the success
    // callback calls setEntries.
    setupList();

    View backButton = findViewById(R.id.activity_back_button);
    final ProgressBar loader = (ProgressBar) findViewById(R.id.loader);

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });


    FaqManager.getInstance().loadFaq(new Callback<List<FaqEntry>>() {
      @Override
      public void success(List<FaqEntry> current, Response response) {
        faqAdapter.setEntries(current);
        // INVISIBLE hides the loader but keeps the space it takes in the layout.
        loader.setVisibility(View.INVISIBLE);
      }

      @Override
      public void failure(RetrofitError error) {
        NavigationManager.getInstance().showShortToastById(R.string.error_loading_faq);
        loader.setVisibility(View.INVISIBLE);
      }
    });
  }
}
