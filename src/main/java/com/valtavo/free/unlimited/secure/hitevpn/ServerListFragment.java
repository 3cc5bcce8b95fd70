/*
 * Lists VPN servers for one protocol and reports the user's pick to the host activity. The
 * protocol comes from the arguments bundle and selects the list adapter and how a picked row
 * becomes a ServerLocation. The adapter gets this fragment as its load callback, and onLoaded or
 * onFailed stops the refresh spinner. Pull-to-refresh empties the list and asks the adapter to
 * reload.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.valtavo.free.unlimited.secure.hitevpn.touchapi.OvpnRegionAdapter;
import com.valtavo.free.unlimited.secure.hitevpn.vpnmasterapi.VPNMasterRegionAdapter;
import com.valtavo.free.unlimited.secure.hitevpn.vpnmasterapi.VPNMasterServer;

public class ServerListFragment extends Fragment implements onServerListLoaded, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Clears and redraws the list before reloading, so stale rows are gone while the spinner
     * shows; onLoaded or onFailed stops the spinner.
     */
    @Override
    public void onRefresh() {
        adapter.clear();
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(true);
        adapter.reload();
    }

    // argument key for the server protocol
    private static final String ARG_PROTOCOL = "protocol";
    /**
     * 1 selects the OpenVPN region adapter and 2 the master server adapter.
     */
    private int protocol;
    onServerSelectedListener serverSelectedListener;
    ListView listView;
    SwipeRefreshLayout refreshLayout;
    VPNServerListRegionAdapter adapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param protocol the server protocol to list.
     * @return A new instance of fragment ServerListFragment.
     */
    public static ServerListFragment newInstance(int protocol) {
        // The protocol goes into the arguments bundle rather than a field, so it is still there
        // when the framework recreates the fragment through the empty constructor.
        ServerListFragment fragment = new ServerListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PROTOCOL, protocol);
        fragment.setArguments(args);
        return fragment;
    }

    public ServerListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the protocol stays 0, which matches neither adapter branch in
        // onCreateView.
        if (getArguments() != null) {
            protocol = getArguments().getInt(ARG_PROTOCOL);
        }
    }

    /**
     * Posts to the UI thread because the adapter may report from another thread; it is skipped
     * once the activity is gone or finishing.
     */
    @Override
    public void onLoaded() {
        if (getActivity()!=null && !getActivity().isFinishing())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
    }

    @Override
    public void onFailed() {
        if (getActivity()!=null && !getActivity().isFinishing())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The message names the protocol number, for example "Protocol 2 Server
                    // Loading Failed...".
                    Toast.makeText(getActivity(), "Protocol "+protocol + " Server Loading Failed. Please ensure you are connected to internet", Toast.LENGTH_LONG).show();
                    refreshLayout.setRefreshing(false);
                }
            });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement onServerSelectedListener, or this cast throws
        // ClassCastException on attach.
        serverSelectedListener = (onServerSelectedListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; both click handlers check for null, so a late click reports to no
        // one.
        serverSelectedListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_server_list, container, false);
        listView = view.findViewById(R.id.listview);
        refreshLayout = view.findViewById(R.id.swipe_container);
        // The spinner starts on at once and stays on until the adapter's first callback.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);
        if (protocol == 1) {
            final OvpnRegionAdapter openVPNadapter = new OvpnRegionAdapter(getContext(), this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    OvpnRegionAdapter.VPNRegion region = openVPNadapter.getItem(position);
                    if (serverSelectedListener != null) {
                        // The OpenVPN location uses the region's display name, country code and
                        // image URL.
                        ServerLocationManager.ServerLocation serverLocation = new ServerLocationManager.ServerLocation()
                                .withLocationName(region.getName(getContext()))
                                .withProtocol(protocol)
                                .withCountryCode(region.code)
                                .withServerImgURL(region.getImgURL());
                        serverSelectedListener.onServerSelected(serverLocation);
                    }
                }
            });
            adapter = openVPNadapter;
            listView.setAdapter(openVPNadapter);
        } else if (protocol == 2) {
            final VPNMasterRegionAdapter masterRegionAdapter = new VPNMasterRegionAdapter(getContext(), this);
            // Only the master adapter is told to start loading here.
            masterRegionAdapter.loadServers();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    VPNMasterServer server = masterRegionAdapter.getItem(position);
                    Log.d("Vpn server", new Gson().toJson(server));
                    // setCertificate runs before the server is serialized below, so the extras
                    // JSON reflects the server after that call.
                    server.setCertificate();
                    if (serverSelectedListener != null) {
                        // The image URL is built from the country code. The extras carry the whole
                        // server as JSON, so the receiver can rebuild it.
                        ServerLocationManager.ServerLocation serverLocation = new ServerLocationManager.ServerLocation()
                                .withLocationName(server.countryName)
                                .withProtocol(protocol)
                                .withCountryCode(server.countryCode)
                                .withServerImgURL(Utils.getIMGUrl(server.countryCode))
                                .withExtras(new Gson().toJson(server));
                        serverSelectedListener.onServerSelected(serverLocation);
                    }
                }
            });
            adapter = masterRegionAdapter;
            listView.setAdapter(masterRegionAdapter);
        }

        return view;
    }
}
