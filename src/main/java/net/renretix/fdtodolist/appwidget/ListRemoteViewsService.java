/*
 * Supplies the widget grid with a WidgetListFactory built on the application context.
 */
package net.renretix.fdtodolist.appwidget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class ListRemoteViewsService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WidgetListFactory(this.getApplicationContext(), intent);
	}

}
