/*
 * A cancel flag that callers set once and then poll; nothing resets it.
 */
package com.velnelin.mk3starter.classes

class TimerScope
{
    var isCanceled = false
        private set

    fun cancel()
    {
        isCanceled = true
    }
}
