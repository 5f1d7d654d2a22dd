/*
 * Renders drawer entries as rows with an icon, a title and an optional counter. Row views are
 * recycled through a Holder kept in each view's tag, and every field is set again on each bind.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnelin.mk3starter.R;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerItem>
{
    private Context mContext = null;
    private int mLayoutResourceId = 0;

    public DrawerAdapter(Context context, int layoutResourceId, List<DrawerItem> data)
    {
        super(context, layoutResourceId, data);
        this.mContext = context;
        this.mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        DrawerItem drawerItem = getItem(position);

        if (convertView == null)
        {
            convertView = LayoutInflater.from(this.mContext).inflate(mLayoutResourceId, parent, false);
            holder = new Holder();
            holder.imgDrawerIcon = (ImageView) convertView.findViewById(R.id.imgDrawerIcon);
            holder.txtDrawerTitle = (TextView) convertView.findViewById(R.id.txtDrawerTitle);
            holder.txtDrawerCounter = (TextView) convertView.findViewById(R.id.txtDrawerCounter);

            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        holder.imgDrawerIcon.setImageResource(drawerItem.getIcon());
        holder.txtDrawerTitle.setText(drawerItem.getTitle());

        // The counter text is written only when the item asks for the counter to be visible.
        if (drawerItem.getCounterVisibility())
        {
            holder.txtDrawerCounter.setText(drawerItem.getCount());
            // A recycled row may have hidden the counter for an earlier item.
            holder.txtDrawerCounter.setVisibility(View.VISIBLE);
        }
        else
            holder.txtDrawerCounter.setVisibility(View.GONE);

        // This runs whether or not the counter is shown, so getCount must hold text that parses as
        // an integer, or parseInt throws NumberFormatException. A count of "3" enables the
        // counter, while "0" or "-1" disables it.
        holder.txtDrawerCounter.setEnabled(Integer.parseInt(drawerItem.getCount()) > 0);

        return convertView;
    }

    private static class Holder
    {
        private ImageView imgDrawerIcon = null;
        private TextView txtDrawerTitle = null;
        private TextView txtDrawerCounter = null;
    }
}
