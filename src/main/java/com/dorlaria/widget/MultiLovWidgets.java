/*
 * Builds a multi-choice dialog from texts. On confirm it reports the checked entries as one
 * comma-joined string plus their positions to the registered listener, and cancel just closes the
 * dialog.
 */
package com.dorlaria.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;

import java.util.ArrayList;

public class MultiLovWidgets extends AbstractLovWidget {

	@Override
	protected void initDialog() {

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
		alt_bld.setTitle(VPClient.getInstance().getApplicationContext().getString(R.string.multilovwidgets_choose));

		// The empty listener keeps no state; check marks are read from the ListView only when the
		// positive button is pressed.
		alt_bld.setMultiChoiceItems(texts, null, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {

			}
		});

		alt_bld.setPositiveButton(VPClient.getInstance().getApplicationContext().getString(R.string.sure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				ListView list = ((AlertDialog) dialog).getListView();
				// Stays null when nothing is checked, so the listener then gets a null token and
				// an empty index array.
				String token = null;

				ArrayList<Integer> indexes = new ArrayList<Integer>();
				// Walks every row in order; e.g. with items A, B and C where A and C are checked,
				// the token is "A,C" and the indexes are [0, 2].
				for (int i = 0; i < list.getCount(); i++) {
					boolean checked = list.isItemChecked(i);
					if (checked) {
						indexes.add(i);
						if (token == null) {
							token = list.getItemAtPosition(i).toString();
						} else {
							token += "," + list.getItemAtPosition(i).toString();
						}
					}
				}

				// The listener is called before the dialog is dismissed.
				onItemSelected(token, indexes.toArray(new Integer[indexes.size()]));
				dialog.dismiss();

			}
		});

		alt_bld.setNegativeButton(VPClient.getInstance().getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog = alt_bld.create();
		// The activity reference is released after create; the button labels and title were taken
		// from the application context.
		activity = null;

	}


	private void onItemSelected(String token, Integer[] indexes) {
		// Without a registered listener the selection is discarded.
		if (onLovSelectedListener != null) {
			onLovSelectedListener.onMultiItemSelected(this, token, indexes);
		}
	}

}
