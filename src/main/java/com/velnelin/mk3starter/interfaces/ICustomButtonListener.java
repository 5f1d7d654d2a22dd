/*
 * Callback for a click, passing a position and an associated value.
 */
package com.velnelin.mk3starter.interfaces;

public interface ICustomButtonListener {
    void onButtonClickListner(int position,Object value);
}
