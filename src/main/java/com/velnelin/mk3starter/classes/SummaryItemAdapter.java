/*
 * Shows String[] rows as two-column summary lines, with the array length deciding the row kind:
 * one element makes a gray section header, and two make a description with its value. A reused row
 * view carries its Holder in the tag, so view lookups happen once for each row created.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnelin.mk3starter.R;

import java.util.List;

public class SummaryItemAdapter extends ArrayAdapter<String[]>
{
	private static class Holder
	{
		private TextView txtDescr = null;
		private TextView txtValue = null;
	}

	private Context mContext = null;
	private int mLayoutResourceId = 0;

	public SummaryItemAdapter(Context context, int layoutResourceId, List<String[]> data)
	{
		super(context, layoutResourceId, data);
		this.mContext = context;
		this.mLayoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		String[] item = getItem(position);
		Holder holder;

		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(mLayoutResourceId, parent, false);
			holder = new Holder();
			holder.txtDescr = convertView.findViewById(R.id.txtSummaryItemValueDescr);
			holder.txtValue = convertView.findViewById(R.id.txtSummaryItemValueDescrValue);
			convertView.setTag(holder);
		}
		else
			holder = (Holder)convertView.getTag();

		// An empty array leaves a recycled row showing whatever it showed before.
		if (item.length > 0)
		{
			holder.txtDescr.setText(item[0]);
			// Cleared first so that a recycled row does not keep an old value when it shows a
			// header, or an array longer than two, which shows only the description.
			holder.txtValue.setText("");
			if (item.length == 2)
				holder.txtValue.setText(item[1]);

			// Headers get a light gray background and the primary text colour on both cells. Any
			// other length gets white cells and the text_light colour for the description.
			holder.txtDescr.setBackgroundColor(item.length == 1 ? mContext.getResources().getColor(R.color.gray_light) : mContext.getResources().getColor(R.color.white));
			holder.txtValue.setBackgroundColor(item.length == 1 ? mContext.getResources().getColor(R.color.gray_light) : mContext.getResources().getColor(R.color.white));
			holder.txtDescr.setTextColor(item.length == 1 ? mContext.getResources().getColor(android.R.color.primary_text_light) : mContext.getResources().getColor(R.color.text_light));
			holder.txtValue.setTextColor(mContext.getResources().getColor(android.R.color.primary_text_light));
		}

		return (convertView);
	}
}
