/*
 * Holds an account balance and its list of Detail entries, read from JSON through the Gson
 * SerializedName keys and passed between Android components as a Parcelable. Writing and reading
 * are matched field for field, so writeToParcel and the Parcel constructor must keep the same
 * order. The outer model stores its Detail list with writeList, so each Detail goes through its
 * own writeToParcel and CREATOR.
 */
package com.norvaria.passenger.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 余额信息
 */
data class BalanceModel(
    @SerializedName("balance")
    val balance: String,
    @SerializedName("detail")
    val detail: List<Detail>
) : Parcelable {
    /**
     * Reads balance and then the detail list, the order writeToParcel uses; readList fills a new
     * ArrayList and uses Detail's class loader to find Detail.CREATOR.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        ArrayList<Detail>().apply { source.readList(this as MutableList<Any?>, Detail::class.java.classLoader) }
    )

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(balance)
        // writeList writes each Detail with writeValue, which tags it as a Parcelable and calls
        // Detail.writeToParcel.
        writeList(detail)
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, which the Android framework looks up by
         * reflection when it unparcels this class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BalanceModel> = object : Parcelable.Creator<BalanceModel> {
            override fun createFromParcel(source: Parcel): BalanceModel = BalanceModel(source)
            override fun newArray(size: Int): Array<BalanceModel?> = arrayOfNulls(size)
        }
    }

    data class Detail(
        @SerializedName("listid")
        val id: String?,
        @SerializedName("createTime")
        val createTime: String?,
        @SerializedName("money")
        val money: Float?,
        @SerializedName("incomeType")
        val incomeType: Int?,
        @SerializedName("paystatus")
        val payStatus: String?,
        @SerializedName("listType")
        val listType: Int?,
        @SerializedName("start_location")
        val startLocation: String?,
        @SerializedName("end_location")
        val endLocation: String?,
        @SerializedName("source")
        val source: String?
    ) : Parcelable {
        /**
         * Must read in exactly the order of writeToParcel below; nullable numbers use readValue,
         * so a null written by writeValue comes back as null instead of zero.
         */
        constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readValue(Float::class.java.classLoader) as Float?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readString(),
            source.readString()
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(id)
            writeString(createTime)
            // writeValue, not writeFloat, so a null money stays null; a type tag is written before
            // each value.
            writeValue(money)
            writeValue(incomeType)
            writeString(payStatus)
            writeValue(listType)
            writeString(startLocation)
            writeString(endLocation)
            writeString(source)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Detail> = object : Parcelable.Creator<Detail> {
                override fun createFromParcel(source: Parcel): Detail = Detail(source)
                override fun newArray(size: Int): Array<Detail?> = arrayOfNulls(size)
            }
        }
    }
}
