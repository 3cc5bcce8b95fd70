/*
 * Lists VPN servers from a remote server list in a spinner, one row per server rather than one per
 * country. loadServers asks Api for the list and turns the JSON into VPNMasterServer objects with
 * Gson. It then hands them to setServers on the main thread. setServers names each server from the
 * fixed country table, puts optimal-group servers first in their received order and the rest
 * sorted by name, then appends them all. Rows reuse recycled views through a ViewHolder tag,
 * showing the launcher icon for optimal servers and a flag image for the rest.
 */
package com.valtavo.free.unlimited.secure.hitevpn.vpnmasterapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.valtavo.free.unlimited.secure.hitevpn.R;
import com.valtavo.free.unlimited.secure.hitevpn.Utils;
import com.valtavo.free.unlimited.secure.hitevpn.VPNServerListRegionAdapter;
import com.valtavo.free.unlimited.secure.hitevpn.onServerListLoaded;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class VPNMasterRegionAdapter  extends VPNServerListRegionAdapter<VPNMasterServer> {
    /**
     * Maps lowercase codes to the display names setServers assigns. Longer server codes are looked
     * up by their first two characters only, so a server coded "sg_fi" is named through "sg".
     */
    public static VPNRegion[] regions = {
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

    Context m_context;
    Api api;
    onServerListLoaded listener;

    /**
     * Case-insensitive linear search of the fixed table; it returns null when the code is absent.
     */
    public VPNRegion getRegion(String code){
        for (VPNRegion region : regions) {
            if (region.code.toLowerCase().equals(code.toLowerCase())) {
                return region;
            }
        }
        return null;
    }

    /**
     * Searches the loaded servers, not the table, and returns the first one whose code matches,
     * ignoring case. It returns null for a null code or no match. Optimal servers sit first in the
     * list, so with several servers for one country an optimal one is found before the others.
     */
    public VPNMasterServer getCountryWithCode(String countryCode){
        if (countryCode != null) {
            String loweredCountryCode = countryCode.toLowerCase();
            for (int i = 0; i < this.getCount(); i++) {
                VPNMasterServer server = this.getItem(i);
                if (server != null && loweredCountryCode.equals(server.countryCode.toLowerCase())) {
                    return server;
                }
            }
        }
        return  null;
    }

    public VPNMasterRegionAdapter(Context context, onServerListLoaded listener) {
        super(context, R.layout.region_spinner_row);
        m_context = context;
        api = new Api(m_context);
        this.listener = listener;
    }

    @Override
    public void reload(){
        loadServers();
    }

    public void loadServers(){
        api.getServerList(new Api.onVPNCountriesLoaded() {
            @Override
            public void onLoaded(JSONArray serversJSON) {
                // The JSON is parsed inside the callback, before the hand-off to the main thread
                // below.
                List<VPNMasterServer> servers = new Gson()
                        .fromJson( serversJSON.toString() , new TypeToken<List<VPNMasterServer>>(){}.getType());
                // Posted to the main looper, so setServers runs on the UI thread after this
                // callback returns. setServers tells the listener once the servers are added.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setServers(servers);
                    }
                });
            }

            @Override
            public void onFailure() {
                // Failure is reported straight from the callback with no post to the main looper,
                // so the listener runs on whatever thread Api calls back on.
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * Optimal-group servers are kept even when their code is unknown, and then keep the name from
     * the JSON. Other servers with an unknown code are dropped. For example, optimal "us" becomes
     * "Optimal Server United States", plain "sg_fi" becomes "Singapore", and plain "zz" is
     * skipped.
     */
    public void setServers(List<VPNMasterServer> serverList) {
        List<VPNMasterServer> optimalServers = new ArrayList<>();
        List<VPNMasterServer> servers = new ArrayList<>();
        for (int i = 0; i < serverList.size(); i++) {
            VPNMasterServer masterServer = serverList.get(i);
            VPNRegion vpnRegion;
            // For example, "sg_fi" is looked up as "sg".
            if (masterServer.countryCode.length() > 2) {
                vpnRegion = getRegion(masterServer.countryCode.substring(0, 2));
            } else {
                vpnRegion = getRegion(masterServer.countryCode);
            }
            if (masterServer.group != null && masterServer.group.equals("optimal")) {
                if (vpnRegion != null)
                    masterServer.countryName = "Optimal Server " + vpnRegion.name;
                optimalServers.add(masterServer);
            } else {
                if (vpnRegion != null) {
                    masterServer.countryName = vpnRegion.name;
                    servers.add(masterServer);
                }
            }

        }

        List<VPNMasterServer> list = new ArrayList<>();

        // Only the non-optimal servers are sorted, by name ignoring case; optimal servers keep the
        // order the response gave them.
        Collections.sort(servers, (a, b) -> {
            return a.countryName.compareToIgnoreCase(b.countryName);
        });
        // add first optimal servers
        list.addAll(optimalServers);
        list.addAll(servers);
        // Appends without clearing, so a second load adds its servers after the rows from the
        // first load.
        addAll(list);

        // The items are already in the adapter when the listener is told, although
        // notifyDataSetChanged runs only afterwards.
        if (this.listener != null)
            this.listener.onLoaded();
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

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView!=null){
            holder = (ViewHolder)convertView.getTag();
        }else{
            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.region_spinner_row,
                    parent, false);
            holder = new ViewHolder();

            holder.name = convertView.findViewById(R.id.regionSpinnerRowText);
            holder.icon = convertView.findViewById(R.id.regionSpinnerRowImage);
            convertView.setTag(holder);
        }

        VPNMasterServer server = getItem(position);
        holder.name.setText(server.countryName);

        // Optimal rows show the launcher icon directly. Other rows load the flag for their country
        // code, with the launcher icon shown while it loads.
        if(server.isOptimal()) {
                holder.icon.setImageResource(R.mipmap.ic_launcher);
        } else {
                Picasso.get()
                        .load(Utils.getIMGUrl(server.countryCode))
                        .placeholder(R.mipmap.ic_launcher)
                        .into(holder.icon);
        }

        return convertView;
    }

    private static class ViewHolder {
        public CircularImageView icon;
        public TextView name;
    }

    /**
     * Table entry holding a code and a display name; setServers reads name directly.
     */
    public static class VPNRegion{
        String code;
        String name = "";

        VPNRegion(String code, String name){
            this.code = code;
            this.name = name;
        }

        public boolean isRegionAny() {
            return this.name.equals("Any");
        }
    }
}
