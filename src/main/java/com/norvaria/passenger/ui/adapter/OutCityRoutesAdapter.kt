/*
 * Binds each route item into a list row with driver, car, departure time, endpoints, price per
 * seat, remaining seats and the straight-line distance from the user to the route's start. The
 * distance uses the app-wide PassengerApp.myLocation and stays a placeholder while that location
 * is null. Price, seat and distance texts are spannable strings, so only their figures get extra
 * styling.
 */
package com.norvaria.passenger.ui.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.widget.ImageView

import com.amap.api.maps.AMapUtils
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.model.RoutesModel
import com.norvaria.passenger.util.color
import com.norvaria.passenger.util.convert2Gcj02LatLng
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.quabenix.imageloader.load
import org.jetbrains.anko.append

class OutCityRoutesAdapter(val context: Context) :
    BaseQuickAdapter<RoutesModel, BaseViewHolder>(R.layout.item_out_city_route) {


    override fun convert(helper: BaseViewHolder, item: RoutesModel) {

        val myLocation = PassengerApp.myLocation
        val calculateLineDistance: Float? = myLocation?.let {
            // The start point is converted to GCJ-02 first, so both points are in the coordinate
            // system AMap measures in. The result is in metres.
            AMapUtils.calculateLineDistance(
                item.startPoint.convert2Gcj02LatLng(),
                it
            )
        }

        helper.getView<ImageView>(R.id.iv_avatar).load(item.driverAvatar)
        // The departure time loses its last three characters, so a value such as "08:30:00" shows
        // as "08:30". A null goTime leaves the text null.
        helper.setText(R.id.driver_name_tv, item.driverName)
            .setText(
                R.id.car_info_tv,
                item.carBrand + " " + item.carColor
            )
            .setText(R.id.tv_num, item.carNum)
            .setText(R.id.tv_start_time, item.goTime?.dropLast(3))
            .setText(R.id.start_tv, item.startLocation)
            .setText(R.id.end_tv, item.endLocation)
            .setText(R.id.tv_price,
                SpannableStringBuilder().apply {
                    append("￥")
                    // Only the figure gets the 22 dp size, accent colour and serif face. It always
                    // has two decimals, so 35.5 becomes "35.50".
                    append(
                        String.format("%.2f", item.singleMileagePrice),
                        AbsoluteSizeSpan(22, true),
                        ForegroundColorSpan(context.color(R.color.colorAccent)),
                        TypefaceSpan("serif")
                    )
                    append("元/座")
                }
            )
            .setText(R.id.lastseat_tv,
                SpannableStringBuilder().apply {
                    append("剩余")
                    // Remaining over total seats, so 2 of 4 gives "2/4", and only this part is
                    // coloured.
                    append(
                        "${item.remainingNum}/${item.seatNum}",
                        ForegroundColorSpan(Color.parseColor("#FF50C5FC"))
                    )
                    append("座")
                }
            )
            .setText(R.id.tv_milestone,
                SpannableStringBuilder().apply {
                    // A distance of 12340 m gives 12.34 km and reads "12.34".
                    append("出发点距您")
                    // distance in kilometres, "-.-" while the own location is unknown
                    append(
                        "${calculateLineDistance?.let {
                            it / 1000
                        }?.let { String.format("%.2f", it) } ?: "-.-"}",
                        ForegroundColorSpan(context.color(R.color.colorAccent))
                    )
                    append("公里")
                }
            )
            .setTag(R.id.remaining_seats, item.remainingNum)
    }

}
