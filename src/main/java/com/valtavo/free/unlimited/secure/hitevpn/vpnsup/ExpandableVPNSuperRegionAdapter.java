/*
 * Builds an expandable, country-grouped server list from the configs fetched by ServerLoader.
 * loadServers receives a JSON object, reads its "servers" array into VPNSupServer objects with
 * Gson, and posts setServers to the main looper. setServers matches each server's whole country
 * string against the static regions table, puts servers into one group per region code, skips
 * unmatched ones, sorts groups by name and hands them to addAll before notifying the listener.
 * Unlike a grouping that trims codes, there is no optimal group, and child rows are labelled by
 * their position in the group rather than by country.
 */
package com.valtavo.free.unlimited.secure.hitevpn.vpnsup;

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

import org.json.JSONObject;

public class ExpandableVPNSuperRegionAdapter
        extends ExpandableVPNServerListRegionAdapter<ExpandableVPNSuperRegionAdapter.AdapterMasterServerGroup, VPNSupServer, ExpandableVPNSuperRegionAdapter.ChildViewHolder, ExpandableVPNSuperRegionAdapter.ParentViewHolder> {


    /**
     * Pairs a lowercase lookup code with a display name; isRegionAny holds only for the name
     * "Any", which no entry in regions uses.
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
     * Because setServers passes the whole country string, "sg" and "sg_fi" each match their own
     * entry and form two separate groups, both titled "Singapore".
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
     * Lowercases both sides and returns the first matching entry or null; code must be non-null.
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

    /**
     * No Api object is kept here, because loading goes through the static ServerLoader.
     */
    public ExpandableVPNSuperRegionAdapter(Context context, onServerListLoaded listener) {
        super(context);
        this.listener = listener;
    }

    public void loadServers() {
        // ServerLoader calls back from onPostExecute, which already runs on the UI thread, so the
        // post below only defers setServers to a later message.
        ServerLoader.getServerConfigs(new ServerLoader.onVpnSuperServerLoadedCallback() {
            @Override
            public void onLoaded(JSONObject servers) {
                // If the "servers" array is missing or cannot be parsed, the listener hears
                // onFailed. On success setServers tells it once the servers are added.
                try {
                    // getJSONArray throws when "servers" is missing or not an array, and Gson
                    // throws on malformed entries; both land in the catch below.
                    final List<VPNSupServer> serverList = new Gson().fromJson(
                            servers.getJSONArray("servers").toString(),
                            new TypeToken<List<VPNSupServer>>() {
                            }.getType());

                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setServers(serverList);
                        }
                    });
                } catch (Exception e) {
                    Log.d("HiteVPN", "err", e);
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    private static int findServerGroup(List<AdapterMasterServerGroup> groups, String iso) {
        for (int i = 0; i < groups.size(); i++) {
            AdapterMasterServerGroup group = groups.get(i);
            if (group.isoCode.equals(iso)) return i;
        }
        return -1;
    }

    public void setServers(List<VPNSupServer> servers) {
        List<AdapterMasterServerGroup> serverList = new ArrayList<>();
        for (int i = 0; i < servers.size(); i++) {
            VPNSupServer server = servers.get(i);
            int groupIndex;
            // The whole country string is used with no trimming, so "sg_fi" finds the entry coded
            // "sg_fi" rather than "sg".
            VPNRegion region = getRegion(server.country);

            // The key is lowercased to match region.code, so a country of "DE" joins the group
            // created as "de"; country must not be null.
            groupIndex = findServerGroup(serverList, server.country.toLowerCase());

            if (region != null) {
                if (groupIndex > -1) {
                    serverList.get(groupIndex).addChildren(server);
                } else {
                    AdapterMasterServerGroup adapterServerGroup =
                            new AdapterMasterServerGroup(new ArrayList<VPNSupServer>(), region.name, region.code);
                    adapterServerGroup.addChildren(server);
                    serverList.add(adapterServerGroup);
                }
            }
        }
        // Collections.sort is stable, so groups with the same name, such as the two Singapore
        // groups, keep the order in which they were first seen.
        Collections.sort(serverList, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        addAll(serverList);

        // The listener is told before the views are refreshed.
        if (listener != null) listener.onLoaded();
        notifyDataSetChanged();
    }

    @Override
    protected int getChildLayout() {
        return R.layout.region_spinner_child_signal_strength;
    }

    @Override
    public ParentViewHolder onCreateParentViewHolder(View view) {
        ParentViewHolder parentViewHolder = new ParentViewHolder();
        parentViewHolder.name = view.findViewById(R.id.regionSpinnerRowText);
        parentViewHolder.icon = view.findViewById(R.id.regionSpinnerRowImage);
        parentViewHolder.serverCaret = view.findViewById(R.id.show_servers_caret);
        return parentViewHolder;
    }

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
     * Holds one header row and its servers; isoCode is the region code the group was created with.
     */
    public static class AdapterMasterServerGroup implements Parent<VPNSupServer, ChildViewHolder, ParentViewHolder> {
        private String name;
        private List<VPNSupServer> servers;
        private String isoCode;

        @Override
        public void renderChildView(Context context, int index, ChildViewHolder childViewHolder) {
            // load arrives as a string: "35" is parsed and shown as level 65, and a value that is
            // not an integer makes Integer.parseInt throw while the row is drawn.
            final VPNSupServer currentServer = getChildren().get(index);
            // The label depends only on position, so the third server in the Germany group reads
            // "Germany 3".
            childViewHolder.name.setText(getChildName(index));
            // load is a percentage, so the signal shows the remaining capacity
            childViewHolder.signalView.setSignalLevel(100 - Integer.parseInt(currentServer.load));
            Picasso.get().cancelRequest(childViewHolder.icon);
            // The server's raw country string builds the child's flag URL, while the header
            // lowercases isoCode.
            Picasso.get().load(Utils.getIMGUrl(currentServer.country)).placeholder(R.mipmap.ic_launcher).into(childViewHolder.icon);
        }

        /**
         * Adds one to the zero-based index so numbering starts at 1.
         */
        public String getChildName(int index) {
            return name + " " + (index + 1);
        }

        @Override
        public void renderView(Context context, ParentViewHolder parentViewHolder, boolean isExpanded) {
            // Shows the name with the child count, for example "Singapore (2)".
            parentViewHolder.name.setText(this.name + " (" + getChildren().size() + ")");

            // Rows are recycled, so any pending image load on this view is cancelled before a new
            // one starts.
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
         * The list is stored as given, so addChildren appends to the caller's list.
         */
        public AdapterMasterServerGroup(List<VPNSupServer> servers, String name, String isoCode) {
            this.servers = servers;
            this.name = name;
            this.isoCode = isoCode;
        }

        @Override
        public List<VPNSupServer> getChildren() {
            return this.servers;
        }

        public void addChildren(VPNSupServer server) {
            this.servers.add(server);
        }
    }
}
