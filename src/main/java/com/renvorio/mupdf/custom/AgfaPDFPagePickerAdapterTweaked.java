/*
 * Feeds a thumbnail strip of PDF pages, with one page per cell in portrait and two facing pages
 * per cell in landscape. parseJSONFromString runs first. It flattens the sections of an edition
 * description into pdfPositions, one JSON entry per PDF page in reading order, and records each
 * section's range of PDF indexes and display orders. getView picks a layout from the cell
 * position. The view builders read pdfPositions and the section-ending list into a holder kept as
 * the view's tag. pdfPositions is static, so every adapter instance shares the edition parsed
 * last.
 */
package com.renvorio.mupdf.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.artifex.mupdfdemo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AgfaPDFPagePickerAdapterTweaked extends ArrayAdapter<Object> {

	LayoutInflater inflater;
	int mLength;
	int mLengthLandscape;
	boolean isLandscape = false;

	public AgfaPDFPagePickerAdapterTweaked(Context c, int length, boolean landscape) {
		super(c, 0);
		inflater = LayoutInflater.from(c);
		mLength = length;
		// Page 0 stands alone, then pages pair up. With 10 pages there are 6 cells (0; 1-2 up to
		// 7-8; 9). With 9 pages there are 5 cells, and the last pair is 7-8.
		mLengthLandscape = length / 2 + 1;
		isLandscape = landscape;
	}

	@Override
	public int getCount() {
		// The count comes from the length given to the constructor, not from the size of
		// pdfPositions.
		return isLandscape ? mLengthLandscape : mLength;
	}

	/**
	 * Per-cell view references kept in the view's tag, so a recycled view skips findViewById, plus
	 * the section data of the page it shows.
	 */
	public class ViewHolder {
		public ImageView pdfImg; // Regular img
		public View stripColor;
		public View sectionBackdrop;
		public View pageNumBackdrop;
		public TextView pageNum;
		public ProgressBar progressBar;
		public boolean isEndingSection;
		public String sectionName;
		
		//Fields to see which indexes the sections begin and end
		public int begin, end; 
		/**
		 * Display orders of every page in this holder's section, in JSON order.
		 */
		public List<Integer> pagePos;
		
		public View sectionBackdropGroup;
		
	}

	/**
	 * Two-page counterpart of ViewHolder for the left and right pages of a landscape spread.
	 */
	public class ViewHolderLandscape {
		public ImageView leftPdfImg;
		public View leftStripColor;
		public View leftSectionBackdrop;
		public View leftPageNumBackdrop;
		
		public ImageView rightPdfImg;
		public View rightStripColor;
		public View rightSectionBackdrop;
		public View rightPageNumBackdrop;
		public ProgressBar progressBar;
		public boolean leftIsEndingSection;
		public boolean rightIsEndingSection;
		public String sectionNameLeft;
		public String sectionNameRight;
		
		//Fields to see which indexes the sections begin and end
		public int posIn;
		public int leftIndex, rightIndex;
		public List<Integer> pagePosLeft, pagePosRight;
		
		public TextView pageNumL;
		
		public TextView pageNumR;
	}
	
	//JSON fields
	public static JSONArray pdfPositions = null;
	
	public String pdfName = null;
	
	public String editionName = null;
	public String kioskTitle = null;
	
	public JSONObject pdfSectionTexts = null; 
	static final String TAG = "PDFPagePickerAdapter";
	
	/**
	 * Section bounds kept as strings, one entry per section in JSON order, by display order and by
	 * PDF index. The views look positions up with String.valueOf, so the entries must stay
	 * strings.
	 */
	public ArrayList<String> pdfSectionBeginningIndexes = null;
	private ArrayList<String> pdfSectionEndingIndexes = null;

	public ArrayList<String> pdfSectionBeginningPdfIndexes = null;
	private ArrayList<String> pdfSectionEndingPdfIndexes = null;
	

	/**
	 * Rebuilds every parsed structure from scratch, so a second call replaces the previous edition
	 * instead of adding to it. A missing "title", "editionName", "sections", section "color",
	 * "name" or "pages", or page "displayOrder" throws JSONException and leaves the fields partly
	 * filled.
	 */
	public void parseJSONFromString(String stringJSON) throws JSONException {
		//Fields we need to initialize
		pdfPositions = new JSONArray();
		
		pdfSectionTexts = new JSONObject();
		pdfSectionBeginningIndexes = new ArrayList<String>();
		pdfSectionEndingIndexes = new ArrayList<String>();
		
		pdfSectionBeginningPdfIndexes = new ArrayList<String>();
		pdfSectionEndingPdfIndexes = new ArrayList<String>();
		
		JSONObject jsonObject = new JSONObject(stringJSON);
		pdfName = jsonObject.getString("title");
		kioskTitle = jsonObject.getString("editionName");
		
		// Use PDF name as edition title
		editionName = pdfName;

		JSONArray sections = jsonObject.getJSONArray("sections");
		
		
		// This running index spans all sections, so each page's entry lands in pdfPositions at its
		// PDF page index.
		int pdfIndex = 0;
		
		for (int i = 0; i < sections.length(); i++) {
			
			//We get a section
			JSONObject section = sections.getJSONObject(i);
			JSONObject sectionColor = section.getJSONObject("color");
			String sectionColorStr = parseColor(sectionColor);
			String sectionGroupName = section.getString("name");
			JSONArray pages = section.getJSONArray("pages");
			
			//Bounds of this section
			int beginningSectionPdfIndex = -1;
			int endingSectionPdfIndex = -1;
			
			int beginningSectionIndexPageName = -1;
			int endingSectionIndexPageName = -1;
			
			int total = pages.length();
			for (int j = 0; j  < total; j++) { 
				
				JSONObject page = pages.getJSONObject(j);
				String pageNumberOrder = page.getString("displayOrder");
				JSONObject eachPdfPages = new JSONObject();
				eachPdfPages.put("color", sectionColorStr);
				eachPdfPages.put("displayOrder", pageNumberOrder);
				eachPdfPages.put("index", String.valueOf(pdfIndex));
				eachPdfPages.put("sectionName", sectionGroupName);
				// Every page entry holds the whole pages array of its section, which lets a view
				// list all display orders of that section.
				eachPdfPages.put("pages", pages);
				eachPdfPages.put("pageCount", total);

				// Put this page at its correct index
				pdfPositions.put(eachPdfPages);
				
				// Now we get the beginning page index and ending page index
				int currentPageNumberOrder = Integer.valueOf(pageNumberOrder);
				
				if (j == 0) {
					beginningSectionPdfIndex = pdfIndex;
					// PDF bounds come from position alone: 4 pages starting at pdfIndex 10 span 10
					// to 13. Display-order bounds track the lowest and highest values seen, so
					// pages need not be listed in order.
					endingSectionPdfIndex = pdfIndex + total - 1;
					beginningSectionIndexPageName = currentPageNumberOrder;
					endingSectionIndexPageName = currentPageNumberOrder;
				} else {
				
					if (currentPageNumberOrder < beginningSectionIndexPageName) {
						beginningSectionIndexPageName = currentPageNumberOrder;
					}
					if (currentPageNumberOrder > endingSectionIndexPageName) {
						endingSectionIndexPageName = currentPageNumberOrder;
					}
					
				}
				
				pdfIndex++;
			}
			
			// A section with no pages adds -1 to all four lists.
			pdfSectionBeginningIndexes.add(String.valueOf(beginningSectionIndexPageName));
			pdfSectionEndingIndexes.add(String.valueOf(endingSectionIndexPageName));
			pdfSectionBeginningPdfIndexes.add(String.valueOf(beginningSectionPdfIndex));
			pdfSectionEndingPdfIndexes.add(String.valueOf(endingSectionPdfIndex));
			
			//Gets the text that we will show in the section's middle
			int sectionCenterIndex = (beginningSectionIndexPageName + endingSectionIndexPageName) / 2;
			String sectionCenterIndexString = String.valueOf(sectionCenterIndex);

			//Now we put the sectionName into the relevant indexes
			JSONObject eachPdfPages = new JSONObject();
			eachPdfPages.put("name", sectionGroupName);
			
			// Records whether the section's page count is even; 4 pages gives true.
			if (total % 2 == 0) { //total pages
				eachPdfPages.put("isSectionTotalEven", true);
			} else {
				eachPdfPages.put("isSectionTotalEven", false);
				
			}
			
			pdfSectionTexts.put(sectionCenterIndexString, eachPdfPages);

		}

	}

	/**
	 * Builds "#RRGGBB" from the decimal strings under "red", "green" and "blue", the form
	 * Color.parseColor reads. Example: 200, 10 and 0 give "#C80A00".
	 */
	public static String parseColor(JSONObject colorObject) throws JSONException {
		
		final String red = "red";
		final String green = "green";
		final String blue = "blue";
		
		String decred = colorObject.getString(red);
		String decgreen = colorObject.getString(green);
		String decblue = colorObject.getString(blue);
		
		String hexred = decToHexCol(decred);
		String hexgreen = decToHexCol(decgreen);
		String hexblue = decToHexCol(decblue);
		
		
		return "#" + hexred + hexgreen + hexblue;
	}
	
	/**
	 * Pads decToHex output to two characters: "" (from 0) becomes "00" and "A" becomes "0A".
	 * Results of two or more characters are logged and returned unchanged, so values above 255
	 * give more than two digits.
	 */
	public static String decToHexCol(String decColor) {
		String endResult = decToHex(decColor);
		if (endResult.length() == 0) {
			endResult = "00";
		} else if (endResult.length() == 1) {
			endResult = "0" + endResult;
		} else {
			Log.v(TAG, "endResult Error: " + endResult);
		}
		
		return endResult;
	}
	
	/**
	 * Recursive: returns the hex of number / 16 followed by the digit for number % 16, and returns
	 * an empty string at 0. For 200, 200 % 16 = 8 and 200 / 16 = 12 gives "C", and 12 / 16 = 0
	 * gives "", so the result is "C8".
	 */
	public static String decToHex(String decStr) {
		
		int number = Integer.parseInt(decStr);
		
		String endResult = "";
		int currentPower = number % 16;
		
		if (number == 0) {
			return endResult;
		} else {
			switch(currentPower)
			{
				case 10: endResult = "A"; break;
				case 11: endResult = "B"; break;
				case 12: endResult = "C"; break;
				case 13: endResult = "D"; break;
				case 14: endResult = "E"; break;
				case 15: endResult = "F"; break;
				default: endResult = Integer.toString(currentPower) + endResult; break;
			}
		}
		
		return 	 decToHex(Integer.toString(number / 16)) + endResult;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// In landscape, cell 0 and, when the page count is even, the last cell hold a single page
		// and use the portrait layout. That page's index is position * 2 - 1: with 10 pages the
		// last cell is 5 and shows page 9.
		if (isLandscape) {
			if (position == 0
					|| (position == mLengthLandscape - 1 && mLength % 2 == 0))
				return getViewPortrait(position == 0 ? 0 : position * 2 - 1,
						convertView, parent);

			else
				return getViewLandscape(position, convertView, parent);
		} else {
			return getViewPortrait(position, convertView, parent);
		}
	}

	public View getViewLandscape(int position, View convertView, ViewGroup parent) {
		ViewHolderLandscape holder;
		
		int positionIndexLeft, positionIndexRight = 0;
		// Cell n shows pages 2n - 1 and 2n; cell 3 shows pages 5 and 6.
		positionIndexLeft = (position == 0) ? 0 : position * 2 - 1;
		positionIndexRight = positionIndexLeft + 1;
		
		// A recycled view is reused together with the holder in its tag; only a new view is
		// inflated and wired up.
		if (convertView == null) {
			
			holder = new ViewHolderLandscape();
			convertView = inflater.inflate(R.layout.agfapdfpagepicker_thumbnail_landscape, null);
			
			//Left page initialize data
			holder.leftSectionBackdrop = convertView.findViewById(R.id.agfapdfpagepicker_thumbnail_section_color_left);
			holder.leftPageNumBackdrop = convertView.findViewById(R.id.agfapdfpagepicker_thumbnail_page_num_color_left);
			holder.leftStripColor = convertView.findViewById(R.id.agfapdfpagepicker_thumbnail_strip_color_left);
			holder.leftPdfImg = (ImageView) convertView.findViewById(R.id.agfapdfpagepicker_thumbnail_imageview_left);
			(holder.leftPdfImg).setBackgroundColor(0xFF000000);
			
			
			holder.rightSectionBackdrop = convertView.findViewById(R.id.agfapdfpagepicker_thumbnail_section_color_right);
			holder.rightPageNumBackdrop = convertView.findViewById(R.id.agfapdfpagepicker_thumbnail_page_num_color_right);
			holder.rightStripColor = convertView.findViewById(R.id.agfapdfpagepicker_thumbnail_strip_color_right);
			holder.rightPdfImg = (ImageView) convertView.findViewById(R.id.agfapdfpagepicker_thumbnail_imageview_right);
			
			(holder.rightPdfImg).setBackgroundColor(0xFF000000);
			holder.pageNumL = (TextView) convertView.findViewById(R.id.agfapdfpagepicker_thumbnail_page_text_left);
			holder.pageNumL.setTypeface(Settings.getPlainTypeface());
			holder.pageNumR = (TextView) convertView.findViewById(R.id.agfapdfpagepicker_thumbnail_page_text_right);
			holder.pageNumR.setTypeface(Settings.getPlainTypeface());
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.agfapdfpagepicker_thumbnail_landscape_progressbar);
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderLandscape) convertView.getTag();
		}
		
		String colorStr;
		String leftPageNumber;
		String rightPageNumber;

		try {
			
			if (pdfPositions != null) {
				// An index past the end of pdfPositions throws JSONException. The catch below then
				// skips the rest of the left-page setup, and the view is still returned.
				JSONObject pdfPositionDecorate = pdfPositions.getJSONObject(positionIndexLeft);
				colorStr = pdfPositionDecorate.getString("color");
				
				leftPageNumber = pdfPositionDecorate.getString("displayOrder");
				
				int leftDisplayOrder = Integer.parseInt(leftPageNumber);
				// The right label is the right page's own display order.
				int rightDisplayOrder = Integer.parseInt(pdfPositions.getJSONObject(positionIndexRight).getString("displayOrder"));
				
				holder.pagePosLeft = new ArrayList<Integer>();
				
				
				String txtFirst = "" + leftDisplayOrder;
				holder.pageNumL.setText(txtFirst);
				String txt = "" + rightDisplayOrder;
				holder.pageNumR.setText(txt);

				int colorInt = Color.parseColor(colorStr);
				
				(holder.leftStripColor).setBackgroundColor(colorInt);
				
				
				holder.sectionNameLeft = pdfPositionDecorate.getString("sectionName");
				
				JSONArray pages = pdfPositionDecorate.getJSONArray("pages");
				// pagePosLeft collects the display order of every page in the left page's section.
				for (int i = 0; i < pages.length(); i++) {
					JSONObject item = pages.getJSONObject(i);
					
					String displayOrder = item.getString("displayOrder");
					int idNumOrder = Integer.parseInt(displayOrder);
					
					holder.pagePosLeft.add(idNumOrder);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		//Now we see if the left page is a section ending
		if (pdfSectionEndingPdfIndexes.contains( String.valueOf(positionIndexLeft) )) {
			
			holder.leftIsEndingSection = true;
		}
		else { 
			
			
			
			holder.leftIsEndingSection = false;
			
			
			
		}
		
		
		//Safe for right page
		if (positionIndexRight < mLength) {
			
			try {
				
				JSONObject pdfPositionDecorate = pdfPositions.getJSONObject(positionIndexRight);
				colorStr = pdfPositionDecorate.getString("color");
				int colorInt = Color.parseColor(colorStr);
				(holder.rightStripColor).setBackgroundColor(colorInt);
				
				holder.pagePosRight = new ArrayList<Integer>();
				
				
				holder.sectionNameRight = pdfPositionDecorate.getString("sectionName");
				
				JSONArray pages = pdfPositionDecorate.getJSONArray("pages");
				for (int i = 0; i < pages.length(); i++) {
					JSONObject item = pages.getJSONObject(i);
					
					String displayOrder = item.getString("displayOrder");
					int idNumOrder = Integer.parseInt(displayOrder);
					
					holder.pagePosRight.add(idNumOrder);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			if (pdfSectionEndingPdfIndexes.contains( String.valueOf(positionIndexRight) )) {
				holder.rightIsEndingSection = true;
				
				
				
			}
			else { 
				
				holder.rightIsEndingSection = false;
				
				
				
			}
		}
		
		
		
		return convertView;
	}

	public View getViewPortrait(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.agfapdfpagepicker_thumbnail, null);
			holder.pdfImg = (ImageView) convertView.findViewById(R.id.agfapdfpagepicker_thumbnail_imageview);
			
			holder.pdfImg.setBackgroundColor(0xFF000000);
			holder.pageNum = (TextView) convertView.findViewById(R.id.agfapdfpagepicker_thumbnail_page_text);
			holder.pageNum.setTypeface(Settings.getPlainTypeface());
			holder.stripColor = convertView.findViewById(R.id.agfapdfpagepicker_thumbnail_strip_color);
			holder.sectionBackdrop = convertView.findViewById(R.id.agfapdfpagepicker_thumbnail_section_color);
			holder.pageNumBackdrop = convertView.findViewById(R.id.agfapdfpagepicker_thumbnail_page_num_color);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.agfapdfpagepicker_thumbnail_progressbar);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String colorStr;
		String pageNumber;
		int colorInt;
		
		try {
			// TODO: check if in bounds
			if (pdfPositions != null) {
				// With an index past the end, the catch prints the exception and the label and
				// strip keep the values from the holder's previous use.
				JSONObject pdfPositionDecorate = pdfPositions.getJSONObject(position);
				colorStr = pdfPositionDecorate.getString("color");
				pageNumber = pdfPositionDecorate.getString("displayOrder");
				
				holder.pageNum.setText(pageNumber);
				
				colorInt = Color.parseColor(colorStr);
				
				holder.stripColor.setBackgroundColor(colorInt);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		
		// If we have a section ending, we can show its text
		if (this.pdfSectionEndingPdfIndexes != null && this.pdfSectionEndingPdfIndexes.contains(String.valueOf(position))) {
			holder.isEndingSection = true;
			
		} else {
			
			holder.isEndingSection = false;
			
			
		}
		
		
		if (pdfPositions != null) {
			// A fresh list replaces the holder's previous one, so a recycled cell never adds to
			// the page numbers of an earlier page.
			holder.pagePos = new ArrayList<Integer>();
			
			try {
				JSONObject pdfPosition = pdfPositions.getJSONObject(position);
				holder.sectionName = pdfPosition.getString("sectionName");
				
				
				JSONArray pages = pdfPosition.getJSONArray("pages");
				// Collects the display orders of all pages in this page's section, the same way as
				// the landscape path.
				for (int i = 0; i < pages.length(); i++) {
					JSONObject item = pages.getJSONObject(i);
					
					String displayOrder = item.getString("displayOrder");
					int idNumOrder = Integer.parseInt(displayOrder);
					
					holder.pagePos.add(idNumOrder);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
		
		
		return convertView;
	}
	

}
