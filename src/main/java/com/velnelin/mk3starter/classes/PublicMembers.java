/*
 * Holds the app's global configuration and shared state as static members. Build switches at the
 * top decide, once at class initialisation, whether every REST endpoint in URL and URL_MKG uses
 * its test or its production address. Data keeps the session state that screens pass to one
 * another: the logged-in user, the current dossier, search inputs, vehicle selection lists and
 * device data. All of it is mutable and is read or replaced directly by other classes.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;
import android.os.Build;

import com.velnelin.mk3starter.classes.json.model.ArticleCodeResponse;
import com.velnelin.mk3starter.classes.json.model.DossierResponse;
import com.velnelin.mk3starter.classes.json.model.InstallationGuideResponse;
import com.velnelin.mk3starter.classes.json.model.LastPositionResponse;
import com.velnelin.mk3starter.classes.json.model.LoginResponse;
import com.velnelin.mk3starter.classes.json.model.PositionResponse;
import com.velnelin.mk3starter.classes.json.model.VehicleSelectionResponse;
import com.velnelin.mk3starter.enums.DossierSearchingTypes;
import com.velnelin.mk3starter.enums.InstallationModes;
import com.velnelin.mk3starter.enums.MkgErrors;
import com.velnelin.mk3starter.enums.MkgInstallationModes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PublicMembers
{
//region Constants

	public static final int BETA = 0;
	/**
	 * DEBUG starts a chain of switches: USE_REST_SERVICES_TEST, USE_REST_SERVICES__MKG_TEST,
	 * DEBUG_WEB_SERVICE and BLUETOOTH_IGNORE each copy the one before. Turning DEBUG on therefore
	 * moves every endpoint to its test address and sets the Bluetooth flag as well. DEBUG_CAMERA
	 * is outside the chain.
	 */
	public static final Boolean DEBUG = false;
	public static final Boolean USE_REST_SERVICES_TEST = DEBUG;
	public static final Boolean USE_REST_SERVICES__MKG_TEST = USE_REST_SERVICES_TEST;
	public static final Boolean DEBUG_CAMERA = true;
	public static final Boolean DEBUG_WEB_SERVICE = USE_REST_SERVICES__MKG_TEST;
	public static final Boolean BLUETOOTH_IGNORE = DEBUG_WEB_SERVICE;
	public static final int CURRENT_SDK_VERSION = Build.VERSION.SDK_INT;
	/**
	 * Computed once, when the class is first used, from the locale at that moment; a later change
	 * of the device language does not update it.
	 */
	public static final String Language = HelperFunctions.getLanguage(Locale.getDefault());
	public static final String Password = "YOUR_PASSWORD";
	public static final String UserName = "mk3starter";
	public static final int CONNECTION_TIMEOUT = 30 * 1000;
	public static final int SOCKET_TIMEOUT = 30 * 1000;
	/**
	 * Request codes 1 to 6 must stay distinct so a result callback can tell which started activity
	 * or Bluetooth request it is answering.
	 */
	public static final int REQUEST_CODE_FOR_CAPTURE_ACTIVITY = 1;
	public static final int REQUEST_CODE_FOR_TAKE_PHOTO = 2;
	public static final int REQUEST_CODE_FOR_SCAN_ACTIVITY = 3;
	public static final int REQUEST_CODE_FOR_TMF_ACTIVITY = 4;
	public static final int REQUEST_ENABLE_BT = 5;
	public static final int REQUEST_CODE_FOR_GALLERY_ACTIVITY = 6;
	/**
	 * Input length limits. VIN_LENGTH is the fixed 17-character length of a vehicle identification
	 * number, while the plate and code limits are minimums and maximums.
	 */
	public static final int MIN_ORDER_CODE_LENGTH = 5;
	public static final int VIN_LENGTH = 17;
	public static final int MAX_CODE_LENGTH = 50;
	public static final int MIN_PLATE_LENGTH = 5;
	public static final int MAX_PLATE_LENGTH = 15;
	public static final int MAX_ODOMETER_LENGTH = 9;
	public static final int SECRET_CODE_LENGTH = 8;
	/**
	 * Not a constant: it stays null until some other class assigns it, so code that runs before
	 * then sees null.
	 */
	public static Context APPLICATION_CONTEXT = null;

//endregion Constants

//region internal classes

	public static class Strings
	{
		public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
		/**
		 * Placeholder for a missing value; the DeviceInfo defaults use the same text, and the
		 * initial CurrentDossier is built from it.
		 */
		public static final String NO_VALUE = "--";
		public static final String EMPTY = "";
		public static final String TAKE_PHOTO = "TAKE_PHOTO";
		/**
		 * Mutable, unlike the other strings here, and empty until assigned.
		 */
		public static String LOG_FILE = "";
	}

	public static class DeviceInfo
	{
		/**
		 * Each starts as the no-value placeholder text and keeps it until something fills in the
		 * real reading.
		 */
		public static String ANDROID_ID = "--";
		public static String MACWIFI = "--";
		public static String IMEI = "--";
	}

	public static class URL_MKG
	{
		/**
		 * Base addresses. Each endpoint below is the base plus "MKGStarter/" plus the operation
		 * name, with the base chosen by USE_REST_SERVICES__MKG_TEST when the class initialises.
		 */
		public static final String Test = "https://www-test.service.example/RestServices/";
		public static final String Production = "https://www.service.example/RestServices/";

		public static final String GetInstallationDossier = USE_REST_SERVICES__MKG_TEST
				? Test + "MKGStarter/" + "GetInstallationDossier"
				: Production + "MKGStarter/" + "GetInstallationDossier";

		public static final String GetMKxVersion = USE_REST_SERVICES__MKG_TEST
				? Test + "MKGStarter/" + "GetMKxVersion"
				: Production + "MKGStarter/" + "GetMKxVersion";

		public static final String LockDossier = USE_REST_SERVICES__MKG_TEST
				? Test + "MKGStarter/" + "LockDossier"
				: Production + "MKGStarter/" + "LockDossier";

		public static final String ConfigureMKG = USE_REST_SERVICES__MKG_TEST
				? Test + "MKGStarter/" + "ConfigureMKG"
				: Production + "MKGStarter/" + "ConfigureMKG";

		public static final String CheckMKGStatus = USE_REST_SERVICES__MKG_TEST
				? Test + "MKGStarter/" + "CheckMKGStatus"
				: Production + "MKGStarter/" + "CheckMKGStatus";

		public static final String UploadDossier = USE_REST_SERVICES__MKG_TEST
				? Test + "MKGStarter/" + "UploadDossier"
				: Production + "MKGStarter/" + "UploadDossier";

		public static final String UnlockMKG = USE_REST_SERVICES__MKG_TEST
				? Test + "MKGStarter/" + "UnlockDossier"
				: Production + "MKGStarter/" + "UnlockDossier";
	}

	public static class URL
	{
		/**
		 * Every address here is fixed when the class initialises, and the test variant uses the
		 * RestServicesTest path on the same host. Switching between test and production therefore
		 * needs a rebuild with a different DEBUG; it cannot change at runtime.
		 */
		public static final String LOGIN_REQUEST = USE_REST_SERVICES_TEST
				? "https://www.service.example/RestServicesTest/MK3StarterAuthentication"
				: "https://www.service.example/RestServices/MK3StarterAuthentication";

		public static final String ARTICLE_CODE_REQUEST = USE_REST_SERVICES_TEST
				? "https://www.service.example/RestServicesTest/MK3ArticleCode"
				: "https://www.service.example/RestServices/MK3ArticleCode";

		public static final String ORDER_REQUEST = USE_REST_SERVICES_TEST
				? "https://www.service.example/RestServicesTest/MK3StarterGetInstallationDossier"
				: "https://www.service.example/RestServices/MK3StarterGetInstallationDossier";

		public static final String VEHICLE_TYPE_REQUEST = USE_REST_SERVICES_TEST
				? "https://www.service.example/RestServicesTest/VehicleType"
				: "https://www.service.example/RestServices/VehicleType";

		public static final String VEHICLE_BRAND_REQUEST = USE_REST_SERVICES_TEST
				? "https://www.service.example/RestServicesTest/VehicleBrand"
				: "https://www.service.example/RestServices/VehicleBrand";

		public static final String VEHICLE_MODEL_REQUEST = USE_REST_SERVICES_TEST
				? "https://www.service.example/RestServicesTest/VehicleModel"
				: "https://www.service.example/RestServices/VehicleModel";

		public static final String VEHICLE_MOTORIZATION_REQUEST = USE_REST_SERVICES_TEST
				? "https://www.service.example/RestServicesTest/VehicleMotorization"
				: "https://www.service.example/RestServices/VehicleMotorization";

		public static final String VEHICLE_CODE_REQUEST = USE_REST_SERVICES_TEST
				? "https://www.service.example/RestServicesTest/VehicleCode"
				: "https://www.service.example/RestServices/VehicleCode";

		public static final String INSTALLATION_GUIDE_REQUEST = USE_REST_SERVICES_TEST
				? "https://www.service.example/RestServicesTest/InstallationGuide"
				: "https://www.service.example/RestServices/InstallationGuide";

		public static final String MACADDRESS_REQUEST = USE_REST_SERVICES_TEST
				? "https://www.service.example/RestServicesTest/MACAddress"
				: "https://www.service.example/RestServices/MACAddress";

		public static final String MK3DATA_REQUEST = USE_REST_SERVICES_TEST
				? "https://www.service.example/RestServicesTest/MK3Data"
				: "https://www.service.example/RestServices/MK3Data";

		public static final String UPLOAD_DOSSIER_REQUEST = USE_REST_SERVICES_TEST
				? "https://www.service.example/RestServicesTest/MK3StarterUploadDossier"
				: "https://www.service.example/RestServices/MK3StarterUploadDossier";

		public static final String MK3_CHECK_SN_REQUEST = USE_REST_SERVICES_TEST
				? "https://www.service.example/RestServicesTest/MK3CheckSN"
				: "https://www.service.example/RestServices/MK3CheckSN";

		public static final String LOCK_DOSSIER_REQUEST = USE_REST_SERVICES_TEST
				? "https://www.service.example/RestServicesTest/MK3StarterLockDossier"
				: "https://www.service.example/RestServices/MK3StarterLockDossier";

		public static final String UNLOCK_DOSSIER_REQUEST = USE_REST_SERVICES_TEST
				? "https://www.service.example/RestServicesTest/MK3StarterUnlockDossier"
				: "https://www.service.example/RestServices/MK3StarterUnlockDossier";

        public static final String FILE_CATEGORY_REQUEST = USE_REST_SERVICES_TEST
                ? "https://www.service.example/RestServicesTest/FileCategory"
                : "https://www.service.example/RestServices/FileCategory";

		public static final String UPLOAD_FILE_REQUEST = USE_REST_SERVICES_TEST
				? "https://www.service.example/RestServicesTest/MK3StarterFile"
				: "https://www.service.example/RestServices/MK3StarterFile";

		/**
		 * Unlike the entries above, the test variant of this one uses the separate test host of
		 * URL_MKG with the normal RestServices path.
		 */
		public static final String MKX_GET_LAST_POS_REQUEST = USE_REST_SERVICES_TEST
				? "https://www-test.service.example/RestServices/MKXGetLastPos"
				: "https://www.service.example/RestServices/MKXGetLastPos";
	}

	public static class Data
	{
		/**
		 * Starts as a dossier built from the no-value placeholder, so it is never null, even
		 * before any dossier is loaded.
		 */
		public static DossierResponse CurrentDossier = new DossierResponse(Strings.NO_VALUE);
		/**
		 * The lists start empty rather than null. Because they are static, they keep their
		 * contents across screens until some code clears or replaces them.
		 */
		public static List<DossierResponse> Dossiers = new ArrayList<>();
		public static InstallationModes InstallationMode = InstallationModes.InstallationWithOrder;
		public static DossierSearchingTypes DossierSearchingType = DossierSearchingTypes.Unknown;
		public static LoginResponse CurrentUser = new LoginResponse();
		public static List<VehicleSelectionResponse> VehicleTypes = new ArrayList<>();
		public static List<VehicleSelectionResponse> VehicleBrands = new ArrayList<>();
		public static List<VehicleSelectionResponse> VehicleModels = new ArrayList<>();
		public static List<VehicleSelectionResponse> VehicleMotorizations = new ArrayList<>();
		public static List<VehicleSelectionResponse> VehicleCodes = new ArrayList<>();
		public static List<InstallationGuideResponse> InstallationGuides = new ArrayList<>();
		public static List<CheckInstallation> CheckInstallations = new ArrayList<>();
		public static List<ArticleCodeResponse> ArticleCodes = new ArrayList<>();
		public static List<PositionResponse> Positions = new ArrayList<>();
		public static boolean UnidentifiedVehicle = false;
		public static String SearchedPlate = Strings.EMPTY;
		public static String SearchedVIN = Strings.EMPTY;
		public static String SearchedOrderCode = Strings.EMPTY;
		public static String SearchedOrderCodeChanged = Strings.EMPTY;
		public static String SearchedPlateChanged = Strings.EMPTY;
		public static String SearchedVINChanged = Strings.EMPTY;

		public static class MK0
		{
			/**
			 * Prefilled with a fixed serial number only when DEBUG is on; otherwise it starts
			 * empty.
			 */
			public static String SerialNumber = PublicMembers.DEBUG ? "TD2LT000006" : Strings.EMPTY;
			public static List<LastPositionResponse> LastPositions = new ArrayList<>();
		}

		public static class MKG
		{
			public static String MkgSerialNumber = Strings.EMPTY;
			public static String MkgSecret = Strings.EMPTY;
			public static String Mk3SerialNumber = Strings.EMPTY;
			public static String MinimalVersion = "01.05a8.000.000";
			/**
			 * These start as Unknown and stay so until some result sets them.
			 */
			public static MkgErrors MkgError = MkgErrors.Unknown;
			public static MkgInstallationModes InstallationMode = MkgInstallationModes.Unknown;
			public static List<MkgVersionResponse> MkgVersion = new ArrayList<>();
		}
	}

//endregion internal classes
}
