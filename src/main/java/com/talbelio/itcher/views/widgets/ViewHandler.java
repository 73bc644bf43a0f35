/*
 * Contract for code that acts on a given View.
 */
package com.talbelio.itcher.views.widgets;

import android.view.View;

public interface ViewHandler {

	public void handle(View v);

}
