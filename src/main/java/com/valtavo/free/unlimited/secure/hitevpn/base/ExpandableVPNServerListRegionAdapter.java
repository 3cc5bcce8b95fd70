/*
 * Base for expandable server lists. It keeps the groups in one list, answers the
 * BaseExpandableListAdapter queries from that list, and leaves drawing to the groups. A row is
 * inflated only when the list offers none to reuse, and the subclass's view holder is stored in
 * the row's tag at that moment. On reuse the tag is cast back and the group renders into it.
 * Neither addAll nor clear notifies the list view.
 */
package com.valtavo.free.unlimited.secure.hitevpn.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.valtavo.free.unlimited.secure.hitevpn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An expandable list of server groups. Rows are inflated here, their views looked up once by the
 * subclass's view holders, and drawn by the group itself.
 */
public abstract class ExpandableVPNServerListRegionAdapter<P extends Parent<C, CVH, PVH>, C, CVH extends BaseExpandableChildViewHolder, PVH extends BaseExpandableParentViewHolder>
        extends BaseExpandableListAdapter {

    protected Context m_context;
    /**
     * List order is display order, and group positions index straight into it.
     */
    private final List<P> groups = new ArrayList<>();

    public ExpandableVPNServerListRegionAdapter(Context context) {
        m_context = context;
    }

    /**
     * ExpandableServerListFragment.onRefresh calls this after clearing the adapter.
     */
    public abstract void reload();

    protected abstract int getChildLayout();

    public abstract PVH onCreateParentViewHolder(View view);

    public abstract CVH onCreateViewHolder(View view);

    /**
     * This appends, so calling it without clear first adds the new groups after the old ones,
     * duplicates included.
     */
    public void addAll(List<P> parents) {
        groups.addAll(parents);
    }

    public void clear() {
        groups.clear();
    }

    public P getHeader(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public P getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false. Child ids repeat across groups, for
        // example the first child of every group has id 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child returns true, so taps on child rows reach the list's child-click handling.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // All subclasses share this one group-row layout, while the child layout comes from
            // getChildLayout.
            convertView = LayoutInflater.from(m_context).inflate(R.layout.region_expandable_group_row, parent, false);
            convertView.setTag(onCreateParentViewHolder(convertView));
        }
        // The cast holds because every group row this adapter hands out got its tag from
        // onCreateParentViewHolder above.
        getGroup(groupPosition).renderView(m_context, (PVH) convertView.getTag(), isExpanded);
        return convertView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(getChildLayout(), parent, false);
            convertView.setTag(onCreateViewHolder(convertView));
        }
        // renderChildView gets the index within the group, not the flat list position.
        getGroup(groupPosition).renderChildView(m_context, childPosition, (CVH) convertView.getTag());
        return convertView;
    }
}
