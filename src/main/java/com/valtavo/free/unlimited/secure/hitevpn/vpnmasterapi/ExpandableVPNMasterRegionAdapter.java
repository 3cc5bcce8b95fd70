/*
 * Builds an expandable, country-grouped list of servers for a region picker. loadServers asks Api
 * for a JSON array, Gson turns it into VPNMasterServer objects, and setServers is posted to the
 * main looper so that grouping and adapter updates run on the UI thread. setServers maps each
 * server's country code through the static regions table. It gathers servers whose group is
 * "optimal" into one group and puts every other server into a group per region code, skipping any
 * server whose code matches no region. Groups are sorted by display name with the optimal group
 * moved first, then handed to addAll. Each group draws its own header and child rows, with flag
 * images loaded by Picasso.
 */
package com.valtavo.free.unlimited.secure.hitevpn.vpnmasterapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.valtavo.free.unlimited.secure.hitevpn.R;
import com.valtavo.free.unlimited.secure.hitevpn.Utils;
import com.valtavo.free.unlimited.secure.hitevpn.base.BaseExpandableChildViewHolder;
import com.valtavo.free.unlimited.secure.hitevpn.base.BaseExpandableParentViewHolder;
import com.valtavo.free.unlimited.secure.hitevpn.base.ExpandableVPNServerListRegionAdapter;
import com.valtavo.free.unlimited.secure.hitevpn.base.Parent;
import com.valtavo.free.unlimited.secure.hitevpn.onServerListLoaded;

import eo.view.signalstrength.SignalStrengthView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class ExpandableVPNMasterRegionAdapter
        extends ExpandableVPNServerListRegionAdapter<ExpandableVPNMasterRegionAdapter.AdapterMasterServerGroup, VPNMasterServer, ExpandableVPNMasterRegionAdapter.ChildViewHolder, ExpandableVPNMasterRegionAdapter.ParentViewHolder> {


    /**
     * Pairs a lowercase lookup code with a display name; isRegionAny holds only when the name is
     * exactly "Any", and no entry in regions has that name.
     */
    public static class VPNRegion {
        String code;
        String name = "";

        public boolean isRegionAny() {
            return this.name.equals("Any");
        }

        VPNRegion(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    /**
     * getRegion scans this table in order and returns the first match, so when codes repeat, the
     * earlier entry wins.
     */
    public static VPNRegion[] regions = new VPNRegion[]{
            new VPNRegion("us", "United States"),
            new VPNRegion("gb", "United Kingdom"),
            new VPNRegion("ca", "Canada"),
            new VPNRegion("jp", "Japan"),
            new VPNRegion("de", "Germany"),
            new VPNRegion("hk", "Hong Kong"),
            new VPNRegion("sg", "Singapore"),
            new VPNRegion("sg_fi", "Singapore"),
            new VPNRegion("nl", "Netherlands"),
            new VPNRegion("fr", "France"),
            new VPNRegion("ru", "Russia"),
            new VPNRegion("au", "Australia"),
            new VPNRegion("id", "Indonesia"),
            new VPNRegion("it", "Italy"),
            new VPNRegion("ch", "Switzerland"),
            new VPNRegion("ua", "Ukraine"),
            new VPNRegion("tr", "Turkey"),
            new VPNRegion("in", "India"),
            new VPNRegion("ie", "Ireland"),
            new VPNRegion("se", "Sweden"),
            new VPNRegion("tw", "Taiwan"),
            new VPNRegion("vn", "Vietnam"),
            new VPNRegion("mx", "Mexico"),
            new VPNRegion("cz", "Czech Republic"),
            new VPNRegion("ae", "United Arab Emirates"),
            new VPNRegion("es", "Spain"),
            new VPNRegion("br", "Brazil"),
            new VPNRegion("dk", "Denmark"),
            new VPNRegion("th", "Thailand"),
            new VPNRegion("ph", "Philippines")
    };


    /**
     * May be null; every call through it is guarded.
     */
    onServerListLoaded listener;

    /**
     * Compares both sides lowercased, so "DE" and "de" both find Germany; returns null when
     * nothing matches, and code must not be null because code.toLowerCase() is called on it.
     */
    public VPNRegion getRegion(String code) {
        for (VPNRegion region : regions) {
            if (region.code.toLowerCase().equals(code.toLowerCase())) {
                return region;
            }
        }
        return null;
    }


    @Override
    public void reload() {
        loadServers();
    }

    Api api;

    public ExpandableVPNMasterRegionAdapter(Context context, onServerListLoaded listener) {
        super(context);
        // m_context is read here, after super(context) has set it, and Api is built once per
        // adapter.
        api = new Api(m_context);
        this.listener = listener;
    }

    public void loadServers() {
        // Only setServers is posted to the main thread, because it changes adapter data and calls
        // notifyDataSetChanged, which must happen on the UI thread.
        api.getServerList(new Api.onVPNCountriesLoaded() {

            @Override
            public void onLoaded(JSONArray servers) {
                // The anonymous TypeToken subclass keeps the generic List<VPNMasterServer> type
                // that a plain class literal would lose to erasure.
                final List<VPNMasterServer> serverList = new Gson().fromJson(
                        servers.toString(),
                        new TypeToken<List<VPNMasterServer>>() {
                        }.getType());

                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setServers(serverList);
                    }
                });
            }

            @Override
            public void onFailure() {
                // On failure only the listener hears about it; groups already in the adapter are
                // left as they were.
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * Linear scan with an exact, case-sensitive match on isoCode, returning the first index or -1;
     * callers must pass keys in the same case the groups were created with.
     */
    private static int findServerGroup(List<AdapterMasterServerGroup> groups, String iso) {
        for (int i = 0; i < groups.size(); i++) {
            AdapterMasterServerGroup group = groups.get(i);
            if (group.isoCode.equals(iso)) return i;
        }
        return -1;
    }

    /**
     * Builds a fresh group list on each call. Example: codes "us", "US", "de" plus an optimal
     * server with code "jp" give "Germany (1)" and "United States (2)", then "Optimal Servers" is
     * moved in front of both.
     */
    public void setServers(List<VPNMasterServer> servers) {
        List<AdapterMasterServerGroup> serverList = new ArrayList<>();
        for (int i = 0; i < servers.size(); i++) {
            VPNMasterServer server = servers.get(i);
            int groupIndex;
            VPNRegion region = null;

            // Codes longer than two characters are cut to their first two, so "gb2" looks up "gb";
            // countryCode must not be null, since length() is called on it.
            if (server.countryCode.length() > 2) {
                region = getRegion(server.countryCode.substring(0, 2));
            } else {
                region = getRegion(server.countryCode);
            }

            // The null check comes first because group is optional; all optimal servers share one
            // group whose key is the literal "optimal", not a country code.
            if (server.group != null && server.group.equals("optimal")) {
                groupIndex = findServerGroup(serverList, server.group);
                if (region != null) {
                    // The server's own fields are rewritten to the matched region, so "gb2"
                    // becomes code "gb", name "United Kingdom", and its image points at the "gb"
                    // flag.
                    server.countryCode = region.code;
                    server.countryName = region.name;
                    server.image = Utils.getIMGUrl(region.code);
                    if (groupIndex > -1) {
                        serverList.get(groupIndex).addChildren(server);
                    } else {
                        // This group's isoCode is "optimal", so renderView builds its header image
                        // URL from that word rather than from a country code.
                        AdapterMasterServerGroup adapterServerGroup =
                                new AdapterMasterServerGroup(new ArrayList<VPNMasterServer>(), "Optimal Servers", server.group);
                        adapterServerGroup.addChildren(server);
                        serverList.add(adapterServerGroup);
                    }
                }
            } else {

                // The key uses the same two-character cut as the region lookup, lowercased like
                // the codes in regions. Because findServerGroup compares exactly, the key must
                // match region.code, which is the code the group was created with: "DE" finds
                // key "de".
                groupIndex = findServerGroup(serverList, (server.countryCode.length() > 2 ? server.countryCode.substring(0, 2) : server.countryCode).toLowerCase());

                // A server whose code matches no region is dropped and appears in no group.
                if (region != null) {
                    if (groupIndex > -1) {
                        serverList.get(groupIndex).addChildren(server);
                    } else {
                        AdapterMasterServerGroup adapterServerGroup =
                                new AdapterMasterServerGroup(new ArrayList<VPNMasterServer>(), region.name, region.code);
                        adapterServerGroup.addChildren(server);
                        serverList.add(adapterServerGroup);
                    }
                }
            }
        }

        Log.d("PowerVPN", "master list size : " + serverList.size());
        // Case-insensitive sort by display name; until it is moved, the optimal group sits among
        // the countries under "Optimal Servers".
        Collections.sort(serverList, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));


        // keep the optimal group at the top of the list
        int index = findServerGroup(serverList, "optimal");
        if (index > -1) {
            // Removing and then inserting at 0 keeps the sorted order of the remaining groups.
            serverList.add(0, serverList.remove(index));
        }

        addAll(serverList);

        // The listener is told before the views are refreshed.
        if (listener != null) listener.onLoaded();

        notifyDataSetChanged();
    }

    /**
     * Child rows use the layout that holds the signal-strength view which onCreateViewHolder looks
     * up.
     */
    @Override
    protected int getChildLayout() {
        return R.layout.region_spinner_child_signal_strength;
    }

    /**
     * Looks up the row's views once so renderView can reuse them; the ids must exist in the parent
     * row layout or the fields stay null.
     */
    @Override
    public ParentViewHolder onCreateParentViewHolder(View view) {
        ParentViewHolder parentViewHolder = new ParentViewHolder();
        parentViewHolder.name = view.findViewById(R.id.regionSpinnerRowText);
        parentViewHolder.icon = view.findViewById(R.id.regionSpinnerRowImage);
        parentViewHolder.serverCaret = view.findViewById(R.id.show_servers_caret);
        return parentViewHolder;
    }

    /**
     * The signal_strength id comes from the layout returned by getChildLayout.
     */
    @Override
    public ChildViewHolder onCreateViewHolder(View view) {
        ChildViewHolder childViewHolder = new ChildViewHolder();
        childViewHolder.name = view.findViewById(R.id.regionSpinnerRowText);
        childViewHolder.icon = view.findViewById(R.id.regionSpinnerRowImage);
        childViewHolder.signalView = view.findViewById(R.id.signal_strength);
        return childViewHolder;
    }

    public static class ParentViewHolder extends BaseExpandableParentViewHolder {
        public ImageView icon;
        public TextView name;
        public ImageView serverCaret;
    }

    public static class ChildViewHolder extends BaseExpandableChildViewHolder {
        public ImageView icon;
        public TextView name;
        public SignalStrengthView signalView;
    }

    /**
     * One header row with its servers; isoCode is either a lowercase region code or "optimal", and
     * it serves both as the grouping key and as the source of the header image.
     */
    public static class AdapterMasterServerGroup implements Parent<VPNMasterServer, ChildViewHolder, ParentViewHolder> {
        private String name;
        private List<VPNMasterServer> servers;
        private String isoCode;

        @Override
        public void renderChildView(Context context, int index, ChildViewHolder childViewHolder) {
            // index is the position within this group's children, not within the whole list.
            final VPNMasterServer currentServer = getChildren().get(index);
            childViewHolder.name.setText(currentServer.countryName);
            // score is passed to the signal view unchanged.
            childViewHolder.signalView.setSignalLevel(currentServer.score);
            // Rows are recycled, so any pending load for this ImageView is cancelled first;
            // otherwise an older request could finish later and show the wrong flag.
            Picasso.get().cancelRequest(childViewHolder.icon);
            Picasso.get().load(Utils.getIMGUrl(currentServer.countryCode)).placeholder(R.mipmap.ic_launcher).into(childViewHolder.icon);
        }

        @Override
        public void renderView(Context context, ParentViewHolder parentViewHolder, boolean isExpanded) {
            // Shows the name with the child count, for example "Germany (3)".
            parentViewHolder.name.setText(this.name + " (" + getChildren().size() + ")");

            Picasso.get().cancelRequest(parentViewHolder.icon);
            Picasso.get().load(Utils.getIMGUrl(this.isoCode.toLowerCase())).placeholder(R.mipmap.ic_launcher).into(parentViewHolder.icon);

            // Both branches set the rotation because a reused holder may still carry the flip from
            // an earlier row.
            if (isExpanded) {
                parentViewHolder.serverCaret.setRotationX(180.0f);
            } else {
                parentViewHolder.serverCaret.setRotationX(0f);
            }
        }

        /**
         * The list passed in is stored, not copied, so addChildren appends to the caller's list.
         */
        public AdapterMasterServerGroup(List<VPNMasterServer> servers, String name, String isoCode) {
            this.servers = servers;
            this.name = name;
            this.isoCode = isoCode;
        }

        @Override
        public List<VPNMasterServer> getChildren() {
            return this.servers;
        }

        public void addChildren(VPNMasterServer server) {
            this.servers.add(server);
        }
    }
}
