/*
 * Shows search results as a list inside the hosting AgfaPDFActivity and turns a tapped result into
 * a jump to that page. Contents come from the three-argument constructor or setResetContents. When
 * the framework recreates the fragment through the empty constructor, onCreateView rebuilds them
 * from the bundle written by onSaveInstanceState. Choosing a row hands the search word and page to
 * the activity's page viewer, closes the list through onBackPressed and reports the new page
 * index.
 */
package com.renvorio.mupdf.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.R;

import java.util.ArrayList;

@SuppressLint({ "NewApi", "ValidFragment" })
public class SearchDialogFragment extends ListFragment {

	static public final String TAG = "SearchDialogFragment";
	static public final String BACK_STACK_TRACE = "SearchDialogFragment";
	String text;
	ListAdapter listAdapter;
	Activity activityRef;
	View blankout;
	// Kept next to listAdapter so it can be written to the saved state bundle; the adapter itself
	// is not saved.
	ArrayList<AgfaPDFActivity.SearchAdapterWordEntry> entries;

	public SearchDialogFragment(ArrayList<AgfaPDFActivity.SearchAdapterWordEntry> newEntries,
			String newText, ListAdapter newListAdapter) {

		entries = newEntries;
		text = newText;
		listAdapter = newListAdapter;
	}

	// The framework uses this constructor when it recreates the fragment, leaving text, entries
	// and listAdapter null until onCreateView restores them.
	public SearchDialogFragment() {
	}

	public void setResetContents(ArrayList<AgfaPDFActivity.SearchAdapterWordEntry> newEntries,
			String newText, ListAdapter newListAdapter) {

		entries = newEntries;
		text = newText;
		listAdapter = newListAdapter;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activityRef = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View searchDialog;
		AgfaPDFActivity agfaPDFActivity = (AgfaPDFActivity) getActivity();

		// Both layouts must contain a ListView with the id android.R.id.list, which ListFragment
		// and the lookup below depend on.
		if (agfaPDFActivity.is1200X800Tablet())
			searchDialog = inflater.inflate(
					R.layout.agfapdfactivity_searchdialog_fragment_special,
					null);
		else
			searchDialog = inflater.inflate(
					R.layout.agfapdfactivity_searchdialog_fragment, null);

		View header = inflater.inflate(
				R.layout.agfapdfactivity_searchdialog_listview_header, null);
		View footer = inflater.inflate(R.layout.search_fragment_footer, null);

		ListView listView = (ListView) searchDialog
				.findViewById(android.R.id.list);
		TextView textViewClear = (TextView) (header
				.findViewById(R.id.agfapdfactivity_searchdialog_listview_header_clear_result));
		TextView textView = (TextView) (header
				.findViewById(R.id.agfapdfactivity_searchdialog_listview_header_textview));

		// Shows the activity's blankout view while the list is up; nothing in this class hides it
		// again.
		blankout = agfaPDFActivity.findViewById(R.id.blankout);
		blankout.setVisibility(View.VISIBLE);

		String resultsFor = getResources().getString(R.string.Results_for);
		String textViewStr = resultsFor + " '" + text + "'";
		textView.setText(textViewStr);
		textView.setBackgroundColor(AgfaPDFActivity.primaryColor);
		textViewClear.setBackgroundColor(AgfaPDFActivity.primaryColor);

		// Header and footer are added before setAdapter, which older platform versions require.
		listView.addHeaderView(header);
		listView.addFooterView(footer);

		if (listAdapter == null) {
			// check if it was due to reload
			fakeOnRestoreInstanceState(savedInstanceState);
		}
		listView.setAdapter(listAdapter);

		return searchDialog;
	}

	// Reads the keys that onSaveInstanceState writes, "text" and "parcelable"; with a null bundle
	// listAdapter stays null and the list is set with no adapter.
	private void fakeOnRestoreInstanceState(Bundle inStateBundle) {
		if (inStateBundle != null) {
			text = inStateBundle.getString("text");
			entries = inStateBundle.getParcelableArrayList("parcelable");
			listAdapter = ((AgfaPDFActivity) getActivity()).createSearchAdapter(
					entries);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row adapter's holder carries the row's page number; a click on a view whose
				// tag is null is skipped by the check below.
				AgfaPDFActivity.SearchDialogAdapter.ViewHolder vh = (AgfaPDFActivity.SearchDialogAdapter.ViewHolder) view.getTag();
				AgfaPDFActivity agfaPDFActivity = (AgfaPDFActivity) getActivity();
				// just proceed if list was processed
				if (vh != null && (vh instanceof AgfaPDFActivity.SearchDialogAdapter.ViewHolder)) {

					String text = vh.textViewNumber.getText().toString();
					String searchWord = agfaPDFActivity.deprecatedSearchDialogText;
					// The number text is parsed as the page index; text that is not an integer
					// throws NumberFormatException.
					int pageIndex = Integer.valueOf(text);

					agfaPDFActivity.mAgfaPDFPageViewer.showSearchHighlightEffectOnAttachBitmap = true;
					agfaPDFActivity.mAgfaPDFPageViewer.highlight = true;
					agfaPDFActivity.hideButtons = false;

					agfaPDFActivity.mAgfaPDFPageViewer.setSearchResultsInfos(
							agfaPDFActivity.core, searchWord, pageIndex);
					agfaPDFActivity.onBackPressed();

					agfaPDFActivity.notifyIndexChanged(pageIndex,
							AgfaPDFActivity.NOTIFYINDEXCHANGED_PAGE_LINK);
				}
			}
		});
	}

	// Stores text and entries under the keys that fakeOnRestoreInstanceState reads; reloadSearch
	// on the activity is set only when the entries were stored without an exception.
	@Override
	public void onSaveInstanceState(Bundle outState) {
		AgfaPDFActivity agfaPDFActivity = (AgfaPDFActivity) getActivity();
		outState.putString("text", text);
		try {
			outState.putParcelableArrayList("parcelable", entries);
			agfaPDFActivity.reloadSearch = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
