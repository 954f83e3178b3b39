/*
 * Defines an order record parsed from JSON by Gson and passed between Android components as a
 * Parcelable. The outer OrderModel pairs the order details (Netsendsingle) with the people
 * involved (User), and it parcels each one by delegating to that class's own writeToParcel and
 * Parcel constructor. Every class writes its fields in a fixed sequence and reads them back in the
 * same sequence, so the two lists must always change together. The isChecked flag is the one field
 * that is never parceled.
 */
package com.norvaria.passenger.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Data class equality, hashCode and copy include isChecked, so two instances with the same order
 * and user but a different check state are not equal. Because isChecked is not written to the
 * parcel, it comes back as false after a round trip through a Parcel.
 */
data class OrderModel(
    @SerializedName("netsendsingle") val order: Netsendsingle?,
    @SerializedName("user") val user: User?,
    var isChecked: Boolean = false
) : Parcelable {

    /**
     * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor.
     * Non-null numeric fields such as totalFee, modeType and arrivedTime default to zero, so a
     * zero value cannot be told apart from a missing key. The var fields can be changed in place
     * after parsing, and those changes do affect equals and hashCode.
     */
    data class Netsendsingle(
        @SerializedName("total") val total: String? = null,
        @SerializedName("start_point") val startPoint: String? = null,
        @SerializedName("hhead_url") val hheadUrl: String? = null,
        @SerializedName("remark") val remark: String? = null,
        @SerializedName("redfee") val redfee: String? = null,
        @SerializedName("WaitMile") val waitMile: String? = null,
        @SerializedName("book_type") val bookType: Int? = null,
        @SerializedName("uusername") val uusername: String? = null,
        @SerializedName("userType") val userType: Int? = null,
        @SerializedName("user_impression") val userImpression: String? = null,
        @SerializedName("total_fee") val totalFee: Float = 0f,
        @SerializedName("passenger_share") val passengerShare: String? = null,
        @SerializedName("fpstatus") val fpstatus: String? = null,
        @SerializedName("place_id") val placeId: Int? = null,
        @SerializedName("mileage_fee") var mileageFee: Float = 0f,
        @SerializedName("pretype") val pretype: Int? = null,
        @SerializedName("user_bq") val userBq: String? = null,
        @SerializedName("status") var status: Int? = null,
        @SerializedName("uname") val uname: String? = null,
        @SerializedName("start_fee") var basePrice: Float = 0f,
        @SerializedName("wy_price") val wyPrice: String? = null,
        @SerializedName("user_delete") val userDelete: String? = null,
        @SerializedName("owner_impression") val ownerImpression: String? = null,
        @SerializedName("passenger_num") val passengerNum: Int? = null,
        @SerializedName("price") val price: String? = null,
        @SerializedName("update_time") val updateTime: String? = null,
        @SerializedName("add_feeType") var addFeeType: String? = null,
        @SerializedName("owner_bq") val ownerBq: String? = null,
        @SerializedName("add_fee") var addFee: Float = 0f,
        @SerializedName("driver_share") val driverShare: String? = null,
        @SerializedName("create_time") val createTime: String? = null,
        @SerializedName("payType") val payType: String? = null,
        @SerializedName("order_route_id") val orderRouteId: String? = null,
        @SerializedName("pretime") val pretime: String? = null,
        @SerializedName("city_name") val cityName: String? = null,
        @SerializedName("owner_delete") val ownerDelete: String? = null,
        @SerializedName("WaitTime") val waitTime: String? = null,
        @SerializedName("pay_platform") val payPlatform: String? = null,
        @SerializedName("version") val version: Int? = null,
        @SerializedName("id") var id: String? = null,
        @SerializedName("distance") var distance: String? = null,
        @SerializedName("area_name") val areaName: String? = null,
        @SerializedName("deduction") val deduction: Int? = null,
        @SerializedName("user_id") val userId: String? = null,
        @SerializedName("yuefee") val yuefee: Float = 0f,
        @SerializedName("end_location") val endLocation: String? = null,
        @SerializedName("cnt") val cnt: String? = null,
        @SerializedName("end_point") val endPoint: String? = null,
        @SerializedName("adminarea") val adminarea: String? = null,
        @SerializedName("owner_lable") val ownerLable: String? = null,
        @SerializedName("start_location") val startLocation: String? = null,
        @SerializedName("wait_fee") var waitFee: Float = 0f,
        @SerializedName("distance_s") val distanceS: String? = null,
        @SerializedName("voice_id") val voiceId: String? = null,
        @SerializedName("arrive_time") var arriveTime: String? = null,
        @SerializedName("redfee_pre") val redfeePre: String? = null,
        @SerializedName("user_lable") val userLable: String? = null,
        @SerializedName("route") val route: String? = null,
        @SerializedName("owner_id") val ownerId: String? = null,
        @SerializedName("cc_order_type") val ccOrderType: String? = null,
        @SerializedName("start_time") var startTime: String? = null,
        @SerializedName("admincity") val admincity: String? = null,
        @SerializedName("remain_money") val remainMoney: String? = null,
        @SerializedName("pushTarget") val pushTarget: String? = null,
        @SerializedName("order_type") val orderType: String? = null,
        @SerializedName("distance_fee") val distanceFee: String? = null,
        @SerializedName("thank_fee") val thankFee: String? = null,
        @SerializedName("reduction_fee") val reductionFee: Float = 0f,
        @SerializedName("mode_type") val modeType: Int = 0,
        @SerializedName("remaining_time") val remainingTime: Long = 0L,
        @SerializedName("pay_fee") val payFee: String? = null,
        @SerializedName("coupon_id") val couponId: String? = null,
        @SerializedName("teamTel") val teamTel: String? = null,
        @SerializedName("coupon_fee") val couponFee: Float = 0f,
        //到达目的地的时间
        @SerializedName("remaining_p_time") var arrivedTime: Long = 0L
    ) : Parcelable {
        // Reads fields by position only, so each read must match the type and position of the
        // matching write in writeToParcel. Nullable Int fields use readValue with a cast to keep
        // null. Strings use readString, which returns null when null was written. Primitive fields
        // use readFloat, readInt and readLong. For example, if bookType (the seventh field) were
        // read with readInt, the type tag written by writeValue would be taken as the value, and
        // every later field would be misread.
        constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readFloat(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readFloat(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readFloat(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readFloat(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readFloat(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readFloat(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readFloat(),
            source.readInt(),
            source.readLong(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readFloat(),
            source.readLong()
        )

        // The write sequence here defines the parcel layout that the Parcel constructor above
        // depends on. Reorder, add or remove entries only together with the matching reads.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeString(total)
                writeString(startPoint)
                writeString(hheadUrl)
                writeString(remark)
                writeString(redfee)
                writeString(waitMile)
                // writeValue writes a type tag before the number, or only a null tag, so a null
                // bookType survives the round trip. writeInt could not carry null.
                writeValue(bookType)
                writeString(uusername)
                writeValue(userType)
                writeString(userImpression)
                // totalFee is a non-null Float, so writeFloat is enough here. An absent JSON value
                // is stored as 0f.
                writeFloat(totalFee)
                writeString(passengerShare)
                writeString(fpstatus)
                writeValue(placeId)
                writeFloat(mileageFee)
                writeValue(pretype)
                writeString(userBq)
                // status is a var, so the value written is its current state, including any
                // changes made after parsing.
                writeValue(status)
                writeString(uname)
                writeFloat(basePrice)
                writeString(wyPrice)
                writeString(userDelete)
                writeString(ownerImpression)
                writeValue(passengerNum)
                writeString(price)
                writeString(updateTime)
                writeString(addFeeType)
                writeString(ownerBq)
                writeFloat(addFee)
                writeString(driverShare)
                writeString(createTime)
                writeString(payType)
                writeString(orderRouteId)
                writeString(pretime)
                writeString(cityName)
                writeString(ownerDelete)
                writeString(waitTime)
                writeString(payPlatform)
                writeValue(version)
                writeString(id)
                writeString(distance)
                writeString(areaName)
                writeValue(deduction)
                writeString(userId)
                writeFloat(yuefee)
                writeString(endLocation)
                writeString(cnt)
                writeString(endPoint)
                writeString(adminarea)
                writeString(ownerLable)
                writeString(startLocation)
                writeFloat(waitFee)
                writeString(distanceS)
                writeString(voiceId)
                writeString(arriveTime)
                writeString(redfeePre)
                writeString(userLable)
                writeString(route)
                writeString(ownerId)
                writeString(ccOrderType)
                writeString(startTime)
                writeString(admincity)
                writeString(remainMoney)
                writeString(pushTarget)
                writeString(orderType)
                writeString(distanceFee)
                writeString(thankFee)
                writeFloat(reductionFee)
                // modeType and remainingTime are non-null primitives, so they use writeInt and
                // writeLong rather than writeValue. They must be read back with readInt and
                // readLong at the same positions.
                writeInt(modeType)
                writeLong(remainingTime)
                writeString(payFee)
                writeString(couponId)
                writeString(teamTel)
                writeFloat(couponFee)
                // arrivedTime is the last field written. A new field appended here needs its read
                // appended after the final readLong in the Parcel constructor.
                writeLong(arrivedTime)
            }
        }

        // Returns 0 because no field holds a file descriptor.
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static Java field, which the Android Parcelable
             * mechanism looks up by name when rebuilding the object.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Netsendsingle> = object : Parcelable.Creator<Netsendsingle> {
                // Delegates to the Parcel constructor, which consumes exactly the bytes that
                // writeToParcel produced for this object.
                override fun createFromParcel(source: Parcel): Netsendsingle = Netsendsingle(source)
                // Returns an array of nulls for the parcel code to fill when it reads arrays of
                // this type.
                override fun newArray(size: Int): Array<Netsendsingle?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * All twelve fields are nullable Strings with no defaults, so the parcel format is simply
     * twelve strings in declaration order, and nulls are preserved by writeString and readString.
     */
    data class User(
        @SerializedName("uid") val uid: String?,
        @SerializedName("userhead") val userhead: String?,
        @SerializedName("userphone") val userphone: String?,
        @SerializedName("username") val username: String?,
        @SerializedName("sex") val sex: String?,
        @SerializedName("create_time_f") val createTimeF: String?,
        @SerializedName("seable") val seable: String?,
        @SerializedName("ownerhead") val ownerhead: String?,
        @SerializedName("carnum") val carnum: String?,
        @SerializedName("carcolor") val carcolor: String?,
        @SerializedName("ownerphone") val ownerphone: String?,
        @SerializedName("ownername") val ownername: String?
    ) : Parcelable {
        /**
         * Reads the twelve strings positionally. Any change to the field order in writeToParcel
         * must be mirrored here, or values land in the wrong properties with no error.
         */
        constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
        )

        /**
         * Writes in the same order as the constructor parameters and the Parcel constructor reads.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeString(uid)
                writeString(userhead)
                writeString(userphone)
                writeString(username)
                writeString(sex)
                writeString(createTimeF)
                writeString(seable)
                writeString(ownerhead)
                writeString(carnum)
                writeString(carcolor)
                writeString(ownerphone)
                writeString(ownername)
            }
        }

        /**
         * Returns 0 because User holds only strings, none of them file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
                // Rebuilds a User through the Parcel constructor, reading the same twelve strings
                // in order.
                override fun createFromParcel(source: Parcel): User = User(source)
                override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads order, then user, matching the write order. The nested class's class loader is passed
     * so that its CREATOR can be resolved. A null written for either one comes back as null.
     * isChecked is not read, so it takes its default of false.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<Netsendsingle>(Netsendsingle::class.java.classLoader),
        source.readParcelable<User>(User::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // writeParcelable records the object's class name and then calls
            // Netsendsingle.writeToParcel. If order is null, only a null marker is written, and
            // readParcelable later returns null for it.
            writeParcelable(order, 0)
            // User goes after the order, so the Parcel constructor must read Netsendsingle first
            // and User second.
            writeParcelable(user, 0)
        }
    }

    /**
     * Returns 0 because neither nested object carries file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Like the nested classes, CREATOR must be a static field named exactly CREATOR so that
         * readParcelable and Intent extras can rebuild an OrderModel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<OrderModel> = object : Parcelable.Creator<OrderModel> {
            // Delegates to the secondary constructor, which rebuilds both nested objects and
            // leaves isChecked false.
            override fun createFromParcel(source: Parcel): OrderModel = OrderModel(source)
            // Creates a nullable array of the requested size for parceled OrderModel arrays. The
            // parcel code fills each slot.
            override fun newArray(size: Int): Array<OrderModel?> = arrayOfNulls(size)
        }
    }
}
