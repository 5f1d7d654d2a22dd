/*
 * Shows dossier responses as list rows and highlights the selected dossier. Each row has an order
 * line, plate, VIN, vehicle description and a status icon. getView inflates a row only when no
 * recycled view is passed in, and keeps the child views in a Holder stored as the view's tag. It
 * then sets every field, icon and background on each call, so a reused row carries nothing over
 * from its previous item.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.json.model.DossierResponse;

import java.util.List;

public class DossierAdapter extends ArrayAdapter<DossierResponse>
{
    private Context mContext = null;
    private int mLayoutResourceId = 0;

    public DossierAdapter(Context context, int layoutResourceId, List<DossierResponse> data)
    {
        super(context, layoutResourceId, data);
        this.mContext = context;
        this.mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        DossierResponse dossierItem = getItem(position);

        if (convertView == null)
        {
            // attachToRoot is false because the list itself adds the returned row to the parent.
            convertView = LayoutInflater.from(this.mContext).inflate(mLayoutResourceId, parent, false);
            holder = new Holder();
            holder.imgDossierStatus = (ImageView) convertView.findViewById(R.id.imgDossierStatus);
            holder.txtDossierOrder = (TextView) convertView.findViewById(R.id.txtDossierOrder);
            holder.txtDossierPlate = (TextView) convertView.findViewById(R.id.txtDossierPlate);
            holder.txtDossierVIN = (TextView) convertView.findViewById(R.id.txtDossierVIN);
            holder.txtDossierVehicle = (TextView) convertView.findViewById(R.id.txtDossierVehicle);

            holder.dossierView = (LinearLayout) convertView.findViewById(R.id.view_dossier);

            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        // Shows the order and dossier codes as "order [dossier]". For example, codes O12 and D7
        // give "O12 [D7]".
        holder.txtDossierOrder.setText(String.format("%s [%s]", dossierItem.getOrderCode(), dossierItem.getDossierCode()));
        holder.txtDossierPlate.setText(dossierItem.getNumPlate());
        holder.txtDossierVIN.setText(dossierItem.getVin());
        // Joins the four vehicle descriptions with single backslashes; the doubled backslash is
        // only Java escaping. For example, brand A, model B, motorization C and code D give
        // "A\B\C\D".
        holder.txtDossierVehicle.setText(String.format("%s\\%s\\%s\\%s", dossierItem.getVehicleBrandDescription(), dossierItem.getVehicleModelDescription(), dossierItem.getVehicleMotorizationDescription(), dossierItem.getVehicleCodeDescription()));

        int iconId;
        // Open, Save and Complete each get their own icon, and any other status falls to the
        // unlocked icon. A null status makes the switch throw a NullPointerException.
        switch (dossierItem.getDossierStatus())
        {
            case Open:
                iconId = R.drawable.ic_action_locked;
                break;
            case Save:
                iconId = R.drawable.ic_action_save;
                break;
            case Complete:
                iconId = R.drawable.ic_action_done;
                break;
            default:
                iconId = R.drawable.ic_action_unlocked;
                break;
        }

        // The selected state and the background are both set on every bind. A recycled row that
        // was highlighted for an earlier dossier therefore goes back to the normal background.
        holder.dossierView.setSelected(dossierItem.isSelected());

        if (dossierItem.isSelected())
            holder.dossierView.setBackground(getContext().getResources().getDrawable(R.drawable.drawer_item_background_pressed));
        else
            holder.dossierView.setBackground(getContext().getResources().getDrawable(R.drawable.drawer_item_background_normal));

        // The icon chosen by the switch above is applied only now, after the background.
        holder.imgDossierStatus.setImageDrawable(this.mContext.getResources().getDrawable(iconId));

        return convertView;
    }

    private static class Holder
    {
        private ImageView imgDossierStatus = null;
        private TextView txtDossierOrder = null;
        private TextView txtDossierPlate = null;
        private TextView txtDossierVIN = null;
        private TextView txtDossierVehicle = null;
        private LinearLayout dossierView = null;
    }
}
