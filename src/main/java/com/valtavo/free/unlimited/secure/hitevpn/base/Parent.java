package com.valtavo.free.unlimited.secure.hitevpn.base;

import android.content.Context;

import java.util.List;

/**
 * A group of an expandable server list: its children, and how it draws itself and each child.
 */
public interface Parent<C, CVH extends BaseExpandableChildViewHolder, PVH extends BaseExpandableParentViewHolder> {
    List<C> getChildren();

    void renderView(Context context, PVH parentViewHolder, boolean isExpanded);

    void renderChildView(Context context, int index, CVH childViewHolder);
}
