package com.velnelin.mk3starter.interfaces;

import android.os.Bundle;

import com.velnelin.mk3starter.enums.FragmentNotifies;

/**
 * Lets a fragment notify its host activity through an id and Bundle.
 */
public interface IFragmentCallbacks {
    void onDataChanged(FragmentNotifies id, Bundle value);
}
