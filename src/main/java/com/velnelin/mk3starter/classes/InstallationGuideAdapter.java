/*
 * Shows a list of installation guides, one row per InstallationGuideResponse with eight text
 * fields. getView inflates the row layout only when no recycled view is passed in, caches the
 * field lookups in a Holder stored as the view's tag, and on reuse takes the Holder back from the
 * tag before filling every field for the current item.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.json.model.InstallationGuideResponse;

import java.util.Arrays;
import java.util.List;

public class InstallationGuideAdapter extends ArrayAdapter<InstallationGuideResponse> {
    public InstallationGuideAdapter(Context context, List<InstallationGuideResponse> installationGuideResponses) {
        // Passes 0 as the layout resource because getView inflates its own row layout and the base
        // class's default view is never used.
        super(context, 0, installationGuideResponses);
    }

    /**
     * Caches the row's TextViews so recycled rows skip the findViewById lookups.
     */
    private static class Holder {
        private TextView txtDateValue = null;
        private TextView txtVehicleModelIDValue = null;
        private TextView txtFileURLValue = null;
        private TextView txtFileNameValue = null;
        private TextView txtMD5Value = null;
        private TextView txtDescriptionValue = null;
        private TextView txtLCIDValue = null;
        private TextView txtArticleCodeValue = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final InstallationGuideResponse item = getItem(position);

        Holder holder = null;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout._fragment_installation_guides_row, parent, false);

            holder.txtDateValue = (TextView) convertView.findViewById(R.id.txtDateValue);
            holder.txtVehicleModelIDValue = (TextView) convertView.findViewById(R.id.txtVehicleModelIDValue);
            holder.txtFileURLValue = (TextView) convertView.findViewById(R.id.txtFileURLValue);
            holder.txtFileNameValue = (TextView) convertView.findViewById(R.id.txtFileNameValue);
            holder.txtMD5Value = (TextView) convertView.findViewById(R.id.txtMD5Value);
            holder.txtDescriptionValue = (TextView) convertView.findViewById(R.id.txtDescriptionValue);
            holder.txtLCIDValue = (TextView) convertView.findViewById(R.id.txtLCIDValue);
            holder.txtArticleCodeValue = (TextView) convertView.findViewById(R.id.txtArticleCodeValue);

            // The reuse branch below finds the Holder through this tag; without it a recycled view
            // would give a null holder.
            convertView.setTag(holder);

        } else {

            holder = (Holder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        holder.txtDateValue.setText(item.getDate());
        // Concatenating with "" makes a String; an int passed to setText would be read as a string
        // resource id.
        holder.txtVehicleModelIDValue.setText(item.getVehicleModelID() + "");
        holder.txtFileURLValue.setText(item.getFileURL());
        holder.txtFileNameValue.setText(item.getFileName());
        holder.txtMD5Value.setText(item.getMD5());
        holder.txtDescriptionValue.setText(item.getDescription());
        holder.txtLCIDValue.setText(item.getLCID() + "");
        // Shows the array as "[a, b]"; a null array shows "null".
        holder.txtArticleCodeValue.setText(Arrays.toString(item.getArticleCode()));

        // Return the completed view to render on screen
        return convertView;
    }
}
