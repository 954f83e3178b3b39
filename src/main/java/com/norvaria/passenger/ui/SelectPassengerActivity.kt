/*
 * Collects a passenger name and mobile number and returns them to the caller as a two-element
 * string array. The number can be typed in or filled from a picked contact. The contact button
 * goes through the permission dispatcher, which opens the phone picker once contacts access is
 * granted. The picked row is read for its display name and number, and the number is cut down to
 * digits before it fills the form. Confirm finishes with an OK result only when the number matches
 * the mobile pattern.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil

import com.norvaria.passenger.R
import com.norvaria.passenger.databinding.ActivitySelectPassengerBinding
import com.norvaria.passenger.manager.ToolbarManager
import com.norvaria.passenger.util.myToast

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_select_passenger.*

import org.jetbrains.anko.sdk27.coroutines.textChangedListener

class SelectPassengerActivity :AppCompatActivity(), ToolbarManager{

    /**
     * Looked up lazily on first use, which happens inside initToolbar after the layout is set.
     */
    override val toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<ActivitySelectPassengerBinding>(this, R.layout.activity_select_passenger)
        initToolbar(this, "选择乘车人"){
            onBackPressed()
        }
        initView(binding)
    }

    private fun initView(binding: ActivitySelectPassengerBinding) {
        binding.btnContact.setOnClickListener {
            openContactWithPermissionCheck()
        }
        binding.etPhone.textChangedListener {
            onTextChanged { s, start, before, count ->
                s?.length?.let { length ->
                    btn_confirm.isEnabled = length.rangeTo(11).contains(length) && length > 0
                }
            }

        }

        binding.btnConfirm.setOnClickListener {
            val phone = binding.etPhone.text.toString().trim()
            // Accepts eleven digits that start with 1 followed by 3 to 9, so 13912345678 passes
            // and 12912345678 fails on its second digit.
            if("^1[3456789]\\d{9}$".toRegex().matches(phone)) { //手机号合法
                val intent = Intent().also {
                    // Index 0 holds the name and index 1 the phone number.
                    it.putExtra("passenger_info", arrayOf(binding.etName.text.toString().trim(), phone))
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }else {
                myToast("手机号格式错误")
            }

        }

    }

    /**
     * 打开通讯录
     */
    fun openContact() {
        // This request code 0 is separate from the permission request code that the dispatcher
        // uses.
        startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) { // 获取到联系人数据
            val contactData = data.data
            // The array holds the display name, then the number, and it is null when the query
            // returned no cursor or no row.
            val contacts = getPhoneContacts(contactData!!)
            contacts?.also {
                et_name.setText(it[0])
                et_phone.setText(formatPhoneNum(it[1]!!))
            }
        }
    }

    private fun getPhoneContacts(contactData: Uri): Array<String?>? {
        val contact = arrayOfNulls<String>(2)
        // The cursor is closed on both the found and the not-found paths.
        val cursor = contentResolver.query(contactData, null, null, null, null) ?: return null

        if(cursor.moveToFirst()) {
            val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
            val number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))

            contact[0] = name
            contact[1] = number
            cursor.close()
            return contact
        }
        cursor.close()
        return null
    }

    private fun formatPhoneNum(phoneNum: String): String {
        // Removes a +86 prefix and every non-digit, so +86 139-1234-5678 becomes 13912345678.
        val pattern = Pattern.compile("(\\+86)|[^0-9]")
        val matcher = pattern.matcher(phoneNum)
        return matcher.replaceAll("")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This call resolves to the two-argument dispatcher extension, which opens the picker if
        // contacts permission was just granted.
        onRequestPermissionsResult(requestCode, grantResults)
    }
}
