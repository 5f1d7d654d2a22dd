/*
 * Callback that is told whether the on-screen keyboard is visible.
 */
package com.velnelin.mk3starter.interfaces

interface OnKeyboardVisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
}
