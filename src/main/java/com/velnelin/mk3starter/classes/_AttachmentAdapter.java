/*
 * Binds a list of attachment items to rows that show each item's title and bitmap, reusing row
 * views and their cached child lookups as the list scrolls.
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

public class _AttachmentAdapter extends ArrayAdapter<_AttachmentItem>
{
  private Context mContext = null;
  private int mLayoutResourceId = 0;

  public _AttachmentAdapter(Context context, int layoutResourceId, List<_AttachmentItem> items)
  {
    super(context, layoutResourceId, items);
    mContext = context;
    mLayoutResourceId = layoutResourceId;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View row = convertView;
    Holder holder = null;

    final _AttachmentItem item= getItem(position);

    // A row is inflated only when no recycled view is given; its TextView and ImageView are found
    // once and kept in a Holder in the row's tag, so recycled rows skip findViewById.
    if (row == null)
    {
      row = LayoutInflater.from(mContext).inflate(mLayoutResourceId, parent, false);
      holder = new Holder();

      holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
      holder.imgImage = (ImageView) row.findViewById(R.id.imgvAttachment);

      row.setTag(holder);
    }
    else
    {
      holder = (Holder) row.getTag();
    }

    // Both views are set on every call, since a recycled row still shows the previous item's data.
    holder.txtTitle.setText(item.getTitle());
    holder.imgImage.setImageBitmap(item.getImage());

    return row;
  }

  private static class Holder
  {
    private TextView txtTitle = null;
    private ImageView imgImage = null;
  }
}
