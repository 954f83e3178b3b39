/*
 * Shows the security center screen through data binding and turns its buttons into actions: one
 * button closes the screen, and the others dial either the app's service phone or fixed numbers
 * through makeDial.
 */
package com.norvaria.passenger.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.databinding.ActivitySecurityCenterBinding
import com.norvaria.passenger.util.makeDial
import com.norvaria.passenger.viewmodel.SecurityCenterViewModel

class SecurityCenterActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySecurityCenterBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this, R.layout.activity_security_center
        )
        // Setting the lifecycle owner lets LiveData fields of the bound view model refresh the
        // layout while this activity is active.
        binding.lifecycleOwner = this

        binding.viewModel = ViewModelProviders.of(this)
            .get(SecurityCenterViewModel::class.java)

        initView()
    }

    private fun initView() = binding.run {
        tvService.text = PassengerApp.servicePhone
        // One click handler, set as a binding variable, dispatches on the clicked view's id, and
        // ids not listed here are ignored.
        setOnClickListener {
            when (it.id) {
                R.id.btn_privacy -> finish()
                R.id.btn_service -> {
                    // When no service phone is set, tapping does nothing.
                    PassengerApp.servicePhone?.let { phone ->
                        makeDial(phone)
                    }
                }
                R.id.btn_rescue -> makeDial("122")
                R.id.btn_insurance -> makeDial("4006002700")
                R.id.btn_cry_for_help -> makeDial("110")
            }
        }
    }
}
