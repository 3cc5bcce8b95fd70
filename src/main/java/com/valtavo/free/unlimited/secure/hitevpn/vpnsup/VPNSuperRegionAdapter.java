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

    public VPNRegion getRegion(String code) {
        for (VPNRegion r : regions) {
            if (r.code.toLowerCase().equals(code.toLowerCase()))
                return r;
        }

        return null;
    }

    public VPNSupServer getCountryWithCode(String code) {
        if (code != null) {
            for (int i = 0; i < getCount(); i++) {
                VPNSupServer s = getItem(i);
                if (s != null && code.toLowerCase().equals(s.country.toLowerCase()))
                    return s;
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
        ServerLoader.getServerConfigs(new ServerLoader.onVpnSuperServerLoadedCallback() {
            @Override
            public void onLoaded(JSONObject savedvpns) {
                try {
                    Gson gson = new Gson();
                    final List<VPNSupServer> serverList = gson.fromJson(savedvpns.getJSONArray("servers").toString(), new TypeToken<List<VPNSupServer>>() {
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
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        ViewHolder view;
        if (convertView != null) {
            view = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.region_spinner_row_speed, parent, false);
            view = new ViewHolder();
            view.name = convertView
                    .findViewById(R.id.regionSpinnerRowText);
            view.icon = convertView
                    .findViewById(R.id.regionSpinnerRowImage);
            view.signalView = convertView.findViewById(R.id.signal_strength);
            convertView.setTag(view);
        }

        VPNSupServer region = getItem(position);
        view.name.setText(region.country_name);
        int s = Integer.parseInt(region.load);
        view.signalView.setSignalLevel(100 - s);
        Picasso.get().cancelRequest(view.icon);
        Picasso.get().load(Utils.getIMGUrl(region.country))
                .placeholder(R.mipmap.ic_launcher)
                .into(view.icon);
        return convertView;
    }

    private static class ViewHolder {
        public TextView name;
        public ImageView icon;
        public SignalStrengthView signalView;
    }
}
