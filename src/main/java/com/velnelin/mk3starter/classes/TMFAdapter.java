/*
 * Binds each TMF in a list to a row inflated from the given layout resource, showing its
 * description in a TextView and its bitmap in an ImageView. Rows handed back for reuse keep their
 * view lookups in a Holder stored as the row's tag, so findViewById runs only when a row is first
 * inflated.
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

public class TMFAdapter extends ArrayAdapter<TMF>
{
    private Context mContext = null;
    private int     mLayoutResourceId = 0;

    public TMFAdapter(Context context, int layoutResourceId, List<TMF> tmfList)
    {
        super(context, layoutResourceId, tmfList);

        mContext = context;
        mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        Holder holder = null;
        TMF    currItem = getItem(position);

        // A null convertView means there is no row to reuse, so one is inflated with attachToRoot
        // false, which leaves attaching it to the parent.
        if (row == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            row = inflater.inflate(mLayoutResourceId, parent, false);

            holder = new Holder();
            holder.txtTMFDescr = (TextView)row.findViewById(R.id.txtTMFDescr);
            holder.imgTMFIcon = (ImageView)row.findViewById(R.id.imgTMFIcon);

            // The tag keeps the found views with the row, so the else branch can read them back on
            // reuse.
            row.setTag(holder);
        }
        else
        {
            holder = (Holder)row.getTag();
        }

        // Write data
        holder.txtTMFDescr.setText(currItem.getDescription());
        holder.imgTMFIcon.setImageBitmap(currItem.getImage());

        return row;
    }

    private static class Holder
    {
        private TextView txtTMFDescr = null;
        private ImageView imgTMFIcon = null;
    }
}
