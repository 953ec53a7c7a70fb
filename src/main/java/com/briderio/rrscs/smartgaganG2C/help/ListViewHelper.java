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
			ListAdapter adapter = lv.getAdapter();
			if (adapter != null) {
				int totalHeight = 0;
				// Each row is measured at most as wide as the list, so long text wraps as it will
				// on screen. Before its first layout the list has no width yet: the rows are then
				// measured unconstrained, and measured again once the list is laid out with a
				// width.
				int widthSpec = View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.AT_MOST);
				if (lv.getWidth() == 0) {
					widthSpec = View.MeasureSpec.UNSPECIFIED;
					lv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
						@Override
						public void onLayoutChange(View v, int left, int top, int right, int bottom,
								int oldLeft, int oldTop, int oldRight, int oldBottom) {
							if (v.getWidth() > 0) {
								v.removeOnLayoutChangeListener(this);
								setListViewHeight((ListView) v);
							}
						}
					});
				}
				for (int i = 0; i < adapter.getCount(); i++) {
					View listItem = adapter.getView(i, null, lv);
					listItem.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = lv.getLayoutParams();
				int divHeight = lv.getDividerHeight();
				// Rows plus the gaps between them. For example, 3 rows of 50 px with a 2 px
				// divider give 150 + 2 * 2 = 154 px, and no rows give 0.
				params.height = totalHeight + (divHeight * Math.max(0, adapter.getCount() - 1));        
				lv.setLayoutParams(params);

				Log.i("height of listItem:", String.valueOf(totalHeight));
			}
		}
		catch (Exception e) {e.printStackTrace();}
	}
}
