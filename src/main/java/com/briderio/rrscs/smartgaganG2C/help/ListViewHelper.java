package com.briderio.rrscs.smartgaganG2C.help;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Helper class for sizing list views to their content.
 */
public class ListViewHelper {

	/**
	 * Sets the height of a list view to the total height of all its items
	 * and dividers.
	 * 
	 * @param lv List view whose height is set
	 */
	public static void setListViewHeight(ListView lv) {
		// Any exception is only printed and never reaches the caller.
		try {
			ListAdapter la = lv.getAdapter();
			if (la != null) {
				int totalHeight = 0;
				for (int i = 0; i < la.getCount(); i++) {
					View listItem = la.getView(i, null, lv);
					// Passing 0 for both specs means UNSPECIFIED, so each row reports its natural
					// height without the list's width limit.
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = lv.getLayoutParams();
				int divHeight = lv.getDividerHeight();
				// Rows plus the gaps between them. For example, 3 rows of 50 px with a 2 px
				// divider give 150 + 2 * 2 = 154 px.
				params.height = totalHeight + (divHeight * (la.getCount() - 1));        
				lv.setLayoutParams(params);

				Log.i("height of listItem:", String.valueOf(totalHeight));
			}
		}
		catch (Exception e) {e.printStackTrace();}
	}
}
