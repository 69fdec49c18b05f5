/*
 * Builds a single-choice list dialog from texts; tapping an entry closes the dialog and reports
 * the entry's position through onItemSelected.
 */
package com.dorlaria.widget;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;

public class LovWidgets extends AbstractLovWidget {

	@Override
	protected void initDialog() {
		lstLovs = new ListView(activity);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_expandable_list_item_1, texts);
		lstLovs.setAdapter(adapter);
		lstLovs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before the selection is reported.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				onItemSelected(position);
			}
		});
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The title comes from the application context because activity is cleared below.
        builder.setTitle(VPClient.getInstance().getApplicationContext().getString(R.string.lovwidgets_choose));
        builder.setView(lstLovs);
		
        dialog = builder.create();
        // The widget drops its activity reference once the dialog holds what it needs.
        activity = null;
	}

}
