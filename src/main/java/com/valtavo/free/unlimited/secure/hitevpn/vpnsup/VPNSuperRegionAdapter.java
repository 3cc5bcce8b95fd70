/*
 * Fills a spinner with VPN servers fetched as JSON. loadServers asks ServerLoader for the configs,
 * and Gson parses the servers array into VPNSupServer objects. setServers then runs on the main
 * thread, appends them and tells the listener. A failure at either stage calls the listener's
 * onFailed. Each row shows the country name, a signal level worked out from load, and a flag image
 * loaded by Picasso.
 */
package com.valtavo.free.unlimited.secure.hitevpn.vpnsup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.valtavo.free.unlimited.secure.hitevpn.R;
import com.valtavo.free.unlimited.secure.hitevpn.Utils;
import com.valtavo.free.unlimited.secure.hitevpn.VPNServerListRegionAdapter;
import com.valtavo.free.unlimited.secure.hitevpn.onServerListLoaded;

import eo.view.signalstrength.SignalStrengthView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VPNSuperRegionAdapter extends VPNServerListRegionAdapter<VPNSupServer>{
    Context m_context;
    public static VPNRegion[] regions = new VPNRegion[]{
            new VPNRegion("", "United States"),
            new VPNRegion("", "United Kingdom"),
            new VPNRegion("", "Canada"),
            new VPNRegion("", "Japan"),
            new VPNRegion("", "Germany"),
            new VPNRegion("", "Hong Kong"),
            new VPNRegion("", "Singapore"),
            new VPNRegion("", "Netherlands"),
            new VPNRegion("", "France"),
            new VPNRegion("", "Russia"),
            new VPNRegion("", "Australia"),
            new VPNRegion("", "Indonesia"),
            new VPNRegion("", "Italy"),
            new VPNRegion("", "Poland"),
            new VPNRegion("", "Switzerland"),
            new VPNRegion("", "Ukraine"),
            new VPNRegion("", "Turkey"),
            new VPNRegion("", "India"),
            new VPNRegion("", "Ireland"),
            new VPNRegion("", "Sweden"),
            new VPNRegion("", "Taiwan"),
            new VPNRegion("", "Vietnam"),
            new VPNRegion("", "Mexico"),
            new VPNRegion("", "Czech Republic"),
            new VPNRegion("", "United Arab Emirates"),
            new VPNRegion("", "Spain"),
            new VPNRegion("", "Brazil"),
            new VPNRegion("", "Denmark"),
            new VPNRegion("", "Thailand"),
            new VPNRegion("", "Philippines")
    };
    ServerLoader loader;
    onServerListLoaded listener;

    public static class VPNRegion {
        String code = "";
        String name = "";

        VPNRegion(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public boolean isRegionAny() {
            return name.equals("Any");
        }
    }

    /**
     * Matches region codes ignoring case and returns the first match; returns null when nothing
     * matches, and a null code throws.
     */
    public VPNRegion getRegion(String code) {
        for (VPNRegion region : regions) {
            if (region.code.toLowerCase().equals(code.toLowerCase()))
                return region;
        }

        return null;
    }

    /**
     * Scans the adapter's current items in order and compares code with each server's country,
     * ignoring case; a null code or no match returns null.
     */
    public VPNSupServer getCountryWithCode(String code) {
        if (code != null) {
            for (int i = 0; i < getCount(); i++) {
                VPNSupServer server = getItem(i);
                if (server != null && code.toLowerCase().equals(server.country.toLowerCase()))
                    return server;
            }
        }
        return null;
    }

    public VPNSuperRegionAdapter(final Context context, onServerListLoaded listener) {
        super(context, R.layout.region_spinner_row);
        m_context = context;
        this.loader = new ServerLoader();
        this.listener = listener;
    }

    @Override
    public void reload() {
        loadServers();
    }

    public void loadServers() {
        // Parsing happens inside the callback, and only the adapter update is posted to the main
        // looper, because ArrayAdapter changes and notifications belong on the UI thread.
        ServerLoader.getServerConfigs(new ServerLoader.onVpnSuperServerLoadedCallback() {
            @Override
            public void onLoaded(JSONObject result) {
                try {
                    Gson gson = new Gson();
                    // Gson copies each JSON object's keys onto the matching VPNSupServer fields; a
                    // missing servers array or malformed JSON goes to the catch and reports
                    // failure.
                    final List<VPNSupServer> serverList = gson.fromJson(result.getJSONArray("servers").toString(), new TypeToken<List<VPNSupServer>>() {
                    }.getType());
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setServers(serverList);
                        }
                    });
                } catch (Exception e) {
                    Log.d("", "err", e);
                    if (listener != null) listener.onFailed();
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) listener.onFailed();
            }
        });
    }

    /**
     * Adds every server in the given order after any items the adapter already holds; nothing is
     * cleared first. The listener receives onLoaded before the spinner refreshes.
     */
    public void setServers(final List<VPNSupServer> servers) {
        List<VPNSupServer> regionList = new ArrayList<>();
        for (int i = 0; i < servers.size(); i++) {
            final VPNSupServer server = servers.get(i);
            getRegion(server.country);
            regionList.add(server);
        }
        addAll(regionList);
        if (listener != null) listener.onLoaded();
        // Refresh spinner
        notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * A recycled row reuses the ViewHolder from its tag. Otherwise region_spinner_row_speed is
     * inflated and its child views are cached, so every row uses this layout rather than the one
     * passed to the super constructor.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.region_spinner_row_speed, parent, false);
            holder = new ViewHolder();
            holder.name = convertView
                    .findViewById(R.id.regionSpinnerRowText);
            holder.icon = convertView
                    .findViewById(R.id.regionSpinnerRowImage);
            holder.signalView = convertView.findViewById(R.id.signal_strength);
            convertView.setTag(holder);
        }

        VPNSupServer server = getItem(position);
        holder.name.setText(server.country_name);
        // The signal level is 100 minus load, e.g. load "35" gives 65; load must be an integer
        // string or parseInt throws.
        holder.signalView.setSignalLevel(100 - Integer.parseInt(server.load));
        // Cancelling first stops a pending flag for the row's previous server from landing on this
        // recycled ImageView; the launcher icon shows until the new flag arrives.
        Picasso.get().cancelRequest(holder.icon);
        Picasso.get().load(Utils.getIMGUrl(server.country))
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.icon);
        return convertView;
    }

    /**
     * Holds a row's child views so findViewById runs only when the row is first inflated.
     */
    private static class ViewHolder {
        public TextView name;
        public ImageView icon;
        public SignalStrengthView signalView;
    }
}
