/*
 * A manual test screen that sends web-service requests and image uploads from buttons and shows
 * each reply. One click listener serves every button and dispatches on the view id. Most buttons
 * send a GET whose extra URL is the button's own label, and two send a POST with a fixed JSON
 * body. Others pick a gallery image, upload it, upload the pending attachments read from the
 * database, or start and stop UploadService. Each request runs on a new async task built with this
 * activity. The ITaskListener callback onTaskFinished toasts the result and passes it to
 * parseResponse_UploadFile, which marks the uploaded attachment in the database and deletes its
 * file.
 */
package com.velnelin.mk3starter.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.AsyncTaskWebServiceGet;
import com.velnelin.mk3starter.classes.AsyncTaskWebServicePost;
import com.velnelin.mk3starter.classes.AsyncTaskWebServicePut;
import com.velnelin.mk3starter.classes.Attachment;
import com.velnelin.mk3starter.classes.DatabaseHelper;
import com.velnelin.mk3starter.classes.HelperFunctions;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.MessageBox;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.classes.json.model.UploadFileResponse;
import com.velnelin.mk3starter.enums.AttachmentStatuses;
import com.velnelin.mk3starter.enums.WebServiceResults;
import com.velnelin.mk3starter.interfaces.ITaskListener;
import com.velnelin.mk3starter.services.UploadService;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * Views are looked up in onCreate and listeners are attached in onStart. Because onCreate always
 * runs before onStart, the click listener can rely on mContext and databaseHelper being set.
 */
public class RESTServiceTestActivity extends Activity implements ITaskListener {

	// Constants ------------------------------------------------------------------------------------------------------------------------------
	private static final String TAG = "RESTServiceTestActivity";

	// Variables ------------------------------------------------------------------------------------------------------------------------------
	private Context mContext = null;							// Context
	
	// Database -------------------------------------------------------------------------------------------------------------------------------
	private DatabaseHelper databaseHelper = null;
	
	// Views ----------------------------------------------------------------------------------------------------------------------------------	
	private Button btnTest1 = null;                       // Test 1
	private Button btnTest2 = null;                       // Test 2
	private Button btnTest3 = null;                       // Test 3
	private Button btnTest4 = null;                       // Test 4
	private Button btnTest5 = null;                       // Test 5	
	private Button btnTest6 = null;                       // Test 6
	private Button btnTest7 = null;                       // Test 7
	private Button btnTest8 = null;                       // Test 8
	private Button btnTest9 = null;                       // Test 9
	private Button btnTest10 = null;                      // Test 10
	private Button btnTest11 = null;                      // Test 11
	private Button btnTest12 = null;                      // Test 12
	private Button btnTest13 = null;                      // Test 13
	private Button btnSelectImageFromGallery = null;      // Test select image from gallery
	private Button btnUploadImage = null;                 // Test upload image
	private Button btnUploadImageDatabase = null;         // Test upload image from database
	private Button btnTestStartService = null;            // Start test service
	private Button btnTestStopService = null;             // Stop test service
  /**
   * Shows the bitmap chosen from the gallery, which is the same bitmap that uploadImage() later
   * encodes and sends.
   */
  private ImageView imgUpload = null;                   // Image to upload
  /**
   * This button and the next one have no case of their own in the click listener. Their clicks
   * fall to the default branch, which sends a GET using the button label as the extra URL.
   */
  private Button btnTestGetLastPos = null;              // Test get last position for vehicle
  private Button btnTestGetLastPosNotFound = null;      // Test get last position for vehicle not found  	
	// Local variables ------------------------------------------------------------------------------------------------------------------------
	private Bitmap mSelectedBitmap = null;                // The bitmap to upload	
	
	// Inner classes --------------------------------------------------------------------------------------------------------------------------
	private final View.OnClickListener onButtonClick = (v) -> {
	  // Each click first toasts the button label. For the GET and POST cases that label is also
	  // the endpoint path sent to the service.
	  Toast.makeText(mContext, ((Button) v).getText(), Toast.LENGTH_SHORT).show();
	  switch (v.getId()) {
	  // Posts a fixed JSON document built by hand, with a StartData object and a Dossier object
	  // that carry the same dossier id, 538459. Nothing checks that the text is valid JSON, so any
	  // quote added inside must be escaped by hand.
	  case R.id.btnTest12:
      StringBuffer sbProfileJson = new StringBuffer();
      sbProfileJson.append("{")
        .append("\"StartData\": {")
        .append("\"MKxSerialNumber\": \"TBGJT000012\",")
        .append("\"MKGSerialNumber\":\"TD3LT000000\",")
        .append("\"MKGSecret\":\"123GneGne456789\",")
        .append("\"FCfgType\": \"D\",")
        .append("\"CfgToken\":\"01234567890123456789012345678901\",")
        .append("\"DossierID\": 538459")
        .append("},")
        .append("\"Dossier\": {")
        .append("\"ID\": 538459,")
        .append("\"OrderCode\":\"\",")
        .append("\"UserID\":123,")
        .append("\"Date\":\"2021-02-05 15:00:00\",")
        .append("\"XMLConfigurationComplete\":\"\",")
        .append("\"VehicleOdometer\":0,")
        .append("\"NumPlate\":\"TE123XA\",")
        .append("\"VIN\":\"TEXA1234567890123\",")
        .append("\"TestDescription\":\"Test MKG\",")
        .append("\"VehicleTypeID\":1,")
        .append("\"VehicleBrandID\":1,")
        .append("\"VehicleModelID\":1,")
        .append("\"VehicleMotorizationID\":1,")
        .append("\"VehicleCodeID\":1,")
        .append("\"Articles\":[],")
        .append("\"TestsResults\":[],")
        .append("\"Result\":1,")
        .append("\"ResultDescription\":\"OK\",")
        .append("\"ForceUpdate\":1")
        .append("}")
        .append("}");          
      // The button label is the extra URL and the built text is the request body, in that order.
      performPostRequest(((Button) v).getText().toString(), sbProfileJson.toString());
      break;
	  // Posts a small lookup body keyed by user id and order code, with an empty plate and VIN.
	  // The body is logged first so the exact text sent can be checked.
	  case R.id.btnTest13:
      StringBuffer sbGetProfileJson = new StringBuffer();
      sbGetProfileJson.append("{");
      sbGetProfileJson.append("\"UserID\": 123,");
      sbGetProfileJson.append("\"OrderCode\":\"OTALD200000027760_U00\",");
      sbGetProfileJson.append("\"NumPlate\":\"\",");
      sbGetProfileJson.append("\"VIN\": \"\"");
      sbGetProfileJson.append("}");
      Log.d(TAG, sbGetProfileJson.toString());
      performPostRequest(((Button) v).getText().toString(), sbGetProfileJson.toString());

	    break;	  
	  case R.id.btnTest10:
      // Appends a path segment to the label, so a button labelled L sends GET L/538459 with an
      // empty body.
      performGetRequest(((Button) v).getText().toString() + "/538459", "");
	    break;
    case R.id.btnTest11:
      // Adds both a path segment and an id=50 query string to the label, and sends an empty body.
      performGetRequest(((Button) v).getText().toString() + "/TBGJT000731?id=50", "");
      break;	  
	  case R.id.btnSelectImageFromGallery:
      selectImageFromGallery();
	    break;
	  case R.id.btnUploadImage:
      uploadImage();
	    break;
	  case R.id.btnUploadImageDatabase:
      // Reads the pending attachments and reports how many were found. It then starts one upload
      // per attachment; with an empty list it reports zero and sends nothing.
      List<Attachment> attachments = databaseHelper.getAttachmentsToUpload();
      MessageBox.Show(mContext, "File trovati: " + attachments.size());
      
      for (Attachment attachment: attachments) {
        uploadImage(attachment);
      }
      
	    break;
	  case R.id.btnTestStartService:
      startTestService();
	    break;
	  case R.id.btnTestStopService:
	    stopTestService();
	    break;
	  default:
	    // Buttons 1 to 9 and the two last-position buttons land here. They send a GET whose whole
	    // extra URL is the label, with an empty body.
	    performGetRequest(((Button) v).getText().toString(), "");
	    break;
	  }
	};

	// Constructor - Destructor ---------------------------------------------------------------------------------------------------------------
	/**
	*  Constructor
	*/
	public RESTServiceTestActivity() {
		// Runs before onCreate, so no views or context are available yet.
		Log.d(TAG, "RESTServiceTestFragment()");
	}

	// Activity's override --------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView(...)");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rest_service_test);
		
		// Kept as a field because the lambda listener and the task callback need a Context for
		// toasts and message boxes.
		mContext = this;
		
		// Get action bar
		getActionBar().setDisplayHomeAsUpEnabled(true);        
        
		// Get input fields
		btnTest1 = (Button) findViewById(R.id.btnTest1);
		btnTest2 = (Button) findViewById(R.id.btnTest2);
		btnTest3 = (Button) findViewById(R.id.btnTest3);
    btnTest4 = (Button) findViewById(R.id.btnTest4);
		btnTest5 = (Button) findViewById(R.id.btnTest5);
		btnTest6 = (Button) findViewById(R.id.btnTest6);
		btnTest7 = (Button) findViewById(R.id.btnTest7);
		btnTest8 = (Button) findViewById(R.id.btnTest8);
		btnTest9 = (Button) findViewById(R.id.btnTest9);
    btnTest10 = (Button) findViewById(R.id.btnTest10);
    btnTest11 = (Button) findViewById(R.id.btnTest11);
    btnTest12 = (Button) findViewById(R.id.btnTest12);
    btnTest13 = (Button) findViewById(R.id.btnTest13);
    btnSelectImageFromGallery = (Button) findViewById(R.id.btnSelectImageFromGallery);
    btnUploadImage = (Button) findViewById(R.id.btnUploadImage);
    btnUploadImageDatabase = (Button) findViewById(R.id.btnUploadImageDatabase);
    btnTestStartService = (Button) findViewById(R.id.btnTestStartService);
    btnTestStopService = (Button) findViewById(R.id.btnTestStopService);
    imgUpload = (ImageView) findViewById(R.id.imgUpload);
    btnTestGetLastPos = (Button) findViewById(R.id.btnTestGetLastPos);
    btnTestGetLastPosNotFound = (Button) findViewById(R.id.btnTestGetLastPosNotFound);
    
    // Database
    databaseHelper = new DatabaseHelper(mContext.getApplicationContext());
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		Log.d(TAG, "onStart()");
		super.onStart();
				
        // Every button found in onCreate must be present in the layout, or this call throws on a
        // null view. Running this again on a later onStart just sets the same listener again.
        btnTest1.setOnClickListener(onButtonClick);
        btnTest2.setOnClickListener(onButtonClick);
        btnTest3.setOnClickListener(onButtonClick);
        btnTest4.setOnClickListener(onButtonClick);
        btnTest5.setOnClickListener(onButtonClick);
        btnTest6.setOnClickListener(onButtonClick);
        btnTest7.setOnClickListener(onButtonClick);
        btnTest8.setOnClickListener(onButtonClick);
        btnTest9.setOnClickListener(onButtonClick);
        btnTest10.setOnClickListener(onButtonClick);
        btnTest11.setOnClickListener(onButtonClick);
        btnTest12.setOnClickListener(onButtonClick);
        btnTest13.setOnClickListener(onButtonClick);
        btnSelectImageFromGallery.setOnClickListener(onButtonClick);
        btnUploadImage.setOnClickListener(onButtonClick);
        btnUploadImageDatabase.setOnClickListener(onButtonClick);
        btnTestStartService.setOnClickListener(onButtonClick);
        btnTestStopService.setOnClickListener(onButtonClick);
        btnTestGetLastPos.setOnClickListener(onButtonClick);
        btnTestGetLastPosNotFound.setOnClickListener(onButtonClick);
	}
	
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed()");
		super.onBackPressed();
	}
	
	@Override
	public void onUserInteraction() {
		Log.d(TAG, "onUserInteraction()");
		super.onUserInteraction();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu(...)");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected(...)");
		switch (item.getItemId()) {
    	// The up arrow enabled in onCreate is treated as a back press, whose default behaviour
    	// finishes the activity.
    	case android.R.id.home:
    		onBackPressed();
    		return true;
    	default:
    		return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.d(TAG, "onSaveInstanceState(...)");
	}

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Only a successful gallery pick that returns data is handled. Other request codes, a
    // cancelled pick or a null intent leave the current selection unchanged.
    Log.d(TAG, "Add new photo");
    
    // The request code used by selectImageFromGallery()
    if ( (requestCode == PublicMembers.REQUEST_CODE_FOR_GALLERY_ACTIVITY) && (resultCode == Activity.RESULT_OK) && (data != null) ) {
      // The picker returns the chosen image as a content URI.
      Uri selectedImage = data.getData();
      selectedImage.getPath();
      try {
        // If getBitmap throws an IOException, mSelectedBitmap and the preview keep their earlier
        // values because neither assignment runs.
        mSelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
        imgUpload.setImageBitmap(mSelectedBitmap);
      } catch (IOException e) {
        e.printStackTrace();
      }
   
    }
  }  
	
	
	// Local methods --------------------------------------------------------------------------------------------------------------------------
	/**
	 * Perform the GET
	 * @param extraURL   The extra URL
	 * @param jsonString The JSON data
	 */
	private void performGetRequest(String extraURL, String jsonString) {
	  // Each call builds a new task because an AsyncTask instance can be executed only once. The
	  // params array is ordered as the extra URL first and the JSON body second.
	  AsyncTaskWebServiceGet ws = new AsyncTaskWebServiceGet(RESTServiceTestActivity.this,
	      "YOUR_WS_USERNAME",
	      "YOUR_WS_PASSWORD");
	  ws.execute(new String[] {extraURL, jsonString});
	}

  /**
   * Perform the POST
   * @param extraURL   The extra URL
   * @param jsonString The JSON data
   */
  private void performPostRequest(String extraURL, String jsonString) {
    // Same parameter order as performGetRequest, but the request goes through the POST task.
    AsyncTaskWebServicePost ws = new AsyncTaskWebServicePost(RESTServiceTestActivity.this,
        "YOUR_WS_USERNAME",
        "YOUR_WS_PASSWORD");
    ws.execute(new String[] {extraURL, jsonString});     
  }
	  
	/**
	 * Perform the PUT
	 * @param extraURL   The extra URL
	 * @param jsonString The JSON data
	 */
	private void performPutRequest(String extraURL, String jsonString) {
	  // Same shape as the GET and POST helpers, but the request goes through the PUT task.
	  AsyncTaskWebServicePut ws = new AsyncTaskWebServicePut(RESTServiceTestActivity.this,
	      "YOUR_WS_USERNAME",
	      "YOUR_WS_PASSWORD");
	  ws.execute(new String[] {extraURL, jsonString});   	  
	}
	
	/**
	 * Upload the image selected from the gallery
	 */
	private void uploadImage() {
	  // Builds the upload body by hand from fixed user, order, dossier, category and file name
	  // values. Only Content varies: it holds the string HelperFunctions returns for the bitmap
	  // chosen earlier with the gallery button.
	  StringBuilder sbUploadImageJson = new StringBuilder();
	  sbUploadImageJson.append("{");
	  sbUploadImageJson.append(String.format("\"UserID\":%d,", 13));
	  sbUploadImageJson.append(String.format("\"OrderCode\":\"%s\",", "14000024"));
    sbUploadImageJson.append(String.format("\"DossierID\":%d,", 1));
    sbUploadImageJson.append(String.format("\"FileCategoryID\":%d,", 1));
    sbUploadImageJson.append(String.format("\"FileName\":\"%s\",", "Jane.jpg"));
    sbUploadImageJson.append(String.format("\"Notes\":\"%s\",", ""));
    // Content is wrapped in literal quotes without JSONObject.quote. The encoded string must
    // therefore contain no quote or backslash characters, or the body stops being valid JSON.
    sbUploadImageJson.append(String.format("\"Content\":\"%s\"", HelperFunctions.ImageUtil.getEncoded64ImageStringFromBitmap(mSelectedBitmap)));

	  sbUploadImageJson.append("}");
	    
	  
	  AsyncTaskWebServicePost ws = new AsyncTaskWebServicePost(RESTServiceTestActivity.this,
        "YOUR_WS_USERNAME",
        "YOUR_WS_PASSWORD");	  
	  // Sends to the fixed upload endpoint constant rather than to a button label.
	  ws.execute(new String[] {PublicMembers.URL.UPLOAD_FILE_REQUEST, sbUploadImageJson.toString()});	  
	}
	
  /**
   * Start the test service
   */
  private void startTestService() {
    // Calling startService on a service that is already running only delivers another start
    // request to it.
    Intent testIntent = new Intent(this, UploadService.class);
    startService(testIntent);         
  }
  
  /**
   * Stop the test service 
   */
  private void stopTestService() {
    // stopService stops the service no matter how many start requests came before.
    Intent testIntent = new Intent(this, UploadService.class);
    stopService(testIntent);          
  }	
	
	/**
	 * Upload a file
	 * @param attachment The attachment to upload
	 */
	private void uploadImage(Attachment attachment) {
	 // A null entry is skipped, and the other uploads in the calling loop still go ahead.
	 if (attachment == null) return;
	 
	  Log.d(TAG, String.format("uploadImage(\"%s\")", attachment.toString()));
	  // The toast appears only when PublicMembers.DEBUG is set, while the log line above is
	  // written every time.
	  if (PublicMembers.DEBUG) {
  	  Toast.makeText(mContext, 
          String.format("uploadImage(\"%s\")", attachment.toString()),
          Toast.LENGTH_SHORT)
        .show();  	    
	  }


	  // Any exception while decoding, building or sending is caught and logged. One failed file
	  // therefore does not stop the uploads for the rest of the list.
	  try {
	        // The attachment's file name is used as a filesystem path. BitmapFactory.decodeFile
	        // returns null if the file is missing or cannot be decoded as an image.
	        Bitmap bMap = BitmapFactory.decodeFile(attachment.getFileName());	    
    	  StringBuilder sbUploadImageJson = new StringBuilder();
    	  sbUploadImageJson.append("{");
    	  sbUploadImageJson.append(String.format("\"UserID\":%d,", attachment.getUserID()));
    	  // JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and
    	  // control characters. That is why these format strings put no quotes of their own around
    	  // %s.
    	  sbUploadImageJson.append(String.format("\"OrderCode\":%s,", JSONObject.quote(attachment.getOrderCode())));
        sbUploadImageJson.append(String.format("\"DossierID\":%d,", attachment.getDossierID()));
        // The attachment's type id is sent as the FileCategoryID field.
        sbUploadImageJson.append(String.format("\"FileCategoryID\":%d,", attachment.getTypeID()));
        sbUploadImageJson.append(String.format("\"FileName\":%s,", JSONObject.quote(attachment.getFileName())));
        sbUploadImageJson.append(String.format("\"Notes\":%s,", JSONObject.quote(attachment.getNote())));
        sbUploadImageJson.append(String.format("\"Content\":\"%s\"", HelperFunctions.ImageUtil.getEncoded64ImageStringFromBitmap(bMap)));
		    
    	  sbUploadImageJson.append("}");
    	    
    	  // Logs the full body, including the encoded image content.
    	  Log.d(TAG, sbUploadImageJson.toString());
    	  AsyncTaskWebServicePost ws = new AsyncTaskWebServicePost(RESTServiceTestActivity.this,
          "YOUR_WS_USERNAME",
          "YOUR_WS_PASSWORD");	  
    	  ws.execute(new String[] {PublicMembers.URL.UPLOAD_FILE_REQUEST, sbUploadImageJson.toString()});
	  } catch (Exception e) {
	    Log.e(TAG, e.getMessage());
	  }
	}
	
  /**
   * Select image from gallery
   */
  private void selectImageFromGallery() {
    Intent photoPickerIntent = new Intent();
    photoPickerIntent.setType("image/*");
    photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
    // The result arrives in onActivityResult with REQUEST_CODE_FOR_GALLERY_ACTIVITY.
    startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Image From Gallery"), PublicMembers.REQUEST_CODE_FOR_GALLERY_ACTIVITY);      
  }	
	
	/**
	 * Parse the response for UploadFile request
	 * @param resultCode      The Web Service return code
	 * @param resultContent   The Web Service return content
	 * @param extraMessage    The extra message
	 */
	private void parseResponse_UploadFile(final int resultCode, final String resultContent, final String extraMessage) {
	  // Handles the reply for any finished task. A reply is acted on only when its code maps to
	  // Created; every other outcome just logs an error message.
	  Log.d(TAG, String.format("parseResponse_UploadFile(\"%s\", \"%s\", \"%s\")", resultCode, resultContent, extraMessage));

	  // Stays empty on success. Any other outcome sets a message here that is logged, not shown to
	  // the user.
	  String errorMessage = "";
	  
	  try {
  	  // Converts the raw HTTP-style code into a WebServiceResults value before branching.
  	  switch (WebServiceResults.fromInteger(resultCode)) {
  	  case Created:
  	    // A Created reply with a null or empty body counts as success and leaves the database and
  	    // the files untouched.
  	    Gson gson = new Gson();
  	    if ( (resultContent != null) && !TextUtils.isEmpty(resultContent) ) {
  	      // The file name in the reply is used both to find the attachment to mark Uploaded and as
  	      // the path of the file to delete. It must therefore match the FileName that was sent.
  	      UploadFileResponse uploadFileResponse = gson.fromJson(resultContent, UploadFileResponse.class);
  	      Log.d(TAG, uploadFileResponse.toString());

  	      // Update the attachment status
  	      databaseHelper.updateAttachmentStatus(uploadFileResponse.getFileName(), AttachmentStatuses.Uploaded);
  	      
  	      // Delete file from device
  	      HelperFunctions.deleteFile(uploadFileResponse.getFileName());
  	    }
  	    
  	    break;
  	  case Failed:
  	    errorMessage = getResources().getString(R.string.error_ws_request_failed);
  	    break;
  	  case ParameterError:
  	    errorMessage = getResources().getString(R.string.error_ws_parameter_error);
        break;
  	  case ServiceError:
  	    errorMessage = getResources().getString(R.string.error_ws_service_error);
        break;
      default:
        // Any code not matched above gets the generic unexpected-error message.
        errorMessage = getResources().getString(R.string.error_unexpected);
        break; 
  	  }
	  } catch (Exception e) {
	    // Covers any exception thrown while converting the code, parsing the JSON, updating the
	    // status or deleting the file, so none of them escapes the task callback.
	    errorMessage = getResources().getString(R.string.error_unexpected);
	    Log.e(TAG, e.getMessage());
	  }
	  
	  if (!TextUtils.isEmpty(errorMessage)) {
	    Log.e(TAG, errorMessage);
	  }
	}
	
  // ITaskListener implementation -----------------------------------------------------------------------------------------------------------
  @Override
  public void onTaskStarted() { }

  @Override
  public void onTaskFinished(int resultCode, String resultContent, String extraMessage) {
    // The full result is toasted first. It is then parsed as an upload reply whatever request
    // produced it, and for any code other than Created that parse only logs an error.
    Toast.makeText(mContext, 
                   "resultCode=" + resultCode + "\n\n" + "resultContent=" + resultContent + "\n\n" + "extraMessage=" + extraMessage,
                   Toast.LENGTH_SHORT)
         .show();
    
    // Parse and update the attachment status
    parseResponse_UploadFile(resultCode, resultContent, extraMessage);    
  }  	
}
