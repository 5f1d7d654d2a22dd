/*
 * Holds one device as shown in the device list: its type, its serial number, product code and MAC
 * address, a button label, a description and an image. Unset strings default to empty, the type to
 * DeviceTypes.Unknown and the image to null. The constructors fill larger and larger subsets of
 * these fields and log their arguments.
 */
package com.velnelin.mk3starter.classes;

import android.graphics.Bitmap;

import com.velnelin.mk3starter.enums.DeviceTypes;

public class _Device
{
  private static final String TAG = _Device.class.getSimpleName();

  // public
  public String getDescription() { return mDescription; }
  public void setDescription(String value) { mDescription = value; }

  public String getButtonText() { return mButtonText; }
  public void setButtonText(String value) { mButtonText = value; }

  public DeviceTypes getDeviceTypes() { return mDeviceTypes; }
  public void setDeviceTypes(DeviceTypes value)
  {
    mDeviceTypes = value;
  }

  public String getSerialNumber() { return mSerialNumber; }
  public void setSerialNumber(String value) { mSerialNumber = value; }

  public String getProductCode() { return mProductCode; }
  public void setProductCode(String value) { mProductCode = value; }

  public String getMacAddress() { return mMacAddress; }
  public void setMacAddress(String value) { mMacAddress = value; }

  public Bitmap getImage() { return mImage; }
  public void setImage(Bitmap value) { mImage = value; }

  // private
  private DeviceTypes mDeviceTypes = DeviceTypes.Unknown;
  /**
   * Empty strings rather than null are the defaults, so the list adapter's TextUtils.isEmpty check
   * shows its "--" placeholder for unset values.
   */
  private String mSerialNumber = "";
  private String mProductCode = "";
  private String mMacAddress = "";
  private String mButtonText = "";
  private String mDescription = "";
  private Bitmap mImage = null;

  /**
   * Leaves every field at its default.
   */
  public _Device()
  {
    android.util.Log.d(TAG, String.format("Device()"));
  }

  public _Device(DeviceTypes deviceTypes)
  {
    android.util.Log.d(TAG, String.format("Device(%s)", deviceTypes));

    mDeviceTypes = deviceTypes;
  }

  /**
   * For entries known only by type, label, description and image; serial number, product code and
   * MAC address stay empty.
   */
  public _Device(DeviceTypes deviceTypes,
                 String buttonText,
                 String description,
                 Bitmap image)
  {
    android.util.Log.d(TAG, String.format("Device(%s, \"%s\", \"%s\", image)", deviceTypes, buttonText, description));

    mDeviceTypes = deviceTypes;
    mButtonText = buttonText;
    mDescription = description;
    mImage = image;
  }

  /**
   * Arguments are stored as given, so a null argument replaces the empty-string default.
   */
  public _Device(DeviceTypes deviceTypes,
                 String serialNumber,
                 String productCode,
                 String macAddress,
                 String buttonText,
                 String description,
                 Bitmap image)
  {
    android.util.Log.d(TAG, String.format("Device(%s, \"%s\", \"%s\", \"%s\", \"%s\", \"%s\", image)", deviceTypes, serialNumber, productCode, macAddress, buttonText, description));

    mDeviceTypes = deviceTypes;
    mSerialNumber = serialNumber;
    mProductCode = productCode;
    mMacAddress = macAddress;
    mButtonText = buttonText;
    mDescription = description;
    mImage = image;
  }
}
