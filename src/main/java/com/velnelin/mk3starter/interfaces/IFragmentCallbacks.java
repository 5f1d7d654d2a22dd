package com.velnelin.mk3starter.interfaces;

import android.os.Bundle;

import com.velnelin.mk3starter.enums.FragmentNotifies;

/**
 * Lets a fragment notify its host activity of a FragmentNotifies event, with its data in a Bundle.
 */
public interface IFragmentCallbacks {
    void onDataChanged(FragmentNotifies notify, Bundle data);
}
