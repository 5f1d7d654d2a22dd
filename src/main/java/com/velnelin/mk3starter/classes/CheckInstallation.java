/*
 * Keeps a description and a checked flag, each with a getter and a setter. Both constructors write
 * a debug log entry. The no-argument one leaves an empty description, unchecked.
 */
package com.velnelin.mk3starter.classes;

public class CheckInstallation {
    private final static String TAG = CheckInstallation.class.getSimpleName();

    private String mDescription = "";
    private boolean mChecked = false;

    public CheckInstallation() {
        Log.d(TAG, "CheckInstallation()");
    }

    public CheckInstallation(String description, boolean checked) {
        Log.d(TAG, String.format("CheckInstallation(%s, %s)", description, checked));
        mDescription = description;
        // The flag goes through setChecked rather than a direct write, so the constructor and
        // later updates share one path.
        setChecked(checked);
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }
}
