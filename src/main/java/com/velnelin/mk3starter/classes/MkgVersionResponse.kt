package com.velnelin.mk3starter.classes

import com.google.gson.annotations.SerializedName

class MkgVersionResponse(id: Int, version: String) : Cloneable {
    @SerializedName("version")
    var version: String = ""

    @SerializedName("id")
    var iD: Int

    init {
        iD = id
        this.version = version
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    fun IsOkVersion(): Boolean {
        // Plain string comparison: the version passes when it sorts at or after the minimal
        // version.
        return version.compareTo(PublicMembers.Data.MKG.MinimalVersion) >= 0
    }
}
