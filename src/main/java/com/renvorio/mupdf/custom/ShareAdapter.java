/*
 * Builds share-target rows from ResolveInfo items. ArrayAdapter inflates or recycles the row and
 * fills its text view, then getView overwrites that text with the app's label and places the app's
 * icon on the left.
 */
package com.renvorio.mupdf.custom;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the apps that can share an article: each row shows the app's label with its icon.
 */
public class ShareAdapter extends ArrayAdapter<ResolveInfo> {
	private final int textViewResourceId;

	public ShareAdapter(Context context, int resource, int textViewResourceId, List<ResolveInfo> apps) {
		super(context, resource, textViewResourceId, apps);
		this.textViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter first sets the text from the item's toString(). The lines below replace it,
		// so the row layout only needs a TextView with textViewResourceId.
		View view = super.getView(position, convertView, parent);
		PackageManager packageManager = getContext().getPackageManager();
		ResolveInfo app = getItem(position);
		TextView text = (TextView) view.findViewById(textViewResourceId);
		text.setText(app.loadLabel(packageManager));
		// Intrinsic bounds draw the icon at its own size. The other three drawables are set to
		// null, so a recycled row keeps no stale drawable.
		text.setCompoundDrawablesWithIntrinsicBounds(app.loadIcon(packageManager), null, null, null);
		return view;
	}
}
