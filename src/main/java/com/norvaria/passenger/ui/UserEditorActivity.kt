/*
 * Loads the current user when the screen is created and fills in the avatar and the name field. It
 * then lets the user save a trimmed, non-empty name through the web service and closes the screen
 * once the save succeeds.
 */
package com.norvaria.passenger.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.norvaria.passenger.R
import com.norvaria.passenger.manager.ToolbarManager
import com.norvaria.passenger.model.UserModel
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback
import com.norvaria.passenger.util.myToast
import com.norvaria.passenger.util.setOnClickListenerWithDelay
import com.quabenix.imageloader.load

/**
 * The profile: shows the user's avatar and name and saves a new name.
 */
class UserEditorActivity : AppCompatActivity(), ToolbarManager {

    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }

    /**
     * Created on first use; both the load and the save go through this one service.
     */
    private val webService by lazy { HttpFactory.create<WebService>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_editor)
        initToolbar(this, "个人资料") { onBackPressed() }
        val etName = findViewById<EditText>(R.id.et_name)
        // Runs asynchronously, so the name can be edited before it answers, and a late success
        // overwrites what was typed.
        webService.queryUser().enqueue(object : CommonCallback<UserModel> {
            override fun onSuccess(model: UserModel?) {
                // A null model or a missing head image falls back to a default image, and a null
                // model clears the name field.
                findViewById<ImageView>(R.id.iv_avatar).load(model?.headImgUrl ?: "http://oss.example/mrtx.png", true)
                etName.setText(model?.name)
            }

            override fun onFailure(code: String?, message: String?) {
                myToast("网络错误")
            }
        })
        findViewById<View>(R.id.btn_save).setOnClickListenerWithDelay {
            val name = etName.text.toString().trim()
            // Blank input such as "  " trims to empty and is rejected before any request is sent.
            if (name.isEmpty()) {
                myToast("请输入姓名")
                return@setOnClickListenerWithDelay
            }
            webService.updateUser(name = name).enqueue(object : CommonCallback<Any> {
                override fun onSuccess(model: Any?) {
                    myToast("保存成功")
                    // Only a successful save closes the screen; a failure keeps the typed name so
                    // the user can try again.
                    finish()
                }

                override fun onFailure(code: String?, message: String?) {
                    myToast("网络错误")
                }
            })
        }
    }
}
