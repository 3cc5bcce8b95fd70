package com.valtavo.free.unlimited.secure.hitevpn.base;

/**
 * The views of a group row, kept in the row's tag by ExpandableVPNServerListRegionAdapter.
 */
public abstract class BaseExpandableParentViewHolder {
}
