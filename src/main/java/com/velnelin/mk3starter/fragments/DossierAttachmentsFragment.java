/*
 * Shows the current dossier's file categories in a list, lets the user photograph an attachment
 * for a category, view one full-size or delete it after a confirmation, and tells the host
 * activity whether moving forward is allowed. Row buttons in the adapter call back into
 * onButtonClickListner with a Bundle holding an action code and, for existing attachments, an
 * index. The category index is kept in mSelectedIndex and the attachment index in
 * mSelectedAttachment. A photo request first creates an empty file and remembers its path, then
 * launches the camera; onActivityResult either adds that file to the category or deletes it. After
 * attachments are added or removed, and on start, enableNext is recomputed and sent to the host as
 * an EnableNext notification.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.AttachmentAdapter;
import com.velnelin.mk3starter.classes.HelperFunctions;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.MessageBox;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.classes.json.model.FileCategoryResponse;
import com.velnelin.mk3starter.enums.AttachmentActions;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.interfaces.ICustomButtonListener;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Registers itself with the adapter as the button listener so that row taps, long presses and
 * photo buttons all arrive at onButtonClickListner.
 */
public class DossierAttachmentsFragment extends GenericFragment implements ICustomButtonListener {

    private static final String TAG = "DossierAttachmentsFragment";
    /**
     * Set from getActivity() in onCreateView, so it is null until the view has been created.
     */
    private Context mContext = null;

    /**
     * Set in onAttach and cleared in onDetach, which is why every notification checks it for null
     * first.
     */
    private IFragmentCallbacks mCallbacks = null;
    /**
     * Built over the dossier's own category list, so changing that list and then calling
     * notifyDataSetChanged refreshes the rows.
     */
    private AttachmentAdapter mAttachmentsAdapter = null;

    /**
     * Bundle keys that carry the pending photo and its category across recreation while the camera
     * activity is in front.
     */
    private static final String CAPTURED_PHOTO_PATH_KEY = "mCurrentPhotoPath";
    private static final String CAPTURED_PHOTO_URI_KEY = "mCapturedImageURI";
    private static final String CAPTURED_PHOTO_CATEGORY = "mSelectedCategory";

    // Request code used for the camera capture intent
    private static final int REQUEST_FOR_IMAGE_CAPTURE = 2;

    /**
     * Position of the category in the dossier's category list, not its ID; -1 means none chosen
     * yet.
     */
    private int mSelectedIndex = -1;
    /**
     * Position of an attachment inside the selected category's content files, set by OnClick and
     * OnLongClick before the delete dialog uses it.
     */
    private int mSelectedAttachment = -1;

    /**
     * Absolute path of the file created for the current capture, read again in onActivityResult
     * after the camera returns.
     */
    private String mCurrentPhotoPath = "";
    private Uri mCapturedImageURI = null;

    // region Overrides

    public DossierAttachmentsFragment() {
        Log.d(TAG, "DossierAttachmentsFragment()");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView(...)");

        View view = inflater.inflate(R.layout.fragment_dossier_attachments, container, false);
        mContext = getActivity();

        ListView _lstAttachments = view.findViewById(R.id.lstAttachments);
        // The adapter receives the live category list from the current dossier, not a copy made
        // here.
        mAttachmentsAdapter = new AttachmentAdapter(mContext, R.layout.fragment_attachment_row,
                PublicMembers.Data.CurrentDossier.getFileCategories());
        _lstAttachments.setAdapter(mAttachmentsAdapter);

        // Restores the capture state so a result that arrives after the fragment was recreated
        // still finds the right file and category.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CAPTURED_PHOTO_PATH_KEY)) {
                mCurrentPhotoPath = savedInstanceState.getString(CAPTURED_PHOTO_PATH_KEY);
            }

            if (savedInstanceState.containsKey(CAPTURED_PHOTO_URI_KEY)) {
                mCapturedImageURI = Uri.parse(savedInstanceState.getString(CAPTURED_PHOTO_URI_KEY));
            }

            if(savedInstanceState.containsKey(CAPTURED_PHOTO_CATEGORY)) {
                mSelectedIndex = savedInstanceState.getInt(CAPTURED_PHOTO_CATEGORY);
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();

        restoreData();

        // Set on every start because the adapter is created again in each onCreateView.
        mAttachmentsAdapter.setCustomButtonListner(this);

        // Sends the host the initial Next state, computed from the attachments already present.
        if (mCallbacks != null) {
            Bundle data = new Bundle();
            data.putBoolean("ENABLED", enableNext());

            mCallbacks.onDataChanged(FragmentNotifies.EnableNext, data);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated(...)");

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d(TAG, "onSaveInstanceState(...)");

        // mCurrentPhotoPath starts as an empty string, so it is saved even before any photo has
        // been taken.
        if (mCurrentPhotoPath != null) {
            outState.putString(CAPTURED_PHOTO_PATH_KEY, mCurrentPhotoPath);
        }

        if (mCapturedImageURI != null) {
            outState.putString(CAPTURED_PHOTO_URI_KEY, mCapturedImageURI.toString());
        }

        // Saved even when it is -1; onCreateView then restores -1.
        outState.putInt(CAPTURED_PHOTO_CATEGORY, mSelectedIndex);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");

        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach()");

        super.onAttach(activity);
        // The host must implement IFragmentCallbacks, since page navigation and the Next state are
        // all reported through it.
        if (!(activity instanceof IFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        mCallbacks = (IFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach()");

        super.onDetach();
        // Dropped so that no notification reaches an activity that is no longer attached.
        mCallbacks = null;
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        Log.d(TAG, "Add new photo");

        // Only results for the camera request are handled; other request codes are ignored.
        if (requestCode == REQUEST_FOR_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // Uses mSelectedIndex as it was when takePhoto ran, which is why it is saved and
                // restored with the instance state.
                FileCategoryResponse category = PublicMembers.Data.CurrentDossier.getFileCategories().get(mSelectedIndex);

                // The thumbnail is built from the file the camera wrote to, at the path chosen by
                // createImageFile.
                Bitmap thumbnail = HelperFunctions.ImageUtil.getThumbnailBitmap(mCurrentPhotoPath, 70);
                FileCategoryResponse.ContentFile file = new FileCategoryResponse.ContentFile(mCurrentPhotoPath, "", thumbnail);
                // Adding to the category's list is what lets both the adapter and enableNext see
                // the new photo.
                category.getContentFiles().add(file);

                mAttachmentsAdapter.notifyDataSetChanged();

                if (mCallbacks != null) {
                    Bundle dataNext = new Bundle();
                    dataNext.putBoolean("ENABLED", enableNext());

                    mCallbacks.onDataChanged(FragmentNotifies.EnableNext, dataNext);
                }
            } else {
                // On cancel or failure the empty file made by createImageFile is removed so that
                // no zero-length photos are left behind.
                Log.d(TAG, String.format("Delete photo file \"%s\"", mCurrentPhotoPath));

                if (HelperFunctions.deleteFile(mCurrentPhotoPath)) {
                    Log.d(TAG, "...return True");
                } else {
                    Log.d(TAG, "...return False");
                }
            }
        }
    }

    //endregion

    //region Interface Implementations

    @Override
    public void onButtonClickListner(int position, Object value) {

        // Kept outside the try so it still has a value if the Bundle cannot be read.
        AttachmentActions action = AttachmentActions.Unknown;

        try {
            // Stored before anything else so that takePhoto, createImageFile and onActivityResult
            // all work on this category.
            this.mSelectedIndex = position;
            FileCategoryResponse current = PublicMembers.Data.CurrentDossier.getFileCategories().get(position);

            // The adapter contract: value is a Bundle with "ACTION" as an AttachmentActions
            // integer and, for click actions, "INDEX" as the attachment position.
            Bundle params = (Bundle) value;
            action = AttachmentActions.fromInteger(params.getInt("ACTION"));

            switch (action) {
                case OnTakePhoto: {
                    if(PublicMembers.DEBUG) {
                        String info = "Clicked: #" + this.mSelectedIndex + " [" + current.getDescription() + "]";
                        Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                    }

                    takePhoto();
                    break;
                }
                case OnLongClick: {
                    this.mSelectedAttachment = params.getInt("INDEX");
                    if(PublicMembers.DEBUG) {
                        String info = "Clicked: #" + this.mSelectedIndex + " [" + current.getDescription() + "] => " + current.getContentFiles().get(mSelectedAttachment).getFileName();
                        Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                    }

                    // Deletion only happens when the dialog's positive button is pressed, through
                    // onMessageBoxDeleteAttachmentClick.
                    MessageBox.Show(mContext,
                            getResources().getString(R.string.delete_attachment),
                            getResources().getString(R.string.delete_attachment_question),
                            true,
                            MessageBox.Types.YesNo,
                            MessageBox.Styles.Question,
                            onMessageBoxDeleteAttachmentClick);

                    break;
                }
                case OnClick: {
                    this.mSelectedAttachment = params.getInt("INDEX");
                    if(PublicMembers.DEBUG) {
                        String info = "Clicked: #" + this.mSelectedIndex + " [" + current.getDescription() + "] => " + current.getContentFiles().get(mSelectedAttachment).getFileName();
                        Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                    }

                    // Decodes the attachment from its stored file path and shows it in a dialog.
                    Bitmap attachment = HelperFunctions.ImageUtil.getFullImageFromFilePath(current.getContentFiles().get(mSelectedAttachment).getFileName(), 320, 480);
                    showDetail(attachment);

                    break;
                }
                default: {
                    String message = String.format("Action \"%s\" not implemented yet", action);
                    Log.d(TAG, message);

                    break;
                }
            }
        } catch (Exception ex) {
            // Any failure here, such as a position outside the list or a value that is not a
            // Bundle, is logged and the click is dropped.
            Log.d(TAG, ex.getMessage());
        }
    }

    //endregion

    //region Helper Functions

    private void restoreData() {
        Log.d(TAG, "restoreData()");
    }

    private boolean removeAttachment(int categoryIndex, int attachmentIndex) {
        Log.d(TAG, String.format("removeAttachment(%d, %d)", categoryIndex, attachmentIndex));

        try {
            // Because attachmentIndex is an int, List.remove(int) removes by position, not by object.
            // The photo's file goes with its entry
            new File(PublicMembers.Data.CurrentDossier.getFileCategories().get(categoryIndex).getContentFiles().remove(attachmentIndex).getFileName()).delete();
            // The row count changes, so the adapter must be refreshed; afterwards the Next state
            // is recomputed, because removing the last photo of a mandatory category disables it.
            mAttachmentsAdapter.notifyDataSetChanged();

            if (mCallbacks != null) {
                Bundle data = new Bundle();
                data.putBoolean("ENABLED", enableNext());

                mCallbacks.onDataChanged(FragmentNotifies.EnableNext, data);
            }

            return true;
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
            return false;
        }
    }

    private void takePhoto() {
        Log.d(TAG, "takePhoto()");

        try {
            // Without camera hardware the user sees an error box and no file is created.
            if (!HelperFunctions.checkCameraHardware(mContext)) {
                MessageBox.Show(mContext,
                        getResources().getString(R.string.error),
                        getResources().getString(R.string.error_missing_camera),
                        true,
                        MessageBox.Types.OkOnly,
                        MessageBox.Styles.Error);

                Log.e(TAG, "This device does not have a camera.");
                return;
            }

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e(TAG, "Error occurred while creating the File: " + ex.getMessage());
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Path and URI are stored before the camera starts, because the result comes back
                // through onActivityResult and not from this call.
                mCurrentPhotoPath = photoFile.getAbsolutePath();
                Uri photoURI = Uri.fromFile(photoFile);

                mCapturedImageURI = photoURI;

                // EXTRA_OUTPUT makes the camera write the full picture into the file created above
                // rather than returning it in the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_FOR_IMAGE_CAPTURE);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    private File createImageFile() throws IOException {
        Log.d(TAG, "createImageFile()");

        // Photos are kept in a per-dossier directory, created on first use.
        String storageDir = HelperFunctions.getStoragePhotoDir(mContext, PublicMembers.Data.CurrentDossier.getId());
        File storagePath = new File(storageDir);
        if (!storagePath.exists()) {
            storagePath.mkdirs();
        }

        // An empty .nomedia file in the directory keeps these photos out of the device's media
        // scanners.
        String nomedia = String.format("%s/.nomedia", storageDir);
        File _nomedia = new File(nomedia);
        if (!_nomedia.exists()) {
            _nomedia.createNewFile();
        }

        // The name joins dossier ID, category ID and a timestamp down to milliseconds; for dossier
        // 12 and category ID 3 it starts with "12_3_" and ends in ".jpg".
        String fileName = String.format(
                "%s/%d_%d_%s.jpg",
                storageDir,
                PublicMembers.Data.CurrentDossier.getId(),
                PublicMembers.Data.CurrentDossier.getFileCategories().get(mSelectedIndex).getID(),
                new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(Calendar.getInstance().getTime()));
        File image = new File(fileName);

        // The empty file exists before the camera runs, so the cancel path in onActivityResult has
        // something to delete.
        image.createNewFile();
        Log.d(TAG, image.getAbsolutePath());

        return image;
    }

    private void showDetail(Bitmap attachment) {
        Log.d(TAG, "showDetail(...)");

        try {
            final Dialog attachmentDetail = new Dialog(mContext);

            // Title removal must come before setContentView.
            attachmentDetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
            attachmentDetail.setContentView(R.layout.attachment_detail);

            // The transparent background leaves only the layout's own views visible around the
            // image.
            attachmentDetail.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView imgvAttachment = (ImageView) attachmentDetail.findViewById(R.id.imgvAttachment);
            imgvAttachment.setImageBitmap(attachment);

            Button btnAttachmentClose = (Button) attachmentDetail.findViewById(R.id.btnAttachmentClose);
            btnAttachmentClose.setOnClickListener(view -> attachmentDetail.dismiss());

            attachmentDetail.show();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Returns false as soon as a mandatory category has no files. For example, mandatory
     * categories holding 2 and 0 files give false, while optional categories never block.
     */
    public boolean enableNext() {
        boolean retValue = true;

        for (FileCategoryResponse current : PublicMembers.Data.CurrentDossier.getFileCategories()) {
            if (current.isMandatory() && current.getContentFiles().size() == 0) {
                retValue = false;
                break;
            }
        }

        // In debug builds Next is always enabled, whatever the attachments are.
        if (PublicMembers.DEBUG) {
            retValue = true;
        }

        return retValue;
    }

    @Override
    public void onNextClicked(){
        super.onNextClicked();

        if (mCallbacks != null) {
            // Navigation is handled by the host; this fragment only asks for the next or previous
            // page.
            mCallbacks.onDataChanged(FragmentNotifies.GoToNextPage, null);
        }
    }

    @Override
    public void onBackClicked() {
        super.onBackClicked();

        if (mCallbacks != null) {
            mCallbacks.onDataChanged(FragmentNotifies.GoToPreviousPage, null);
        }
    }

    //endregion

    //region Message Box
    private final DialogInterface.OnClickListener onMessageBoxDeleteAttachmentClick = (dialog, which) -> {
        // Any other button closes the dialog without removing anything.
        if (which == Dialog.BUTTON_POSITIVE) {
            if(PublicMembers.DEBUG) {
                Toast.makeText(mContext, "Eliminare foto !!!!!!", Toast.LENGTH_SHORT).show();
            }

            // Both indexes were set by the OnLongClick that opened this dialog.
            removeAttachment(mSelectedIndex, mSelectedAttachment);
        }
    };
    //endregion
}
