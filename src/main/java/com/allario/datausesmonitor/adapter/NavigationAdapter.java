/*
 * Binds drawer rows from a list of NavigationData and marks the row at the selected index with the
 * view's selected state. refreshAdapter swaps in the list and the activity whose font the rows
 * use, and setSelected moves the mark; both redraw every row. A row click reports through the
 * SingleCallback, which must be set before any row is clicked.
 */
package com.allario.datausesmonitor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allario.datausesmonitor.R;
import com.allario.datausesmonitor.listener.SingleCallback;
import com.allario.datausesmonitor.model.NavigationData;
import com.allario.datausesmonitor.utils.Utils;

import java.util.ArrayList;

/**
 * Drawer rows (icon and name). A click calls back with (true, position, position).
 */
public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ViewHolder> {

    private ArrayList<NavigationData> list = new ArrayList<>();
    private Activity activity;
    private SingleCallback<Boolean, Integer, Integer> itemClickCallback;
    /**
     * Index of the marked row; it is 0 until setSelected is called, so the first row starts
     * selected.
     */
    private int selected;

    /**
     * The list is kept as passed, not copied, so changes the caller later makes to it show up on
     * the next bind.
     */
    public void refreshAdapter(ArrayList<NavigationData> list, Activity activity) {
        this.list = list;
        this.activity = activity;
        notifyDataSetChanged();
    }

    public void setItemClickCallback(SingleCallback<Boolean, Integer, Integer> itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.imgIcon.setImageResource(list.get(position).getDrawableId());
        holder.txtName.setText(list.get(position).getName());
        holder.txtName.setTypeface(Utils.setMyFontNormal(activity));
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured at bind time, so it
                // stays right after rows move; it is sent as both the second and third callback
                // argument.
                int position = holder.getAdapterPosition();
                itemClickCallback.onSingleCallback(true, position, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgIcon;
        private TextView txtName;

        ViewHolder(View itemView) {
            super(itemView);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
        }
    }
}
