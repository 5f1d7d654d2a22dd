package com.velnelin.mk3starter.classes

import com.google.gson.annotations.SerializedName

class MkgVersionResponse(id: Int, version: String) : Cloneable {
    @SerializedName("version")
    var version: String = ""

    @SerializedName("id")
    var id: Int

    init {
        this.id = id
        this.version = version
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    fun IsOkVersion(): Boolean {
        // Compared run by run, digit runs by their value, so 01.05a10 sorts after 01.05a8; the
        // version passes when it sorts at or after the minimal version.
        val runs = Regex("\\d+|\\D+")
        val own = runs.findAll(version).map { it.value }.toList()
        val min = runs.findAll(PublicMembers.Data.MKG.MinimalVersion).map { it.value }.toList()
        for (i in 0 until minOf(own.size, min.size)) {
            val c = if (own[i][0].isDigit() && min[i][0].isDigit()) own[i].toBigInteger().compareTo(min[i].toBigInteger())
                    else own[i].compareTo(min[i])
            if (c != 0) return c > 0
        }
        return own.size >= min.size
    }
}
