/*
 * Gives fragments a base that inflates their layout, hands the root view to initUI and gets a view
 * model from the fragment's type argument. The view model is taken from the host activity's
 * ViewModelProvider, so the activity and other fragments that ask for the same class share one
 * instance.
 */
package com.norvaria.passenger.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import java.lang.reflect.ParameterizedType

abstract class BaseFragment<T : ViewModel> : Fragment() {

    lateinit var viewModel: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = this::class.java.genericSuperclass
        if (type is ParameterizedType) {
            val tClass = type.actualTypeArguments[0] as Class<T>
            // Throws if the fragment is not attached to an activity. The type argument must come
            // from the direct superclass, as in BaseActivity.
            viewModel = ViewModelProviders.of(activity!!).get(tClass)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated without being attached to the container, and initUI sees the root
        // before it is returned.
        return layoutInflater.inflate(layoutResID, container, false).apply {
            initUI(this)
        }
    }

    abstract fun initUI(root: View)

    abstract val layoutResID: Int

}
