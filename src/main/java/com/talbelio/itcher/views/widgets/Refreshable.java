package com.talbelio.itcher.views.widgets;

/**
 * Notified when its content should be refreshed.
 * 
 * 
 */
public interface Refreshable {

	/**
	 * Called when content should be reloaded; no result is returned.
	 */
	public void refresh();

}
