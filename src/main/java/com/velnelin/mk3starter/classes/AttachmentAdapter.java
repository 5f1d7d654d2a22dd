/*
 * Binds each FileCategoryResponse, one file category, to a row with its description, a status
 * icon, an add image and a thumbnail for each of its content files. The thumbnails are rebuilt
 * from scratch on every bind, so a recycled row never shows files from another category. Each
 * touch is sent to the listener as a Bundle under "ACTION", along with the row position. The add
 * image sends OnTakePhoto. A thumbnail sends OnClick or OnLongClick, plus its file index under
 * "INDEX".
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.json.model.FileCategoryResponse;
import com.velnelin.mk3starter.enums.AttachmentActions;
import com.velnelin.mk3starter.interfaces.ICustomButtonListener;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends ArrayAdapter<FileCategoryResponse> {
    private Context mContext = null;
    private int mLayoutResourceId = 0;
    /**
     * Refers to the list given to the constructor.
     */
    private List<FileCategoryResponse> mData = new ArrayList<FileCategoryResponse>();
    /**
     * Null until setCustomButtonListner is called, and while it is null every touch on a row is
     * ignored.
     */
    private ICustomButtonListener mCustomButtonListener = null;

    public AttachmentAdapter(Context context, int resource, List<FileCategoryResponse> objects) {
        super(context, resource, objects);

        mContext = context;
        mLayoutResourceId = resource;
        mData = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A final copy so the anonymous listeners below can capture the row position.
        final int pos = position;
        FileCategoryResponse attachment = getItem(position);

        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(mLayoutResourceId, parent, false);

            holder = new Holder();
            holder.txtAttachmentDescription = (TextView)convertView.findViewById(R.id.txtAttachmentDescription);
            holder.imgAttachmentStatus = (ImageView)convertView.findViewById(R.id.imgAttachmentStatus);
            holder.imgAttachmentAdd = (ImageView)convertView.findViewById(R.id.imgAttachmentAdd);
            holder.llyAttachments = (LinearLayout) convertView.findViewById(R.id.llyAttachments);

            convertView.setTag(holder);
        }
        else
        {
            // A reused row brings the Holder whose views were looked up when it was first
            // inflated.
            holder = (Holder)convertView.getTag();
        }

        // get our objects and set them to the listview
        holder.txtAttachmentDescription.setText(attachment.getDescription());
        // The warning icon shows only for a mandatory category with no files. A mandatory category
        // with two files, or an optional one with none, shows the ok icon.
        holder.imgAttachmentStatus.setImageDrawable(mContext.getResources().getDrawable((attachment.isMandatory() && attachment.getContentFiles().size() <= 0) ? R.drawable.ic_messagebox_warning : R.drawable.ic_messagebox_ok));
        holder.imgAttachmentAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // The add action carries no INDEX, since it refers to the whole category rather
                // than one file.
                data.putInt("ACTION", AttachmentActions.OnTakePhoto.getValue());
                if (mCustomButtonListener != null) {
                    mCustomButtonListener.onButtonClickListner(pos, data);
                }
            }
        });

        // A reused row still holds the previous category's thumbnails, so they are removed before
        // new ones are added; without this they would build up on each bind.
        holder.llyAttachments.removeAllViews();

        for (int i = 0; i < attachment.getContentFiles().size(); i++) {
            // A final copy of the loop index, captured by this file's listeners.
            final int index = i;
            FileCategoryResponse.ContentFile contentFile = attachment.getContentFiles().get(i);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // The container supplies layout parameters only; the child is attached by addView at
            // the end of the loop.
            View layoutContentFile = inflater.inflate(R.layout.fragment_attachment_row_content_file, holder.llyAttachments, false);

            TextView txtContentFile = (TextView)layoutContentFile.findViewById(R.id.txtContentFile);
            txtContentFile.setText(HelperFunctions.getFileName(contentFile.getFileName()));
            // The file name is visible only when PublicMembers.DEBUG is set; otherwise just the
            // thumbnail shows.
            txtContentFile.setVisibility(PublicMembers.DEBUG ? View.VISIBLE : View.GONE);

            ImageView imgContentFile = (ImageView)layoutContentFile.findViewById(R.id.imgContentFile);
            imgContentFile.setImageBitmap(contentFile.getContentBitmap());

            layoutContentFile.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Bundle data = new Bundle();
                    data.putInt("ACTION", AttachmentActions.OnLongClick.getValue());
                    // INDEX is the file's position within its category. For example, a long press
                    // on the second file of row 3 sends position 3 with INDEX 1.
                    data.putInt("INDEX", index);
                    if (mCustomButtonListener != null) {
                        mCustomButtonListener.onButtonClickListner(pos, data);
                    }
                    // Consumed, so the click listener below does not also fire when the touch
                    // ends.
                    return true;
                }
            });

            layoutContentFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    // A plain tap sends OnClick with the same position and INDEX pair as the long
                    // press.
                    data.putInt("ACTION", AttachmentActions.OnClick.getValue());
                    data.putInt("INDEX", index);
                    if (mCustomButtonListener != null) {
                        mCustomButtonListener.onButtonClickListner(pos, data);
                    }
                }
            });

            // Children are added in list order, so the on-screen order matches the INDEX values.
            holder.llyAttachments.addView(layoutContentFile);
        }


        return convertView;
    }

    /**
     * Replaces any earlier listener; null turns off every row action.
     */
    public void setCustomButtonListner(ICustomButtonListener listener) {
        mCustomButtonListener = listener;
    }

    public boolean AllChecked() {
        return mData != null;
    }

    /**
     * Holder for the list items.
     */
    private static class Holder
    {
        /**
         * Looked up once when a row is inflated, then reused on later binds of that row.
         */
        private TextView txtAttachmentDescription = null;
        private ImageView imgAttachmentStatus = null;
        private ImageView imgAttachmentAdd = null;
        private LinearLayout llyAttachments = null;
    }
}
