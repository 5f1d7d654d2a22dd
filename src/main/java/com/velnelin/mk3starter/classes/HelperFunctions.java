/*
 * Static helpers used across the app: they reset the shared state in PublicMembers.Data, query the
 * device (network, camera, storage, identifiers), look up localized strings, copy and delete
 * files, convert between dp and pixels, decode and encode images, convert UTC timestamps and build
 * styled text. Most methods catch their own exceptions and return a fallback such as "", "--",
 * false or null instead of throwing, so callers must check for those values. Methods that cast the
 * Context to Activity need an Activity instance. The class holds no state of its own; the only
 * shared state is the static fields of PublicMembers that some methods read or clear.
 */
package com.velnelin.mk3starter.classes;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.json.model.VehicleSelectionResponse;
import com.velnelin.mk3starter.enums.InstallationModes;
import com.velnelin.mk3starter.enums.MkgErrors;
import com.velnelin.mk3starter.enums.MkgInstallationModes;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HelperFunctions {
    /**
     * Returns the shared search and vehicle-selection state to its starting point: every list is
     * emptied, the search strings become "" and the mode goes back to InstallationWithOrder. MK0
     * and MKG state are left alone because they have their own reset methods.
     */
    public static void resetData() {
        PublicMembers.Data.Dossiers.clear();
        PublicMembers.Data.InstallationMode = InstallationModes.InstallationWithOrder;
        PublicMembers.Data.SearchedOrderCode = "";
        PublicMembers.Data.SearchedPlate = "";
        PublicMembers.Data.SearchedVIN = "";
        PublicMembers.Data.SearchedOrderCodeChanged = "";
        PublicMembers.Data.SearchedPlateChanged = "";
        PublicMembers.Data.SearchedVINChanged = "";
        PublicMembers.Data.VehicleTypes.clear();
        PublicMembers.Data.VehicleBrands.clear();
        PublicMembers.Data.VehicleModels.clear();
        PublicMembers.Data.VehicleMotorizations.clear();
        PublicMembers.Data.VehicleCodes.clear();
        PublicMembers.Data.CurrentDossier.clear();
        PublicMembers.Data.InstallationGuides.clear();
        PublicMembers.Data.UnidentifiedVehicle = false;
        PublicMembers.Data.CheckInstallations.clear();
    }

    /**
     * Clears only the MK0 part of the shared state, so it can be reset without touching the search
     * data.
     */
    public static void resetDataMk0() {
        PublicMembers.Data.MK0.SerialNumber = "";
        PublicMembers.Data.MK0.LastPositions.clear();
    }

    /**
     * Clears the MKG identifiers and secret and sets mode and error back to Unknown; MkgVersion
     * becomes null, so readers of it must handle null.
     */
    public static void resetDataMkg() {
        PublicMembers.Data.MKG.MkgSerialNumber = "";
        PublicMembers.Data.MKG.MkgSecret = "";
        PublicMembers.Data.MKG.Mk3SerialNumber = "";
        PublicMembers.Data.MKG.InstallationMode = MkgInstallationModes.Unknown;
        PublicMembers.Data.MKG.MkgVersion = null;
        PublicMembers.Data.MKG.MkgError = MkgErrors.Unknown;
    }

    /**
     * True only when there is an active network and it reports connected; with no active network
     * the info is null and the result is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The context must be an Activity, since the flag is set on its window; a null context does
     * nothing.
     */
    public static void keepScreenOn(Context context, boolean enable) {
        if (context == null)
            return;

        if (enable) {
            Activity activity = (Activity) context;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            Activity activity = (Activity) context;
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Both the camera feature and the PublicMembers.DEBUG_CAMERA flag must be true; with the flag
     * off this returns false even on a device with a camera.
     */
    public static boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && PublicMembers.DEBUG_CAMERA;
    }

    /**
     * Copies the current configuration before changing its locale, so the caller's context keeps
     * its own locale; the returned Resources come from a new configuration context.
     */
    public static Resources getLocalizedResources(Context context, Locale desiredLocale) {
        Resources resources = context.getResources();
        Configuration currentConfiguration = resources.getConfiguration();
        Configuration localeConfiguration = new Configuration(currentConfiguration);
        localeConfiguration.setLocale(desiredLocale);
        return context.createConfigurationContext(localeConfiguration).getResources();
    }

    /**
     * Joins language, country and variant with "-", skipping empty parts: Locale("en", "US") gives
     * "en-US" with no trailing dash, and a locale with an empty language gives null.
     */
    public static String getLanguage(Locale locale) {
        if (locale == null) throw new IllegalArgumentException("locale parameter cannot be null.");
        String lang = "";
        String country = "";
        String variant = "";
        country = locale.getCountry();
        lang = locale.getLanguage();
        variant = locale.getVariant();
        // the JDK still uses the obsolete "iw" for Hebrew
        if (lang.equals("iw")) {
            lang = "he";
        }
        // normalize "LATN" to "Latn"
        if (country.equals("LATN")) {
            country = "Latn";
        }
        StringBuilder result = new StringBuilder(lang); // eg :	"en-US-POSIX"
        if (!"".equals(lang)) {
            if (!"".equals(country)) result.append("-").append(country);
            if (!"".equals(variant)) result.append("-").append(variant);
            return result.toString();
        } else
            return null;
    }

    /**
     * Returns the current-locale string for stringId only when text, with its double quotes
     * removed, equals the English version of that resource; otherwise "". For example, if the
     * English resource reads Not found and text is "\"Not found\"", an Italian device gets the
     * Italian text.
     */
    public static String getTranslatedString(Context context, Integer stringId, String text) {
        Resources enResources = getLocalizedResources(context, Locale.ENGLISH);
        String englishText = enResources.getString(stringId);
        if (text.replace("\"", "").equals(englishText)) {
            Resources currentResources = context.getResources();
            return currentResources.getString(stringId);
        }
        return "";
    }

    /**
     * Any default language other than "en" or "it" falls back to "it", so a French device gets
     * "it".
     */
    public static String getTranslatedAssetLanguage() {
        String language = Locale.getDefault().getLanguage();
        List supportedLanguages = Arrays.asList("en", "it");
        if (!supportedLanguages.contains(language))
            language = "it";
        return language;
    }

    /**
     * Returns the id of the first item whose isSelected() is true, or -1 for a null or empty list
     * or when no item is selected.
     */
    public static int getSelectedItemId(List<VehicleSelectionResponse> items) {
        int selectedId = -1;
        if (items == null || items.size() == 0)
            return selectedId;
        Iterator<VehicleSelectionResponse> iterator = items.iterator();
        while (iterator.hasNext()) {
            VehicleSelectionResponse vehicleSelectionResponse = iterator.next();
            if (vehicleSelectionResponse.isSelected()) {
                selectedId = vehicleSelectionResponse.getId();
                break;
            }
        }
        return selectedId;
    }

    /**
     * Appends '\n' after every line, so the result ends with a newline even if the resource does
     * not; an IOException while reading discards what was read and returns "".
     */
    public static String readRawTextFile(Context context, int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();
        try {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            return "";
        }
        return text.toString();
    }

    /**
     * True only for MEDIA_MOUNTED; read-only mounts and every other state give false.
     */
    public static boolean hasExternalStorage() {
        String state = Environment.getExternalStorageState();
        return (state.equals(Environment.MEDIA_MOUNTED)) ? true : false;
    }

    /**
     * Copies in 1024-byte chunks. Identical paths return true without opening either file; any
     * exception, such as a missing source or an unwritable target, returns false.
     */
    public static boolean copyFile(String originFile, String targetFile) {
        InputStream mInput = null;
        OutputStream mOutput = null;
        int mSize = 1024;
        byte[] mBuffer = new byte[mSize];
        int mLength;
        try {
            if (originFile.equals(targetFile))
                return true;
            mInput = new FileInputStream(originFile);
            mOutput = new FileOutputStream(targetFile);
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mInput.close();
            mOutput.flush();
            mOutput.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns File.delete's result, so a missing file gives false; an exception also gives false.
     */
    public static boolean deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            return file.delete();
        } catch (Exception e) {

        }
        return false;
    }

    public static float convertPixelToDp(Context context, int pixel) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = (pixel - 0.5f) / metrics.density;
        return dp;
    }

    /**
     * Multiplies by the display density and adds 0.5 so that a later cast to int rounds to
     * nearest: 10 dp at density 2.625 gives 26.75, which an int cast makes 26.
     */
    public static float convertDip2Pixel(Context context, int dipvalue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return dipvalue * scale + 0.5f;
    }

    /**
     * The copy goes into a folder named after the package at the root of external storage, created
     * if missing; databaseOutputPath is relative to that folder while databaseInputPath is used as
     * given. The result is copyFile's.
     */
    public static boolean copyDatabase(Context context, String databaseInputPath, String databaseOutputPath) {
        File externalStorage = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        if (!externalStorage.exists())
            externalStorage.mkdirs();
        String databaseCopyPath = externalStorage.getAbsolutePath() + "/" + databaseOutputPath;
        return HelperFunctions.copyFile(databaseInputPath, databaseCopyPath);
    }

    /**
     * The context must be an Activity; a null context or no focused view does nothing, since the
     * window token comes from the focused view.
     */
    public static void hideKeyboard(Context context) {
        if (context == null)
            return;
        Activity activity = ((Activity) context);
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Any failure, such as a missing Wi-Fi service or a null address, leaves the default "--"; a
     * found address is upper-cased.
     */
    public static String getWiFiMACAddress(Context context) {
        String result = "--";
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            String address = info.getMacAddress();
            result = address.toUpperCase();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the device id upper-cased, or "--" when the call throws, which includes getDeviceId
     * returning null.
     */
    public static String getIMEI(Context context) {
        String result = "--";
        try {
            TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return mngr.getDeviceId().toUpperCase();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Upper-cases the Android ID, with the same "--" fallback on any exception.
     */
    public static String getAndroidID(Context context) {
        String result = "--";
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Picks the first non-empty value among the stored MACWIFI, IMEI and ANDROID_ID in that order
     * and prefixes its kind, e.g. "IMEI:123" when MACWIFI is empty; "" when all three are empty.
     * It reads PublicMembers.DeviceInfo, not the device.
     */
    public static String getUserDeviceCode() {
        String result = "";
        try {
            if (!TextUtils.isEmpty(PublicMembers.DeviceInfo.MACWIFI))
                result = String.format("MACWIFI:%s", PublicMembers.DeviceInfo.MACWIFI);
            else if (!TextUtils.isEmpty(PublicMembers.DeviceInfo.IMEI))
                result = String.format("IMEI:%s", PublicMembers.DeviceInfo.IMEI);
            else if (!TextUtils.isEmpty(PublicMembers.DeviceInfo.ANDROID_ID))
                result = String.format("ANDROID_ID:%s", PublicMembers.DeviceInfo.ANDROID_ID);
        } catch (Exception e) {

        }
        return result;
    }

    public static String getTitle(Context context) {
        String title = "";
        try {

            title = context.getString(R.string.title);
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // D or R comes from the PublicMembers.DEBUG flag, not from the build type.
            String releaseType = PublicMembers.DEBUG ? "D" : "R";
            String currentForm = "";
            String btIgnore = PublicMembers.BLUETOOTH_IGNORE ? "[BT IGNORE]" : "";
            // Produces "<title> v<versionName><D|R> <currentForm> <btIgnore>". currentForm is
            // empty, so at least one double space appears. On an exception the title alone, or "",
            // is returned.
            title = String.format("%s v%s%s %s %s", title, versionName, releaseType, currentForm, btIgnore);

        } catch (Exception e) {
        }
        return title;
    }

    /**
     * Returns the last path segment, e.g. "/a/b/c.jpg" gives "c.jpg"; a null path throws inside
     * File and yields "".
     */
    public static String getFileName(String filePath) {
        try {
            File file = new File(filePath);
            return file.getName();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Builds "<external storage>/<package>/photos/<objectId>", so objectId 42 ends in
     * "/photos/42"; the directory is not created here.
     */
    public static String getStoragePhotoDir(Context context, int objectId) {
        return String.format("%s/%s/%s/%s", Environment.getExternalStorageDirectory(), context.getPackageName(), "photos", objectId);
    }

    /**
     * A null or empty path returns false without touching the file system.
     */
    public static boolean deleteDirectory(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        return deleteDirectory(new File(path));
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. Child results are
     * ignored; the return value only says whether this entry itself was deleted, which fails if
     * any child could not be. It also works on plain files.
     */
    public static boolean deleteDirectory(File directory) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteDirectory(file);
                }
            }
        }
        return directory.delete();
    }

    /**
     * Tries each id in order and stops at the first match, so earlier ids win; "" when none match
     * or the list is empty.
     */
    public static String getTranslatedString(Context context, List<Integer> stringIds, String text) {
        String result = "";
        for (Integer stringId : stringIds) {
            result = getTranslatedString(context, stringId, text.replace("\"", ""));
            if (!result.equals(""))
                break;
        }
        return result;
    }

    /**
     * Matches only the part of text between the first and second colon, with quotes and "}"
     * removed: {"error":"Not found"} becomes Not found. Text without a colon throws
     * ArrayIndexOutOfBoundsException, which is not caught here.
     */
    public static String getTranslatedStringBadRequest(Context context, List<Integer> stringIds, String text) {
        String result = "";
        for (Integer stringId : stringIds) {
            result = HelperFunctions.getTranslatedString(context, stringId, text.split(":")[1].replace("\"", "").replace("}", ""));
            if (!result.equals(""))
                break;
        }
        return result;
    }

    public static class ImageUtil {
        /**
         * Compresses to JPEG at quality 50 and returns one-line Base64 (NO_WRAP); a null bitmap or
         * any failure gives "".
         */
        public static String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {
            if(bitmap == null)
                return "";

            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] byteFormat = stream.toByteArray();

                // get the base 64 string
                return Base64.encodeToString(byteFormat, Base64.NO_WRAP);
            }catch (Exception e){}
            return "";
        }

        /**
         * Decodes at a size based on the view's current width and height; before layout these are
         * 0, the decode returns null and the view's image is cleared.
         */
        public static void setFullImageFromFilePath(String filePath, ImageView imageView) {
            if (imageView == null)
                return;

            if (TextUtils.isEmpty(filePath))
                return;

            try {
                Bitmap img = HelperFunctions.ImageUtil.getFullImageFromFilePath(
                        filePath,
                        imageView.getWidth(),
                        imageView.getHeight());
                imageView.setImageBitmap(img);
            } catch (Exception e) {
            }
        }


        public static Bitmap getFullImageFromFilePath(String filePath, int view_width, int view_height) {
            if (TextUtils.isEmpty(filePath))
                return null;

            try {
                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this call fills only outWidth and outHeight and
                // returns no bitmap.
                BitmapFactory.decodeFile(filePath, options);

                // Calculate inSampleSize
                int width = options.outWidth;
                int height = options.outHeight;
                // Taking the smaller whole-number ratio keeps both sides at least the view size: a
                // 4000x3000 photo for a 1000x1000 view gives min(4, 3) = 3, which BitmapFactory
                // rounds down to the power of two 2. An image smaller than the view gives 0,
                // treated as 1; a zero view size throws ArithmeticException and returns null.
                int inSampleSize = Math.min(width / view_width, height / view_height);

                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;
                options.inPurgeable = true;
                return BitmapFactory.decodeFile(filePath, options);
            } catch (Exception e) {
                return null;
            }
        }

        public static Bitmap getThumbnailBitmap(String imagePath, int max_size) {
            if (TextUtils.isEmpty(imagePath))
                return null;
            try {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, o);

                // outWidth and outHeight stay -1 when the file cannot be decoded.
                if (o.outWidth == -1 || o.outHeight == -1)
                    return null;

                int originalSize = (o.outHeight > o.outWidth) ? o.outHeight : o.outWidth;

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Samples by the longest side over max_size: 4000x3000 with max_size 500 gives 8,
                // about 500x375. The size is approximate because a non-power-of-two sample is
                // rounded down, so max_size 600 gives 6, used as 4, and a 1000-pixel side; a
                // max_size of 0 throws and returns null.
                opts.inSampleSize = originalSize / max_size;
                return BitmapFactory.decodeFile(imagePath, opts);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class DateTimeHelper {
        /**
         * Parses UTC "yyyy-MM-dd'T'HH:mm:ss'Z'" and formats it in the device zone as 24-hour
         * "dd-MM-yyyy HH:mm:ss". An unparsable value returns "", and a
         * null value throws.
         */
        public static String ConvertFromUtcToLocal(String value) {

            String result = "";

            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // The trailing Z is a quoted literal, not parsed as a zone, so setting UTC here is
            // what makes the input read as UTC; 12:00:00Z prints as 14:00:00 on a device at UTC+2.
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                Date date = utcFormat.parse(value);
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                result = df.format(date);
            } catch (ParseException e) {

            }
            return result;
        }
    }

    public static class Text {
        /*Applies all spans to all text elements. All spans flags will be SPAN_EXCLUSIVE_EXCLUSIVE*/
        private static CharSequence apply(CharSequence[] array, Object... spans) {
            SpannableStringBuilder text = new SpannableStringBuilder();
            openTags(text, spans);
            for (CharSequence item : array) {
                text.append(item);
            }
            // After closing, the spans cover exactly the appended text, so bold("ab", "cd") is
            // "abcd" bold over 0..4 and text the caller appends later stays plain.
            closeTags(text, spans);
            return text;
        }

        /**
         * Iterates over an array of tags and applies them to the beginning of the specified
         * Spannable object so that future text appended to the text will have the styling
         * applied to it. Do not call this method directly.
         */
        private static void openTags(Spannable text, Object[] tags) {
            for (Object tag : tags) {
                text.setSpan(tag, 0, 0, Spannable.SPAN_MARK_MARK);
            }
        }

        /**
         * "Closes" the specified tags on a Spannable by updating the spans to be
         * endpoint-exclusive so that future text appended to the end of the Spannable
         * won't get the styles applied to it. Do not call this method directly.
         */
        private static void closeTags(Spannable text, Object[] tags) {
            int len = text.length();
            for (Object tag : tags) {
                // Empty content would leave a zero-length span, so the span is removed instead.
                if (len > 0) {
                    text.setSpan(tag, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    text.removeSpan(tag);
                }
            }
        }

        /**
         * Each call creates a new span object, so results of separate calls share no spans.
         */
        public static CharSequence bold(CharSequence... content) {
            return apply(content, new StyleSpan(Typeface.BOLD));
        }

        public static CharSequence italic(CharSequence... content) {
            return apply(content, new StyleSpan(Typeface.ITALIC));
        }

        /**
         * color is a packed ARGB int, not a color resource id.
         */
        public static CharSequence color(int color, CharSequence... content) {
            return apply(content, new ForegroundColorSpan(color));
        }
    }
}
