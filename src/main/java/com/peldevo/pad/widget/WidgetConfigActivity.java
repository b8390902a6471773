/*
 * Lets the user pick which section a home-screen widget will show when the widget is placed.
 * onCreate reads the widget id from the launching intent and marks the result as cancelled. It
 * then lists a copy of SectionManager's sections through WidgetConfigAdapter, or shows a dialog
 * when there are none. Tapping a row stores the section's id and type in the "widgetSave"
 * preferences under keys built from the widget id. It then asks WidgetProvider to update that
 * widget and returns the id with RESULT_OK.
 */
package com.peldevo.pad.widget;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.activity.CoverPageActivity;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

public class WidgetConfigActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	ArrayList<Section> sections;
	private ListView listView;
	private WidgetConfigAdapter adapter;
	private int widgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xgwidget_config);

		// Set before anything else so that every early exit reports cancellation, whether it is an
		// invalid id, the back button or a dialog button; the app widget host drops a widget whose
		// configuration is cancelled.
		setResult(RESULT_CANCELED);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// An id that is missing or invalid leaves nothing to configure, so the activity closes
		// with the cancelled result set above.
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		
		// The list is a copy, and onItemClick indexes straight into it by row position.
		sections = SectionManager.getInstance().copySections();
		// With no sections the dialog offers two ways out: the positive button opens
		// CoverPageActivity as a launcher main intent so sections can be added, and the negative
		// one just closes. Both leave the result cancelled.
		if (sections == null || sections.size() == 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提醒");
			dialog.setMessage("没有频道可供选择，点击确定进入首页添加频道");
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent moveToMain = new Intent();
					moveToMain.setClass(WidgetConfigActivity.this, CoverPageActivity.class);
					moveToMain.setAction(Intent.ACTION_MAIN);
					moveToMain.addCategory(Intent.CATEGORY_LAUNCHER);
					startActivity(moveToMain);
					WidgetConfigActivity.this.finish();
				}
			});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					WidgetConfigActivity.this.finish();
				}
			});
			dialog.show();
		}
		
		TextView titleView = (TextView) findViewById(R.id.top_banner_title);
		titleView.setText("选择频道");
		
		View leftView = findViewById(R.id.left_button);
		leftView.setVisibility(View.GONE);
		
		adapter = new WidgetConfigAdapter(sections);
		listView = (ListView) findViewById(R.id.widget_detaillist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	
	/**
	 * Finishes without setting a result, so the RESULT_CANCELED from onCreate stands and the
	 * widget is not configured.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
	}


	/**
	 * Stores the choice for this widget. For example, widget 42 writes "42_SectionId" and
	 * "42_SectionType". WidgetSections reads these keys back, WidgetStateStore.clear deletes them
	 * and WidgetProvider scans them on media mount.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FlurryHelper.logEventResource(R.string.event_plugin_add);
		
		Section section = sections.get(position);

		int widgetId = this.widgetId;
		String sectionId = section.getId();
		int sectionType = section.getSectionType().value;
		
		Context context = this;
		SharedPreferences settings = context.getSharedPreferences("widgetSave", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("" + widgetId + "_SectionId", sectionId);
		editor.putInt("" + widgetId + "_SectionType", sectionType);
		TaskExecutor.commit(editor);

		// Sent after the preferences are written, because the UPDATE broadcast makes
		// WidgetProvider start a loader that reads the section back from them.
		sendBroadcast(WidgetProvider.buildControlIntent(this, this.widgetId, WidgetProvider.UPDATE));
		
		//返回处理
		Intent result = new Intent();
		// The host expects the widget id back with RESULT_OK to finish placing the widget.
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
		setResult(RESULT_OK, result);
		finish();
	}
	
	/**
	 * Adds the themed backgrounds of the config layout and the top banner on top of the base
	 * theme.
	 */
	@Override
	public final void applyTheme() {
		super.applyTheme();
		
		ThemeManager manager = themeHelper;
		manager.setViewBackground(this, R.id.xgwidget_config_layout, R.drawable.background);
		manager.setViewBackground(this, R.id.top_banner, R.drawable.top_banner);
	}
}
