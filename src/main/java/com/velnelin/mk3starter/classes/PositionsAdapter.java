/*
 * Turns each PositionResponse into one list row by filling nine text fields of an inflated row
 * layout. A row the list hands back for reuse carries a Holder in its tag, so the layout is
 * inflated and its views looked up only once for each row created.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.json.model.PositionResponse;

import java.util.List;

public class PositionsAdapter extends ArrayAdapter<PositionResponse>
{
	private static class Holder
	{
		private TextView txtDateValue = null;
		private TextView txtCoordinatesValue = null;
		private TextView txtMslValue = null;
		private TextView txtSpeedValue = null;
		private TextView txtAngleValue = null;
		private TextView txtAttributeValue = null;
		private TextView txtSnValue = null;
		private TextView txtSidValue = null;
		private TextView txtInsertedValue = null;
	}

	public PositionsAdapter(Context ctx, List<PositionResponse> positions)
	{
		// The layout id 0 is not used for rows, because getView below inflates its own row layout.
		super(ctx, 0, positions);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PositionResponse item = getItem(position);
		Holder holder;

		// A null convertView means there is no row to reuse yet; otherwise the tag set below gives
		// back the cached views.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout._fragment_positions_row, parent, false);
			holder = new Holder();

			holder.txtDateValue = convertView.findViewById(R.id.txtDateValue);
			holder.txtCoordinatesValue = convertView.findViewById(R.id.txtCoordinatesValue);
			holder.txtMslValue = convertView.findViewById(R.id.txtMslValue);
			holder.txtSpeedValue = convertView.findViewById(R.id.txtSpeedValue);
			holder.txtAngleValue = convertView.findViewById(R.id.txtAngleValue);
			holder.txtAttributeValue = convertView.findViewById(R.id.txtAttributeValue);
			holder.txtSnValue = convertView.findViewById(R.id.txtSnValue);
			holder.txtSidValue = convertView.findViewById(R.id.txtSidValue);
			holder.txtInsertedValue = convertView.findViewById(R.id.txtInsertedValue);

			convertView.setTag(holder);
		}
		else
			holder = (Holder) convertView.getTag();

		holder.txtDateValue.setText(item.getDate());
		// Expects the coordinates array to hold at least two entries, printed as "first; second".
		holder.txtCoordinatesValue.setText(item.getCoordinates()[0] + "; " + item.getCoordinates()[1]);
		// Appending an empty string hands setText a String, so an integer value is shown as text
		// instead of being read as a string resource id by the int overload.
		holder.txtMslValue.setText(item.getMsl() + "");
		holder.txtSpeedValue.setText(item.getSpeed() + "");
		holder.txtAngleValue.setText(item.getAngle() + "");
		holder.txtAttributeValue.setText(item.getAttribute() + "");
		holder.txtSnValue.setText(item.getSn() + "");
		holder.txtSidValue.setText(item.getSid() + "");
		holder.txtInsertedValue.setText(item.getInserted() + "");

		return (convertView);
	}
}
