/*
 * Shows the user's own lists for one product and lets a tap add the product to a list or remove
 * it. setProductId clears the rows and loads two collections from UserListManager: the lists that
 * already hold the product, which the adapter marks disabled, and all own lists. A tap on a
 * disabled list removes the product and a tap on any other list adds it; on success the adapter's
 * disabled set is updated to match. As a registered list-change listener the view keeps its rows
 * in step with list events until release unregisters it and drops the adapter.
 */
package com.talbelio.itcher.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.UserListAdapter;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserListManager;
import com.talbelio.itcher.models.lists.UserListDescriptor;

import java.util.Collection;
import java.util.List;

public class AddToListRecyclerView extends RecyclerView implements UserListManager.ListChangeListener
{
	private UserListAdapter adapter;
	private UserListAdapter.UserListClickListener adapterListener;
	
	private String productId;
	/**
	 * Counts load requests. Each loadUserLists call takes the next value, and only the callback
	 * holding the latest value may fill the adapter. Example: setProductId("a") takes 1 and
	 * setProductId("b") takes 2, so a late answer for 1 finds 1 != 2 and is dropped.
	 */
	private int loadGeneration;
	
	public interface OnListOperationCallback
	{
		void onProductAdded();
		void onProductRemoved();
	}
	
	/**
	 * Optional; null means no notification. It is called only after a successful add or remove
	 * while the adapter still exists.
	 */
	private OnListOperationCallback operationCallback;
	
	public AddToListRecyclerView(Context context)
	{
		this(context, null);
	}
	
	public AddToListRecyclerView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public AddToListRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		setHasFixedSize(true);
		setItemViewCacheSize(10);
		setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		
		initAdapter();
	}
	
	private void initAdapter()
	{
		adapterListener = new UserListAdapter.UserListClickListener()
		{
			@Override
			public void onUserListClick(final UserListDescriptor listDescriptor)
			{
				// Taps are ignored until setProductId has given a product. The adapter's disabled
				// state decides the direction, so each tap toggles the product's membership in the
				// tapped list.
				if (productId != null)
				{
					if (adapter.isDisabled(listDescriptor)) // Product is part of this list already
					{
						UserListManager.getInstance().removeProductFromList(listDescriptor.getUserListId(), productId, new UserListManager.ListOperationCallback()
						{
							@Override
							public void onSuccess()
							{
								// release sets adapter to null, so a result that arrives
								// afterwards updates nothing and shows no toast.
								if (adapter != null)
								{
									adapter.removeDisabled(listDescriptor);
									
									if (operationCallback != null)
										operationCallback.onProductRemoved();
									
									try
									{
										NavigationManager.getInstance().showShortToast(String.format(getResources().getString(R.string.info_removed_from_user_list), listDescriptor.getUserListName()));
									}
									catch (IllegalStateException ise)
									{
										// The toast is skipped if it cannot be shown
									}
								}
							}
							
							@Override
							public void onError(String error)
							{
								Log.d("UserListRecyclerView", "An error occurred while removing product " + productId + " from list " + listDescriptor.getUserListId());
								NavigationManager.getInstance().showShortToastById(R.string.error_cannot_remove_product_from_user_list);
							}
						});
					}
					else // Product is not part of this list yet
					{
						UserListManager.getInstance().addProductToList(listDescriptor.getUserListId(), productId, new UserListManager.ListOperationCallback()
						{
							@Override
							public void onSuccess()
							{
								if (adapter != null)
								{
									adapter.addDisabled(listDescriptor);
									
									if (operationCallback != null)
										operationCallback.onProductAdded();
									
									try
									{
										NavigationManager.getInstance().showShortToast(String.format(getResources().getString(R.string.info_added_to_user_list), listDescriptor.getUserListName()));
									}
									catch (IllegalStateException ise)
									{
										// The toast is skipped if it cannot be shown
									}
								}
							}
							
							@Override
							public void onError(String error)
							{
								Log.d("UserListRecyclerView", "An error occurred while adding product " + productId + " to list " + listDescriptor.getUserListId());
								NavigationManager.getInstance().showShortToastById(R.string.error_cannot_add_product_to_user_list);
							}
						});
					}
				}
			}
		};
		
		// This is the only registration, and release is the only place that unregisters, so
		// release is what stops list events from reaching this view.
		UserListManager.getInstance().addListener(this);
		
		adapter = new UserListAdapter(null);
		adapter.setClickListener(adapterListener);
		setAdapter(adapter);
	}
	
	public void setProductId(String productId)
	{
		this.productId = productId;
		
		// Old rows are cleared at once so that rows for the previous product are not shown while
		// the new load runs.
		if (adapter != null)
		{
			adapter.clearItems();
		}
		
		loadUserLists();
	}
	
	public void setOnListOperationCallback(OnListOperationCallback callback)
	{
		this.operationCallback = callback;
	}
	
	private void loadUserLists()
	{
		final int generation = ++loadGeneration;
		
		UserListManager.whenInitialized(new UserListManager.InitCallback()
		{
			@Override
			public void onReady(boolean success)
			{
				// If the manager fails to initialise, nothing is loaded and no error is shown; the
				// rows stay empty.
				if (success)
				{
					UserListManager.getInstance().getUserListsForProduct(productId, new UserListManager.ListsCallback()
					{
						@Override
						public void onSuccess(final Collection<UserListDescriptor> listsProductIsIn)
						{
							// Own lists are requested only after the membership query succeeds, so
							// the adapter is filled only when both answers are available.
							UserListManager.getInstance().getOwnLists(new UserListManager.ListsCallback()
							{
								@Override
								public void onSuccess(Collection<UserListDescriptor> ownUserLists)
								{
									// Also skips the answer if a newer load began in the meantime
									// or the view was released.
									if (adapter != null && generation == loadGeneration)
									{
										adapter.setDisabledLists(listsProductIsIn);
										adapter.setUserLists(ownUserLists);
									}
								}
								
								@Override
								public void onError(String error)
								{
									Log.d("UserListRecyclerView", "Failed to load own user lists");
									NavigationManager.getInstance().showShortToastById(R.string.error_cannot_load_user_lists);
								}
							});
						}
						
						@Override
						public void onError(String error)
						{
							Log.d("UserListRecyclerView", "Failed to load own user lists that product is in already");
							NavigationManager.getInstance().showShortToastById(R.string.error_cannot_load_user_lists);
						}
					});
				}
			}
		});
	}
	
	public void release()
	{
		UserListManager.getInstance().removeListener(this);
		
		if (adapter != null)
		{
			// Nulling the adapter here is what the async callbacks test for, which turns any
			// pending answer into a no-op.
			adapter.release();
			
			adapterListener = null;
			adapter = null;
		}
		
		setAdapter(null);
	}

	@Override
	public void onListAdded(UserListDescriptor listDescriptor)
	{
		// Lists whose descriptor says they should not be displayed are never added.
		if(adapter != null && listDescriptor.shouldBeDisplayed())
		{
			adapter.addUserList(listDescriptor);
		}
	}
	
	@Override
	public void onListDeleted(String listId)
	{
		if(adapter != null)
		{
			adapter.removeUserList(listId);
		}
	}
	
	@Override
	public void onListUpdated(String listId,UserListDescriptor listDescriptor)
	{
		if(adapter != null)
		{
			adapter.updateUserList(listId, listDescriptor);
		}
	}
	
	@Override
	public void onProductsAdded(String userListId, List<String> products)
	{
		// A product change in any list reloads all rows for the current product, whichever list or
		// product the event names; the generation counter discards answers from the loads this
		// replaces.
		setProductId(productId);
	}
	
	@Override
	public void onProductsRemoved(String userListId, List<String> products)
	{
		setProductId(productId);
	}

	@Override
	public void onNotInterestedAdded(List<String> productIds)
	{
		
	}

	@Override
	public void onNotInterestedRemoved(List<String> productIds)
	{
		
	}
}
