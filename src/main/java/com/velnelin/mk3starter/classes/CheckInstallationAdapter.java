/*
 * Binds a list of CheckInstallation items to rows that each show a check box, a description and an
 * ok or warning icon, and lets the user tick items. getView reuses each row's child views through
 * a Holder stored as the row's tag. It also attaches a click listener that copies the box state
 * back into the item and then notifies the listener set with setCustomButtonListner, if one is
 * set. AllChecked walks the same list handed to the constructor to report whether every item is
 * ticked.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.interfaces.ICustomButtonListener;

import java.util.ArrayList;
import java.util.List;

public class CheckInstallationAdapter extends ArrayAdapter<CheckInstallation>
{
    private Context mContext = null;
    private int mLayoutResourceId = 0;
    /**
     * The constructor replaces this empty list with the list it is given, and AllChecked reads
     * that list.
     */
    private List<CheckInstallation> mData = new ArrayList<CheckInstallation>();
    /**
     * This listener is optional: clicks still update the item while it is null.
     */
    private ICustomButtonListener mCustomButtonListener = null;

    public CheckInstallationAdapter(Context context, int layoutResourceId, List<CheckInstallation> data)
    {
        super(context, layoutResourceId, data);
        this.mContext = context;
        this.mLayoutResourceId = layoutResourceId;
        this.mData = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        CheckInstallation checkInstallationItem = getItem(position);

        // Child views are inflated and looked up only for a new row. A recycled row reuses the
        // Holder from its tag, so findViewById runs once per row view.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(this.mContext).inflate(mLayoutResourceId, parent, false);
            holder = new Holder();
            holder.chkCheckInstallationStatus = (CheckBox) convertView.findViewById(R.id.chkCheckInstallationStatus);
            holder.txtCheckInstallationDescription = (TextView) convertView.findViewById(R.id.txtCheckInstallationDescription);
            holder.imgCheckInstallationStatus = (ImageView) convertView.findViewById(R.id.imgCheckInstallationStatus);

            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        holder.chkCheckInstallationStatus.setChecked(checkInstallationItem.isChecked());
        holder.txtCheckInstallationDescription.setText(checkInstallationItem.getDescription());
        // The icon follows the checked state: ok when ticked, warning otherwise.
        holder.imgCheckInstallationStatus.setImageDrawable(this.mContext.getResources().getDrawable(checkInstallationItem.isChecked() ? R.drawable.ic_messagebox_ok : R.drawable.ic_messagebox_warning));

        // The item is stored on the check box so the click handler updates the item the row shows
        // now, not an item bound earlier to a recycled row.
        holder.chkCheckInstallationStatus.setTag(checkInstallationItem);
        // The listener is replaced on every bind, so each check box keeps exactly one listener.
        holder.chkCheckInstallationStatus.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                CheckBox chkCheckInstallationStatus = (CheckBox) v;
                CheckInstallation checkInstallation = (CheckInstallation) chkCheckInstallationStatus.getTag();
                // The check box has already toggled when onClick runs, so its isChecked is the new
                // value copied into the item.
                checkInstallation.setChecked(chkCheckInstallationStatus.isChecked());
                if (mCustomButtonListener != null)
                    mCustomButtonListener.onButtonClickListner(position, getItem(position));
            }
        });

        return convertView;
    }

    private static class Holder
    {
        private CheckBox chkCheckInstallationStatus = null;
        private TextView txtCheckInstallationDescription = null;
        private ImageView imgCheckInstallationStatus = null;
    }

    public void setCustomButtonListner(ICustomButtonListener listener)
    {
        this.mCustomButtonListener = listener;
    }

    /**
     * Returns false for a null list and true for an empty one. Otherwise it stops at the first
     * unticked item, so the items [ticked, unticked, ticked] give false after two checks.
     */
    public boolean AllChecked()
    {
        if (mData == null)
            return false;

        for (CheckInstallation item : mData)
            if (!item.isChecked())
                return false;

        return true;
    }
}
