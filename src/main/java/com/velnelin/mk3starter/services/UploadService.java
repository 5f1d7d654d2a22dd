/*
 * Runs in the background and uploads pending image attachments from a local database on a timer.
 * onCreate builds the DatabaseHelper and a Handler, then posts a runnable that first runs after 10
 * seconds and then every 30 minutes; when the network is up it loads the attachments to upload and
 * posts each one as JSON with its image encoded in base64. Each upload reports back through
 * onTaskFinished to parseResponse_UploadFile, which on a Created result outside DEBUG marks the
 * attachment Uploaded and deletes its file, keyed by the file name in the response. onDestroy
 * removes the runnable to stop the cycle.
 */
package com.velnelin.mk3starter.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.AsyncTaskWebServicePost;
import com.velnelin.mk3starter.classes.Attachment;
import com.velnelin.mk3starter.classes.DatabaseHelper;
import com.velnelin.mk3starter.classes.HelperFunctions;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.classes.json.model.UploadFileResponse;
import com.velnelin.mk3starter.enums.AttachmentStatuses;
import com.velnelin.mk3starter.enums.WebServiceResults;
import com.velnelin.mk3starter.interfaces.ITaskListener;

import java.io.File;
import java.util.List;

public class UploadService extends Service implements ITaskListener {

    private static final String TAG = UploadService.class.getSimpleName();
    /**
     * 30 × 60 × 1000 = 1,800,000 ms between runs.
     */
    private static final int SERVICE_INTERVAL = 30 * 60 * 1000; // 30 minutes
    public final Context mContext = this;
    /**
     * Static, so it is shared by all instances: onCreate replaces it and onDestroy removes
     * whichever one is current.
     */
    private static Runnable runnable = null;
    private DatabaseHelper databaseHelper = null;
    private Handler handler = null;

    public UploadService() {}

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");

        if (PublicMembers.DEBUG)
            Toast.makeText(mContext, "Service created!", Toast.LENGTH_LONG).show();

        databaseHelper = new DatabaseHelper(mContext.getApplicationContext());

        // Created in onCreate, which runs on the main thread, so the runnable and the start of
        // each upload run there.
        handler = new Handler();
        runnable = () -> {
            if (PublicMembers.DEBUG)
                Toast.makeText(mContext, "Service is still running", Toast.LENGTH_SHORT).show();

            if (HelperFunctions.isNetworkAvailable(mContext)) {
                // Each attachment gets its own task, so the results arrive in any order and are
                // matched by the file name in each response.
                List<Attachment> attachments = databaseHelper.getAttachmentsToUpload();
                for (Attachment item : attachments)
                    uploadImage(item);
            } else if (PublicMembers.DEBUG) {
                Toast.makeText(mContext, "Network NOT available!", Toast.LENGTH_SHORT).show();
            }

            // Reschedules itself at the end of every run, offline or not, so polling goes on until
            // onDestroy.
            handler.postDelayed(runnable, SERVICE_INTERVAL);
        };
        // The first run comes 10,000 ms after creation and later runs every SERVICE_INTERVAL.
        handler.postDelayed(runnable, 10000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand(...)");
        // Asks the system to recreate the service after it is killed; the timer is started in
        // onCreate, so repeated start commands do not add more runnables.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind(...)");
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        if (PublicMembers.DEBUG)
            Toast.makeText(mContext, "Service stopped", Toast.LENGTH_SHORT).show();

        // Stops further runs; uploads already started are not cancelled.
        handler.removeCallbacks(runnable);
    }

    private void uploadImage(Attachment attachment) {
        if (attachment == null)
            return;
        Log.d(TAG, String.format("uploadImage(\"%s\")", attachment.toString()));
        if (PublicMembers.DEBUG)
            Toast.makeText(mContext, String.format("uploadImage(\"%s\")", attachment.toString()), Toast.LENGTH_SHORT).show();

        File file = new File(attachment.getFileName());
        // A missing file is marked Removed and no request is sent.
        if (!file.exists()) {
            Log.w(TAG, String.format("File not found \"%s\", failed to upload!", attachment.getFileName()));
            databaseHelper.updateAttachmentStatus(attachment.getFileName(), AttachmentStatuses.Removed);
        } else {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(attachment.getFileName());
                String base64String = HelperFunctions.ImageUtil.getEncoded64ImageStringFromBitmap(bitmap);
                // Numbers go in through %d and text fields through escapeJson; for example, a note
                // of `say "hi"` is sent as `say \"hi\"`.
                String inputJson = "{";
                inputJson += String.format("\"UserID\":%d,", attachment.getUserID());
                inputJson += String.format("\"OrderCode\":\"%s\",", escapeJson(attachment.getOrderCode()));
                inputJson += String.format("\"DossierID\":%d,", attachment.getDossierID());
                inputJson += String.format("\"FileCategoryID\":%d,", attachment.getTypeID());
                inputJson += String.format("\"FileName\":\"%s\",", escapeJson(attachment.getFileName()));
                inputJson += String.format("\"Notes\":\"%s\",", escapeJson(attachment.getNote()));
                inputJson += String.format("\"Content\":\"%s\"", base64String);
                inputJson += "}";
                Log.d(TAG, inputJson);

                // A new task for each upload, since an AsyncTask can execute only once.
                AsyncTaskWebServicePost async = new AsyncTaskWebServicePost(this, "mk3starter", "<PASSWORD>");
                async.execute(PublicMembers.URL.UPLOAD_FILE_REQUEST, inputJson);
            } catch (Exception e) {
                // Encoding or request errors are only logged and the attachment's status is left
                // as it was.
                Log.e(TAG, e.getMessage());
            }
        }
    }

    // Escapes characters that would break a JSON string value; null stays null
    private static String escapeJson(String value) {
        if (value == null)
            return null;
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled: `a"b` becomes `a\"b`, while escaping in the other order would give `a\\"b`.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void onTaskStarted() {

    }

    @Override
    public void onTaskFinished(int result, String response, String extraMessage) {
        parseResponse_UploadFile(result, response, extraMessage);
    }

    private void parseResponse_UploadFile(int result, String resultContent, String extraMessage) {
        Log.d(TAG, String.format("parseResponse_UploadFile(\"%s\", \"%s\", \"%s\")", result, resultContent, extraMessage));
        String err = "";

        try {
            // Maps the raw code onto WebServiceResults; any value without its own case falls to
            // default.
            switch (WebServiceResults.fromInteger(result)) {
                case Created:
                    Gson gson = new Gson();

                    // A Created result with no body changes nothing.
                    if (!TextUtils.isEmpty(resultContent)) {
                        UploadFileResponse response = gson.fromJson(resultContent, UploadFileResponse.class);
                        Log.d(TAG, response.toString());
                        // In DEBUG the database record and the file stay unchanged and only a tone
                        // plays.
                        if (!PublicMembers.DEBUG) {
                            // change status of the upload to uploaded
                            databaseHelper.updateAttachmentStatus(response.getFileName(), AttachmentStatuses.Uploaded);

                            // delete file
                            HelperFunctions.deleteFile(response.getFileName());
                        }

                        if (PublicMembers.DEBUG) {
                            // Plays a 200 ms tone and releases the generator on the handler once
                            // it ends.
                            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                            toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
                            handler.postDelayed(toneGenerator::release, 200);
                        }
                    }
                    break;

                case Failed:
                    // The error cases only pick a message; nothing in the database changes, and
                    // the message is logged after the switch.
                    err = getResources().getString(R.string.error_ws_request_failed);
                    break;

                case ParameterError:
                    err = getResources().getString(R.string.error_ws_parameter_error);
                    break;

                case ServiceError:
                    err = getResources().getString(R.string.error_ws_service_error);
                    break;

                default:
                    err = getResources().getString(R.string.error_unexpected);
                    break;

            }
        } catch (Exception e) {
            // A parse or lookup failure is reported as an unexpected error.
            err = getResources().getString(R.string.error_unexpected);
            Log.e(TAG, e.getMessage());
        }
        // The error is only logged; nothing is retried here.
        if (!TextUtils.isEmpty(err))
            Log.e(TAG, err);
    }
}
