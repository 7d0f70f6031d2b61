package com.mineren;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * The home-screen icon with the count of unviewed vidMails; a tap opens Activity_Main.
 */
public class AppWidgetProvider_Icon extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		// IntentService_Network asks for an update without naming the widgets, so every widget of
		// this provider is updated.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
				&& !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, AppWidgetProvider_Icon.class)));
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		int count = new DB_AccountHandler(context).getUnviewedCount();
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, Activity_Main.class),
				0);
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			views.setTextViewText(R.id.txtCount, Integer.toString(count));
			views.setOnClickPendingIntent(R.id.widget_relative_layout, open);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
