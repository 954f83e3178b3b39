/*
 * A fragment where a passenger rates an order and sends the rating. Five star views set a rating
 * from 1 to 5 and show its description. Labels from the view model can be toggled, up to three at
 * a time. A text box grows while focused and shows a length counter. onViewCreated wires stars,
 * labels, editor and submit in that order. starNum and labels are shared state that submit reads
 * together with the order id taken from the arguments.
 */
package com.norvaria.passenger.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.CheckedTextView
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.TransitionManager
import com.airbnb.lottie.LottieAnimationView
import com.norvaria.passenger.R
import com.norvaria.passenger.ui.adapter.LabelListAdapter
import com.norvaria.passenger.util.color
import com.norvaria.passenger.util.myToast
import com.norvaria.passenger.viewmodel.EvaluateViewModel
import org.jetbrains.anko.append
import org.jetbrains.anko.inputMethodManager
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.textChangedListener
import org.jetbrains.anko.uiThread

class EvaluateFragment : Fragment() {

    private var isSoftKeyboardVisibility = false
    /**
     * Scoped to this fragment, so the view model lives as long as the fragment does, not the host
     * activity.
     */
    private val viewModel: EvaluateViewModel by lazy { ViewModelProviders.of(this).get(EvaluateViewModel::class.java) }

    /**
     * Lazy and built with requireView, so it must first be read after the view exists; the first
     * read happens in the updateStar call at the end of initStar.
     */
    private val stars by lazy {
        arrayOf(requireView().findViewById<LottieAnimationView>(R.id.star_1),
                requireView().findViewById<LottieAnimationView>(R.id.star_2),
                requireView().findViewById<LottieAnimationView>(R.id.star_3),
                requireView().findViewById<LottieAnimationView>(R.id.star_4),
                requireView().findViewById<LottieAnimationView>(R.id.star_5))
    }

    /**
     * Written by the star clicks, read by submit, and compared inside updateStar to drop plays
     * from an earlier tap.
     */
    private var starNum = 5 //默认五星
    /**
     * Indexed by rating minus one, so a rating of 3 shows the third entry.
     */
    private val descs by lazy { arrayOf("差", "一般", "比较满意", "非常满意", "无可挑剔") }
    /**
     * Maps label id (the item view's tag) to label text; mutableMapOf keeps insertion order, so
     * the id and text strings built at submit line up position by position.
     */
    private val labels by lazy { mutableMapOf<String, String>() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_evaluate, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initStar()
        initLabel()
        initEditor()
        initSubmit()
    }

    private fun initSubmit() {
        val submit = requireView().findViewById<Button>(R.id.btn_submit)
        submit.onClick {
            val et = requireView().findViewById<EditText>(R.id.et_content)
            val content = et.text.toString()

            val idsString = StringBuilder()
            val labelsString = StringBuilder()
            // Both strings are built from the same iteration, e.g. {"3":"A","7":"B"} gives "3,7"
            // and "A,B"; with no labels chosen both end up empty.
            labels.forEach { (k, v) ->
                idsString.append("$k,")
                labelsString.append("$v,") }
            idsString.apply { if (endsWith(",")) deleteCharAt(lastIndex) }
            labelsString.apply { if (endsWith(",")) deleteCharAt(lastIndex) }

            // The id comes from newInstance; when it is absent a toast is shown and nothing is
            // sent.
            arguments?.getString("order_id")?.run {
                submit(this, starNum, content, idsString.toString(), labelsString.toString())
            } ?: run { myToast("参数异常") }
        }
    }

    private fun submit(id: String, starNum: Int, content: String, labelIds: String, labelTexts: String) {
        // Each tap calls evaluate again and adds a new observer tied to this fragment's lifecycle.
        // Null is ignored, and any value other than 0 or 1 falls through the when with no effect.
        viewModel.evaluate(id, starNum, content, labelIds, labelTexts).observe(this@EvaluateFragment, Observer {
            when (it) {
                null -> return@Observer
                // Assumes the host activity is an EvaluateActivity; any other host makes this cast
                // throw.
                0 -> (activity as EvaluateActivity).openEvaluatedPage(id)
                1 -> myToast(getString(R.string.net_error))
            }
        })
    }

    private fun initEditor() {
        // Losing focus hides the keyboard, shrinks the box to one line and hides the counter;
        // gaining focus grows it to four lines and shows the counter.
        requireView().findViewById<EditText>(R.id.et_content).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                context?.inputMethodManager?.hideSoftInputFromWindow(v.windowToken, 0)

                (v as EditText).run {
                    minLines = 1
                    maxLines = 1
                }
                if (requireView().findViewById<TextView>(R.id.tv_length).visibility == VISIBLE)
                    requireView().findViewById<TextView>(R.id.tv_length).visibility = INVISIBLE

            } else {
                (v as EditText).run {
                    minLines = 4
                    maxLines = 4
                }
                if (requireView().findViewById<TextView>(R.id.tv_length).visibility == INVISIBLE)
                    requireView().findViewById<TextView>(R.id.tv_length).visibility = VISIBLE
            }
        }

        requireView().findViewById<EditText>(R.id.et_content).textChangedListener {
            afterTextChanged {
                val length = it.toString().length
                // Length 0 shows the range hint. Length 1 to 4 shows how many characters are
                // missing, with that number in the accent colour; a length of 2 highlights "3".
                // Length 5 to 200 shows "n/200". Above 200 no branch matches, so the counter keeps
                // its last text.
                when {
                    0 == length -> {
                        requireView().findViewById<TextView>(R.id.tv_length).text = "5-200字"
                    }
                    1 <= length && 5 > length -> {
                        val ss = SpannableStringBuilder()
                        ss.append("还差")
                        ss.append((5 - length).toString(), ForegroundColorSpan(color(R.color.colorAccent)))
                        ss.append("个字")
                        requireView().findViewById<TextView>(R.id.tv_length).text = ss
                    }
                    5 <= length && 200 >= length -> {
                        requireView().findViewById<TextView>(R.id.tv_length).text = "$length/200"
                    }
                }
            }
        }
    }

    private fun initLabel() {
        // A new adapter is bound every time the labels LiveData emits; a null emission leaves the
        // list as it was.
        viewModel.labels.observe(this@EvaluateFragment, Observer { data ->
            if (null != data) {
                val adapter = LabelListAdapter(data)
                adapter.bindToRecyclerView(requireView().findViewById(R.id.rv_labels))

                adapter.setOnItemChildClickListener { _, view, _ ->
                    view as CheckedTextView

                    // Each label view's tag must be a String id, otherwise this cast throws.
                    val id = view.tag as String
                    // A checked label is always unchecked and removed. An unchecked one is checked
                    // and added only while fewer than three are chosen; otherwise a toast is shown
                    // and the view stays unchecked.
                    if (view.isChecked) {
                        view.isChecked = !view.isChecked
                        labels.remove(id)
                    } else {
                        if (labels.size < 3) {
                            view.isChecked = !view.isChecked
                            labels[id] = view.text.toString()
                        } else {
                            myToast("最多选择3个标签")
                        }
                    }
                }
            }
        })
    }

    private fun initStar() {
        // Each star stores its own position as the rating; the call at the end shows the default
        // of five stars before any tap.
        requireView().findViewById<LottieAnimationView>(R.id.star_1).onClick {
            starNum = 1
            updateStar(starNum)
        }
        requireView().findViewById<LottieAnimationView>(R.id.star_2).onClick {
            starNum = 2
            updateStar(starNum)
        }
        requireView().findViewById<LottieAnimationView>(R.id.star_3).onClick {
            starNum = 3
            updateStar(starNum)
        }
        requireView().findViewById<LottieAnimationView>(R.id.star_4).onClick {
            starNum = 4
            updateStar(starNum)
        }
        requireView().findViewById<LottieAnimationView>(R.id.star_5).onClick {
            starNum = 5
            updateStar(starNum)
        }
        updateStar(starNum)
    }

    /**
     * Requires i in 1..5, since descs[i - 1] indexes the five descriptions. All stars are stopped
     * and reset first, then the first i replay one by one.
     */
    private fun updateStar(i: Int) {
        stars.forEach { it.cancelAnimation(); it.progress = 0F }
        // Each play is posted to the UI thread, with a 60 ms sleep between them on a background
        // thread so the stars light up in sequence; five stars take about 240 ms. A play left over
        // from an earlier tap is skipped once another rating is chosen.
        doAsync {
            (0 until i).forEach { index ->
                uiThread {
                    if (starNum == i) stars[index].run {
                        setMinAndMaxProgress(0.2F, 0.5F)
                        playAnimation()
                    }
                }
                Thread.sleep(60)
            }
        }

        // Animates the layout change caused by the new description text.
        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.constraint_layout))
        requireView().findViewById<TextView>(R.id.tv_desc).text = descs[i - 1]
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the animations on all five stars when the fragment is destroyed.
        stars.forEach { it.clearAnimation() }
    }

    companion object {
        /**
         * Stores the order id under the same "order_id" key that the submit handler reads.
         */
        fun newInstance(id: String): Fragment {
            return EvaluateFragment().apply {
                arguments = Bundle().apply {
                    putString("order_id", id)
                }
            }
        }
    }
}
