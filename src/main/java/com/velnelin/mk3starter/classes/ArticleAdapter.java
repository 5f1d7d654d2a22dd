/*
 * Binds each DossierArticleResponse in the list to one inflated row showing the article image, a
 * status icon, the description, the serial number and product code, and, when the article has a
 * MAC address, a Bluetooth icon and a coloured address. Rows are recycled: the first bind of a row
 * looks up its views once and keeps them in a Holder stored as the view's tag, and later binds
 * reuse it. Every bind resets each view, and it hides or shows the Bluetooth views, so a reused
 * row keeps nothing from its previous article. Edit button clicks go to the listener set through
 * setCustomButtonListner, with the row position and its item.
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
import com.velnelin.mk3starter.classes.json.model.DossierArticleResponse;
import com.velnelin.mk3starter.enums.ArticleBluetoothStatuses;
import com.velnelin.mk3starter.enums.ArticleStatuses;
import com.velnelin.mk3starter.interfaces.ICustomButtonListener;

import java.util.List;

public class ArticleAdapter extends ArrayAdapter<DossierArticleResponse> {
    /**
     * Used to inflate rows and to load the status drawables and colours.
     */
    private Context mContext = null;
    private int mLayoutResourceId = 0;
    /**
     * Stays null until setCustomButtonListner is called, and while it is null edit clicks do
     * nothing.
     */
    private ICustomButtonListener mCustomButtonListener = null;

    public ArticleAdapter(Context context, int resource, List<DossierArticleResponse> objects) {
        super(context, resource, objects);

        mContext = context;
        mLayoutResourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A final copy of the position, so the click listener created below can capture it.
        final int pos = position;
        final DossierArticleResponse article = getItem(position);

        // A null convertView means a new row must be built; otherwise the list is reusing a row
        // that still shows another article, so every view is set again below.
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // attachToRoot is false: the parent only supplies layout parameters, and the list adds
            // the returned row itself.
            convertView = inflater.inflate(mLayoutResourceId, parent, false);

            holder = new Holder();
            holder.imgArticle = (ImageView)convertView.findViewById(R.id.imgArticle);
            holder.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
            holder.imgBluetoothStatus = (ImageView)convertView.findViewById(R.id.imgBluetoothStatus);
            holder.txtType = (TextView)convertView.findViewById(R.id.txtType);
            holder.txtSerialNumber = (TextView)convertView.findViewById(R.id.txtSerialNumber);
            holder.txtProductCode = (TextView)convertView.findViewById(R.id.txtProductCode);
            holder.txtMACAddress = (TextView)convertView.findViewById(R.id.txtMACAddress);
            holder.btnEdit = (Button)convertView.findViewById(R.id.btnEdit);

            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder)convertView.getTag();
        }

        // get our objects and set them to the listview
        holder.imgArticle.setImageBitmap(article.getImage());
        // getStatusImage gives a drawable resource ID, which is resolved here into the drawable.
        holder.imgStatus.setImageDrawable(mContext.getResources().getDrawable(getStatusImage(article.getArticleStatus())));
        holder.txtType.setText(article.getArticleDescription());
        // TextUtils.isEmpty is true for both null and "", so an article whose serial number is
        // missing or empty shows "--".
        holder.txtSerialNumber.setText(TextUtils.isEmpty(article.getSerialNumber()) ? "--" : article.getSerialNumber());
        holder.txtProductCode.setText(!TextUtils.isEmpty(article.getArticleCode()) ? article.getArticleCode() : "--");
        // Both branches set visibility explicitly, because a reused row may have been hidden for
        // an earlier article with no MAC address.
        if (TextUtils.isEmpty(article.getMACAddress())) {
            holder.imgBluetoothStatus.setVisibility(View.GONE);
            holder.txtMACAddress.setVisibility(View.GONE);
        }
        else {
            holder.imgBluetoothStatus.setVisibility(View.VISIBLE);
            holder.txtMACAddress.setVisibility(View.VISIBLE);

            holder.imgBluetoothStatus.setImageDrawable(mContext.getResources().getDrawable(getBluetoothStatusImage(article.getArticleBluetoothStatus())));
            holder.txtMACAddress.setText(article.getMACAddress());
            holder.txtMACAddress.setTextColor(getBluetoothStatusColor(article.getArticleBluetoothStatus()));
        }
        // A new listener replaces the one from the row's earlier bind, so a reused button reports
        // this row's position.
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomButtonListener != null) {
                    // The item is fetched again when the click happens, so the listener gets what
                    // the adapter holds at that moment.
                    mCustomButtonListener.onButtonClickListner(pos, getItem(pos));
                }
            }
        });


        return convertView;
    }

    /**
     * Maps an article status to a drawable ID: Unknown is a question mark, Error an error box,
     * Warning a warning box and Ok an ok box. Any other value falls back to ic_warning.
     */
    private int getStatusImage(ArticleStatuses status) {
        int imageID = R.drawable.ic_warning;
        switch (status) {
            case Unknown:
                imageID = R.drawable.ic_messagebox_question;
                break;
            case Error:
                imageID = R.drawable.ic_messagebox_error;
                break;
            case Warning:
                imageID = R.drawable.ic_messagebox_warning;
                break;
            case Ok:
                imageID = R.drawable.ic_messagebox_ok;
                break;
            default:
                imageID = R.drawable.ic_warning;
                break;
        }
        return imageID;
    }

    /**
     * Ok maps to the green icon, Error to red and Unknown to gray; any other value gets the blue
     * icon.
     */
    private int getBluetoothStatusImage(ArticleBluetoothStatuses status) {
        int imageID = R.drawable.ic_bluetooth_blue;
        switch (status) {
            case Ok:
                imageID = R.drawable.ic_bluetooth_green;
                break;
            case Error:
                imageID = R.drawable.ic_bluetooth_red;
                break;
            case Unknown:
                imageID = R.drawable.ic_bluetooth_gray;
                break;
            default:
                imageID = R.drawable.ic_bluetooth_blue;
                break;
        }
        return imageID;
    }

    /**
     * Ok gives green and Error gives red; every other status, Unknown included, keeps the
     * text_light colour.
     */
    private int getBluetoothStatusColor(ArticleBluetoothStatuses status) {
        int color = mContext.getResources().getColor(R.color.text_light);
        switch (status) {
            case Ok:
                color = mContext.getResources().getColor(R.color.green);
                break;
            case Error:
                color = mContext.getResources().getColor(R.color.red);
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * Replaces any earlier listener. Passing null turns edit clicks off.
     */
    public void setCustomButtonListner(ICustomButtonListener listener) {
        mCustomButtonListener = listener;
    }

    /**
     * Holder for the list items.
     */
    private static class Holder
    {
        /**
         * Filled once when a row is inflated and reused on every later bind of that row.
         */
        private ImageView imgArticle = null;
        private ImageView imgStatus = null;
        private ImageView imgBluetoothStatus = null;
        private TextView txtType = null;
        private TextView txtSerialNumber = null;
        private TextView txtProductCode = null;
        private TextView txtMACAddress = null;
        private Button btnEdit = null;
    }
}
