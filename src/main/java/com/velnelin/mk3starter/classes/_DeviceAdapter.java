/*
 * Binds _Device items to rows with an image, description, serial number, product code and a scan
 * button, reusing row views through a Holder kept in the row tag. A listener set with
 * setCustomButtonListner is told which position and item a button click belongs to; without one,
 * clicks do nothing.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.interfaces.ICustomButtonListener;

import java.util.List;

public class _DeviceAdapter extends ArrayAdapter<_Device>
{
  private Context mContext = null;
  private int mLayoutResourceId = 0;
  /**
   * Null until setCustomButtonListner is called; it is read at click time, so a listener set after
   * rows were bound still receives their clicks.
   */
  private ICustomButtonListener mCustomButtonListener = null;

  public _DeviceAdapter(Context context, int layoutResourceId, List<_Device> items)
  {
    super(context, layoutResourceId, items);
    mContext = context;
    mLayoutResourceId = layoutResourceId;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    Holder holder = null;
    View row = convertView;

    final _Device currentElement = getItem(position);
    // Child views are looked up only for a freshly inflated row; a recycled row brings its Holder
    // in the tag.
    if (row == null)
    {
      row = LayoutInflater.from(mContext).inflate(mLayoutResourceId, parent, false);
      holder = new Holder();

      holder.imgDevice = (ImageView) row.findViewById(R.id.imgArticle);
      holder.txtType = (TextView) row.findViewById(R.id.txtType);
      holder.txtSerialNumber = (TextView) row.findViewById(R.id.txtSerialNumber);
      holder.txtProductCode = (TextView) row.findViewById(R.id.txtProductCode);
      holder.btnScan = (Button) row.findViewById(R.id.btnScan);

      row.setTag(holder);
    }
    else
    {
      holder = (Holder) row.getTag();
    }

    holder.imgDevice.setImageBitmap(currentElement.getImage());
    holder.txtType.setText(currentElement.getDescription());
    // An empty or null serial number or product code shows "--" instead of a blank field.
    holder.txtSerialNumber.setText(TextUtils.isEmpty(currentElement.getSerialNumber()) ? "--" : currentElement.getSerialNumber());
    holder.txtProductCode.setText(TextUtils.isEmpty(currentElement.getProductCode()) ? "--" : currentElement.getProductCode());
    holder.btnScan.setText(currentElement.getButtonText());
    // A new click handler is attached on every bind so a recycled row's button reports its current
    // position, not the one it had before. The item is fetched with getItem(position) at click
    // time, so it reflects the adapter's list as it is then.
    holder.btnScan.setOnClickListener(v ->
    {
      if (mCustomButtonListener != null)
      {
        mCustomButtonListener.onButtonClickListner(position, getItem(position));
      }
    });

    return row;
  }

  public void setCustomButtonListner(ICustomButtonListener customButtonListener)
  {
    mCustomButtonListener = customButtonListener;
  }

  private static class Holder
  {
    private ImageView imgDevice = null;
    private TextView txtType = null;
    private TextView txtSerialNumber = null;
    private TextView txtProductCode = null;
    private Button btnScan = null;
  }
}
