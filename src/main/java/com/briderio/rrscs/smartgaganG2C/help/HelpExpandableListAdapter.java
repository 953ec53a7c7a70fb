/*
 * Shows help topics in an expandable list: the title list sets how many groups there are and their
 * order, and each group's child lines are found by looking its title up in the map. Rows come from
 * one layout for groups and another for children, and a view the list hands back for reuse is
 * rebound instead of being inflated again.
 */
package com.briderio.rrscs.smartgaganG2C.help;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.briderio.rrscs.smartgaganG2C.R;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter that displays the help topics as groups and their help lines as
 * children of an expandable list.
 */
public class HelpExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> groupList;
	/**
	 * Every title in groupList has to be a key here; a missing key makes getChild and
	 * getChildrenCount throw a NullPointerException.
	 */
	private HashMap<String, List<String>> childMap;

	public HelpExpandableListAdapter(Context context, List<String> groupList, HashMap<String, List<String>> childMap) {
		this.context = context;
		this.groupList = groupList;
		this.childMap = childMap;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childMap.get(groupList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group, so different groups repeat the same ids;
		// hasStableIds returning false fits this.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final String expandedListText = (String) getChild(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating without a parent means layout params set on the layout's root in XML are
			// not applied to the row.
			convertView = li.inflate(R.layout.help_list_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.expandedListItem);
		tv.setText(expandedListText);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childMap.get(groupList.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final String listTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.help_list_group, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.listTitle);
		// The bold style is set on every bind, so a reused group row is bold whether or not it was
		// newly inflated.
		tv.setTypeface(null, Typeface.BOLD);
		tv.setText(listTitle);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
