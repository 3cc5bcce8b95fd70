/*
 * ArrayAdapter base with a reload hook, so ServerListFragment can refresh either server adapter
 * the same way.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import android.content.Context;
import android.widget.ArrayAdapter;

public abstract class VPNServerListRegionAdapter<T> extends ArrayAdapter<T> {
    public VPNServerListRegionAdapter(Context context, int id) {
        super(context, id);
    }

    public abstract void reload();
}
