/*
 * Builds the navigation drawer list and acts on taps. fillData pairs each name from
 * R.array.array_navigation with an icon from array_icons. setAdapter hands that list to
 * NavigationAdapter and registers a callback that switches on the tapped position. Positions 1 to
 * 5 open a screen or call a Constant helper, while position 0 starts nothing. Every branch closes
 * the drawer through the static HomeActivity.drawer if it is open.
 */
package com.allario.datausesmonitor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allario.datausesmonitor.R;
import com.allario.datausesmonitor.actvity.HomeActivity;
import com.allario.datausesmonitor.actvity.SettingsActivity;
import com.allario.datausesmonitor.adapter.NavigationAdapter;
import com.allario.datausesmonitor.listener.SingleCallback;
import com.allario.datausesmonitor.model.NavigationData;
import com.allario.datausesmonitor.speed.activity.InternetSpeedActivity;
import com.allario.datausesmonitor.utils.Constant;

import java.util.ArrayList;

public class NavigationFragment extends Fragment {
    public static final String TAG = "NavigationFragment";

    private RecyclerView rvNavigation;
    private NavigationAdapter adapter;

    /**
     * Indexed in parallel with the navigation names, so it needs at least as many entries as
     * R.array.array_navigation, or fillData fails with an index error.
     */
    private  int[] array_icons = new int[]{
            R.drawable.ic_launcher,
            R.drawable.ic_launcher,
            R.drawable.ic_launcher,
            R.drawable.ic_launcher,
            R.drawable.ic_launcher,
            R.drawable.ic_launcher
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static NavigationFragment newInstance() {
        NavigationFragment fragment = new NavigationFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        rvNavigation = (RecyclerView) root.findViewById(R.id.rvNavigation);

        // setAdapter builds its own list by calling fillData again, and that list is what the
        // adapter displays.
        fillData();
        setAdapter();

        // Must follow setAdapter, which creates the adapter. Marks the first row as selected.
        adapter.setSelected(0);
        return root;
    }

    private ArrayList<NavigationData> fillData() {
        ArrayList<NavigationData> list = new ArrayList<>();
        String[] nav_names = getResources().getStringArray(R.array.array_navigation);
        for (int i = 0; i < nav_names.length; i++) {
            NavigationData data = new NavigationData();
            data.setName(nav_names[i]);
            // Row i gets icon i, so the order of names and icons must match.
            data.setDrawableId(array_icons[i]);
            list.add(data);
        }
        return list;
    }

    private void setAdapter() {
        adapter = new NavigationAdapter();
        rvNavigation.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvNavigation.setAdapter(adapter);
        adapter.refreshAdapter(fillData(), getActivity());
        // Only the position argument is used; the selected flag and the extra value are ignored.
        adapter.setItemClickCallback(new SingleCallback<Boolean, Integer, Integer>() {
            @Override
            public void onSingleCallback(Boolean selected, Integer position, Integer extra) {
                switch (position) {
                    case 0: {
                        // The first entry starts nothing and only closes the drawer if it is open.
                        if (HomeActivity.drawer.isDrawerOpen(Gravity.LEFT))
                            HomeActivity.drawer.closeDrawer(Gravity.LEFT);
                    }
                    break;
                    case 1: {
                        // Each branch from here on starts its action first and then closes the
                        // drawer.
                        Intent settingIntent = new Intent(getActivity(), SettingsActivity.class);
                        getActivity().startActivity(settingIntent);
                        if (HomeActivity.drawer.isDrawerOpen(Gravity.LEFT))
                            HomeActivity.drawer.closeDrawer(Gravity.LEFT);
                    }
                    break;
                    case 2: {
                        Intent internetSpeedIntent = new Intent(getActivity(), InternetSpeedActivity.class);
                        getActivity().startActivity(internetSpeedIntent);
                        if (HomeActivity.drawer.isDrawerOpen(Gravity.LEFT))
                            HomeActivity.drawer.closeDrawer(Gravity.LEFT);
                    }
                    break;
                    case 3: {
                        Constant.moreApp(getActivity());
                        if (HomeActivity.drawer.isDrawerOpen(Gravity.LEFT))
                            HomeActivity.drawer.closeDrawer(Gravity.LEFT);
                    }
                    break;
                    case 4: {
                        Constant.shareApp(getActivity());
                        if (HomeActivity.drawer.isDrawerOpen(Gravity.LEFT))
                            HomeActivity.drawer.closeDrawer(Gravity.LEFT);
                    }
                    break;
                    case 5: {
                        Constant.rateApp(getActivity());
                        if (HomeActivity.drawer.isDrawerOpen(Gravity.LEFT))
                            HomeActivity.drawer.closeDrawer(Gravity.LEFT);
                    }
                    break;
                }
            }
        });
    }
}
