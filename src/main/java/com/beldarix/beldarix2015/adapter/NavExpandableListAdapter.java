/*
 * Feeds an ExpandableListView from a list of section items and a map from each section to its
 * entries. Groups and children both go through one bind method. It reuses or inflates a text row,
 * then sets the icon and title from the item's tag, along with the colour, dimming and left
 * padding. Only the indent differs: 0dp for sections and 24dp for entries. Ids are plain positions
 * and hasStableIds is false, so the list does not rely on them across data changes.
 */
package com.beldarix.beldarix2015.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.model.nav.NavigationItem;

import java.util.HashMap;
import java.util.List;

/**
 * The navigation drawer: sections (groups) and their entries (children), each with its icon and
 * title; dark entries are drawn in light text.
 */
public class NavExpandableListAdapter extends BaseExpandableListAdapter
{
    private final Context context;
    private final List<NavigationItem> groups;
    /**
     * Keyed by the section item itself. A section with no entry in the map counts as having no
     * children.
     */
    private final HashMap<NavigationItem, List<NavigationItem>> children;

    public NavExpandableListAdapter(Context context, List<NavigationItem> groups, HashMap<NavigationItem, List<NavigationItem>> children)
    {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        List<NavigationItem> items = children.get(groups.get(groupPosition));
        return (items != null) ? items.size() : 0;
    }

    @Override
    public NavigationItem getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public NavigationItem getChild(int groupPosition, int childPosition)
    {
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        return bind(getGroup(groupPosition), convertView, parent, 0);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        return bind(getChild(groupPosition, childPosition), convertView, parent, 24);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every entry is selectable, disabled ones included. The enabled state only changes the
        // row's alpha.
        return true;
    }

    private View bind(NavigationItem item, View convertView, ViewGroup parent, int indentDp)
    {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_text_list_item, parent, false);
            // The layout's own text colour, restored on rows that are not dark.
            convertView.setTag(((TextView) convertView.findViewById(R.id.list_item_title)).getTextColors());
        }
        ImageView icon = convertView.findViewById(R.id.list_item_icon);
        TextView title = convertView.findViewById(R.id.list_item_title);
        icon.setImageResource(item.getTag().icon);
        title.setText(item.getTag().title);
        // Dark items get white text and all others get the saved colours, because a recycled row
        // may still carry white from an earlier dark item.
        if (item.isDark())
            title.setTextColor(Color.WHITE);
        else
            title.setTextColor((ColorStateList) convertView.getTag());
        convertView.setAlpha(item.isEnabled() ? 1f : 0.4f);
        // At density 2.0, a section gets 0 + 24 = 24px of left padding and an entry gets 48 + 24 =
        // 72px. The other paddings are kept from the view.
        int indent = (int) (indentDp * context.getResources().getDisplayMetrics().density);
        convertView.setPadding(indent + (int) (12 * context.getResources().getDisplayMetrics().density),
                convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
        return convertView;
    }
}
