/*
 * Feeds a spinner with VPN countries. A fixed table maps two-letter codes to display names, and
 * reload fetches the server's country list on a background task, appending each country the table
 * knows after the "any" entry; codes missing from the table are skipped, so the table limits which
 * countries can appear. The constructor starts the first reload. The listener hears onLoaded once
 * the list has changed, or onFailed when the fetch returned nothing. getView and getDropDownView
 * share one row builder that reuses recycled rows through a ViewHolder tag.
 */
package com.valtavo.free.unlimited.secure.hitevpn.touchapi;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.valtavo.free.unlimited.secure.hitevpn.R;
import com.valtavo.free.unlimited.secure.hitevpn.Utils;
import com.valtavo.free.unlimited.secure.hitevpn.VPNServerListRegionAdapter;
import com.valtavo.free.unlimited.secure.hitevpn.onServerListLoaded;

import org.json.JSONArray;
import org.json.JSONObject;

public class OvpnRegionAdapter extends VPNServerListRegionAdapter<OvpnRegionAdapter.VPNRegion> {
    /**
     * Lookup table for getRegion. Index 0 must stay the "any" entry, because reload adds
     * regions[0] as the fallback row and getRegionIndex treats position 0 as that row.
     */
    private static VPNRegion[] regions = new VPNRegion[]{
            new VPNRegion("any", "Optimal Server"),
            new VPNRegion("us", "United States"),
            new VPNRegion("gb", "United Kingdom"),
            new VPNRegion("ca", "Canada"),
            new VPNRegion("jp", "Japan"),
            new VPNRegion("de", "Germany"),
            new VPNRegion("hk", "Hong Kong"),
            new VPNRegion("sg", "Singapore"),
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
            new VPNRegion("mx", "Mexico"),
            new VPNRegion("cz", "Czech Republic"),
            new VPNRegion("es", "Spain"),
            new VPNRegion("br", "Brazil"),
            new VPNRegion("dk", "Denmark")
    };

    Context m_context;
    private onServerListLoaded  listener;
    /**
     * Set in onPreExecute and cleared in onPostExecute, both of which run on the UI thread, so
     * reload can tell that a fetch is still running.
     */
    private boolean isLoading = false;

    /**
     * Case-insensitive linear search of the fixed table, not of the adapter's items. For example,
     * "US" finds United States and "zz" gives null.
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
     * Adds the "any" region right away, so the list is never empty while the fetch runs. Countries
     * from the server are appended after it. A reload while a fetch still runs starts no second
     * fetch: the running one appends its countries after the new "any" entry.
     */
    public void reload(){
        this.add(regions[0]);
        if (isLoading) return;

        // AsyncTask runs doInBackground off the UI thread and the pre and post hooks on it, so the
        // adapter's items are changed only on the UI thread.
        new AsyncTask<Void, Void, JSONArray>()
        {
            protected void onPreExecute() {
                isLoading = true;
            }

            protected JSONArray doInBackground(Void... voids)
            {
                JSONArray res = null;
                try {
                    Vpnapi api = new Vpnapi(m_context);
                    // Any exception from the request is recorded and leaves res null, which
                    // onPostExecute reports to the listener as a failure.
                    res = api.getCountries();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return  res;
            }

            protected void onPostExecute(JSONArray result)
            {
                isLoading = false;
                try {
                    if (result == null) {
                        listener.onFailed();
                        return;
                    }
                    // Each entry is parsed on its own, so one malformed object or unknown code
                    // drops only that country. For example, [{"country":"US"},{"country":"xx"}]
                    // adds United States and skips xx.
                    for (int i=0; i<result.length(); i++) {
                        try {
                            JSONObject country = result.getJSONObject(i);
                            VPNRegion region = getRegion(country.getString("country"));
                            if (region == null) {
                                continue;
                            }
                            add(region);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                    // The data set change is announced before the listener is told, so the
                    // listener sees the filled list.
                    notifyDataSetChanged();
                    listener.onLoaded();
                } catch (Exception e) {
                    Log.e("PowerVPN", "error", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }.execute();

    }

    /**
     * Searches the adapter's rows starting at 1, because row 0 is the "any" entry. A null or
     * unmatched code returns 0, which selects that fallback row.
     */
    public int getRegionIndex(String code){
        if(code == null)
            return 0;
        for(int i=1;i<getCount();i++){
            VPNRegion region = getItem(i);
            if(region.code.toLowerCase().equals(code.toLowerCase())){
                return i;
            }
        }
        return 0;
    }

    public OvpnRegionAdapter(Context context, onServerListLoaded listener) {
        super(context, R.layout.region_spinner_row);
        m_context = context;
        this.listener = listener;
        // Starts loading at once, so the "any" row exists as soon as construction ends.
        reload();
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
     * Inflates a row only when no recycled view is given, and caches its text and image views in a
     * ViewHolder tag so recycled rows skip findViewById.
     */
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

        VPNRegion region = getItem(position);

        // The "any" row has no flag, so it shows the launcher icon. Other rows load their flag URL
        // and show the launcher icon while it loads.
        if (region.code.equals("any")) {
            Picasso.get().load(R.mipmap.ic_launcher).into(holder.icon);
        } else {
            Picasso
                    .get()
                    .load(region.getImgURL())
                    .placeholder(R.mipmap.ic_launcher)
                    .into(holder.icon);
        }
        holder.name.setText(region.getName(m_context));

        return convertView;
    }


    private static class ViewHolder {
        public ImageView icon;
        public TextView name;
    }

    /**
     * Holds a code plus either a string resource id or a literal name. getName prefers the
     * resource when its id is non-zero, then falls back to the literal, and returns "" when both
     * are unset.
     */
    public static class VPNRegion{
        public String code;
        int nameResourceId = 0;
        String name = "";

        VPNRegion(String code, int nameResourceId){
            this.code = code;
            this.nameResourceId = nameResourceId;
        }

        VPNRegion(String code, String name){
            this.code = code;
            this.name = name;
        }
        public String getName(Context ctx){
            if(nameResourceId != 0){
                return ctx.getString(nameResourceId);
            }
            if(!name.isEmpty()){
                return name;
            }
            return "";
        }
        public String getImgURL(){
            return Utils.getIMGUrl(code);
        }
    }
}
