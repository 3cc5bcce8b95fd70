/*
 * Shows VPN servers grouped by region in an expandable list with pull-to-refresh, choosing the
 * adapter by the protocol argument (2 or 3). The adapter loads servers itself and calls onLoaded
 * or onFailed, which stop the refresh spinner on the UI thread. Tapping a server builds a
 * ServerLocation whose extras hold the server as Gson JSON and passes it to the host activity,
 * which must implement onServerSelectedListener. Only one group is left expanded at a time, and
 * pull-to-refresh is enabled only while the list is scrolled to its very top.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.valtavo.free.unlimited.secure.hitevpn.base.ExpandableVPNServerListRegionAdapter;
import com.valtavo.free.unlimited.secure.hitevpn.vpnmasterapi.ExpandableVPNMasterRegionAdapter;
import com.valtavo.free.unlimited.secure.hitevpn.vpnmasterapi.VPNMasterServer;
import com.valtavo.free.unlimited.secure.hitevpn.vpnsup.ExpandableVPNSuperRegionAdapter;
import com.valtavo.free.unlimited.secure.hitevpn.vpnsup.VPNSupServer;

public class ExpandableServerListFragment extends Fragment implements onServerListLoaded, SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_PROTOCOL = "protocol";
    SwipeRefreshLayout refreshLayout;

    private int protocol;

    onServerSelectedListener serverSelectedListener;

    ExpandableListView listView;

    ExpandableVPNServerListRegionAdapter adapter;
    /**
     * Relies on adapter having been set in onCreateView, which happens only for protocol 2 or 3.
     * Notifying right after clear empties the visible list before reload fills it again.
     */
    @Override
    public void onRefresh() {
        adapter.clear();
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(true);
        adapter.reload();
    }

    /**
     * The protocol travels in the arguments bundle, which Android keeps when it recreates the
     * fragment, so onCreate can read it back.
     */
    public static ExpandableServerListFragment newInstance(int protocol) {
        ExpandableServerListFragment fragment = new ExpandableServerListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PROTOCOL, protocol);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments protocol stays 0, and onCreateView then sets up no adapter.
        if (getArguments() != null) {
            protocol = getArguments().getInt(ARG_PROTOCOL);
        }
    }

    @Override
    public void onLoaded() {
        // The work is posted with runOnUiThread, so this may be called off the UI thread; it is
        // skipped once the fragment is detached or the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });

        }
    }

    @Override
    public void onFailed() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Protocol " + protocol + " Server Loading Failed. Please ensure you are connected to internet", Toast.LENGTH_LONG).show();
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not implement
        // onServerSelectedListener.
        serverSelectedListener = (onServerSelectedListener)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the listener is null, so child clicks return false and no selection is
        // sent.
        serverSelectedListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_expandable_server_list, container, false);

        listView = view.findViewById(R.id.listview);
        refreshLayout = view.findViewById(R.id.swipe_container);
        // The spinner is shown up front because loadServers starts right away; onLoaded or
        // onFailed turns it off.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);

        if(protocol ==2) {
            final ExpandableVPNMasterRegionAdapter masterRegionAdapter = new ExpandableVPNMasterRegionAdapter(getContext(), this);
            masterRegionAdapter.loadServers();
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int parent, int child, long id) {
                    ExpandableVPNMasterRegionAdapter.AdapterMasterServerGroup group = masterRegionAdapter.getHeader(parent);
                    VPNMasterServer server = group.getChildren().get(child);
                    // Called before the server is turned into JSON with Gson below, so any state
                    // it changes on the server object ends up in the extras.
                    server.setCertificate();
                    if (serverSelectedListener != null) {
                        ServerLocationManager.ServerLocation location = new ServerLocationManager.ServerLocation()
                                .withLocationName(server.countryName)
                                .withProtocol(protocol)
                                .withCountryCode(server.countryCode)
                                .withServerImgURL(Utils.getIMGUrl(server.countryCode))
                                .withExtras(new Gson().toJson(server));
                        serverSelectedListener.onServerSelected(location);
                        return true;
                    }
                    return false;
                }
            });
            adapter = masterRegionAdapter;
            listView.setAdapter(masterRegionAdapter);
        }else if(protocol==3){
            final ExpandableVPNSuperRegionAdapter superRegionAdapter = new ExpandableVPNSuperRegionAdapter(getContext(), this);
            superRegionAdapter.loadServers();
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int parent, int child, long id) {
                    ExpandableVPNSuperRegionAdapter.AdapterMasterServerGroup group = superRegionAdapter.getHeader(parent);
                    VPNSupServer server = group.getChildren().get(child);
                    if (serverSelectedListener != null) {
                        ServerLocationManager.ServerLocation location = new ServerLocationManager.ServerLocation()
                                .withLocationName(group.getChildName(child))
                                .withProtocol(protocol)
                                .withCountryCode(server.country)
                                .withServerImgURL(Utils.getIMGUrl(server.country))
                                .withExtras(new Gson().toJson(server));
                        serverSelectedListener.onServerSelected(location);
                        return true;
                    }
                    return false;
                }
            });
            adapter = superRegionAdapter;
            listView.setAdapter(superRegionAdapter);
        }
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // With groups 0 and then 2 expanded, lastPosition goes from -1 to 0, then group 0
                // is collapsed and lastPosition becomes 2. Re-expanding the same group collapses
                // nothing.
                if(lastPosition!=-1 && groupPosition!=lastPosition){
                    listView.collapseGroup(lastPosition);
                }
                lastPosition = groupPosition;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the first row is partly scrolled off, its top is negative and refresh is
                // disabled, so a downward drag scrolls the list instead of refreshing. An empty
                // list counts as top 0 and keeps refresh enabled.
                int topRowVerticalPosition =
                        (listView == null || listView.getChildCount() == 0) ?
                                0 : listView.getChildAt(0).getTop();
                refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        return view;
    }

    /**
     * -1 means no group has been expanded yet; field initializers run at construction, so it is
     * set before onCreateView installs the expand listener.
     */
    private int lastPosition = -1;
}
