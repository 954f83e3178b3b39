/*
 * Shows the two evaluations left on one order, one for each side, and lets the user flip between
 * them. newInstance packs the order id into the arguments, onCreate reads it back, and
 * onViewCreated starts a view-model query whose observer fills the owner block (updateDriverInfo),
 * the user block (updatePassengerInfo) and the bottom bar. Tapping the bottom bar flips
 * isShowPassengerUI, whose observer swaps which info and content views the two Placeholders show
 * and puts the other side's avatar in the bar. Star ratings play as Lottie animations one after
 * another, driven from a background loop.
 */
package com.norvaria.passenger.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Placeholder
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.TransitionManager

import com.airbnb.lottie.LottieAnimationView
import com.norvaria.passenger.R
import com.norvaria.passenger.model.SimpleOrderModel
import com.norvaria.passenger.util.myToast
import com.norvaria.passenger.viewmodel.EvaluatedViewModel
import com.quabenix.imageloader.load

import kotlin.properties.Delegates

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.uiThread

class EvaluatedFragment : Fragment() {

    /**
     * Set in onCreate from the "order_id" argument; the query started in onViewCreated relies on
     * it already being set.
     */
    private lateinit var orderId: String
    /**
     * Scoped to this fragment and created on first use, which is the call in queryOrderDetail.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(EvaluatedViewModel::class.java)
    }

    /**
     * The five owner star views in order, so index i is star i+1. Being lazy, the lookups run on
     * first use, inside the UI-thread blocks of updateOwnerStar, after the view exists; an id that
     * is not found leaves a null slot that the ?. calls skip.
     */
    private val ownerStars: Array<LottieAnimationView?> by lazy {
        arrayOf(
            view?.findViewById(R.id.star_1_owner),
            view?.findViewById(R.id.star_2_owner),
            view?.findViewById(R.id.star_3_owner),
            view?.findViewById(R.id.star_4_owner),
            view?.findViewById(
                R.id.star_5_owner
            )
        )
    }

    /**
     * Same layout as ownerStars but for the user's rating, read only by updateUserStar.
     */
    private val userStars: Array<LottieAnimationView?> by lazy {
        arrayOf(
            view?.findViewById(R.id.star_1_user),
            view?.findViewById(R.id.star_2_user),
            view?.findViewById(R.id.star_3_user),
            view?.findViewById(R.id.star_4_user),
            view?.findViewById(
                R.id.star_5_user
            )
        )
    }

    /**
     * Both avatar URLs are filled by updateBottomUI when order data arrives and read by the
     * isShowPassengerUI observer, which shows the avatar of the side not currently on screen.
     */
    private var ownerAvatar: String? = null
    private var userAvatar: String? = null
    /**
     * Starts true, matching the bottom bar state that updateBottomUI sets. The observer runs after
     * every assignment and needs the view, since requireView throws without one; it is only
     * assigned from the bottom bar click. True puts the user info and content into the
     * placeholders and shows ownerAvatar below; false puts the owner's in and shows userAvatar.
     */
    private var isShowPassengerUI: Boolean by Delegates.observable(true) { _, _, newValue ->
        if (newValue) {
            // Started before the placeholder swaps so the change of content views is animated.
            TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.constraint_layout))
            requireView().findViewById<Placeholder>(R.id.placeholder_user).setContentId(R.id.info_user)
            requireView().findViewById<Placeholder>(R.id.placeholder_content).setContentId(R.id.content_user)
            requireView().findViewById<ImageView>(R.id.bottom_image).load(ownerAvatar, true)
            requireView().findViewById<TextView>(R.id.bottom_hint).text = "点击查看Ta的评价"
        } else {
            TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.constraint_layout))
            requireView().findViewById<Placeholder>(R.id.placeholder_user).setContentId(R.id.info_owner)
            requireView().findViewById<Placeholder>(R.id.placeholder_content).setContentId(R.id.content_owner)
            requireView().findViewById<ImageView>(R.id.bottom_image).load(userAvatar, true)
            requireView().findViewById<TextView>(R.id.bottom_hint).text = "点击查看我的评价"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was created without an "order_id" argument, so create it
        // through newInstance.
        orderId = arguments?.getString("order_id")!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_evaluated, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData runs before initEvent, but a click can still arrive before the data does, while
        // both avatar fields are still null.
        initData()
        initEvent()
    }

    private fun initEvent() {
        requireView().findViewById<LinearLayout>(R.id.bottom).onClick {
            isShowPassengerUI = !isShowPassengerUI
        }
    }

    private fun initData() {
        queryOrderDetail(orderId)
    }

    private fun queryOrderDetail(orderId: String) {
        // The observer gets null when the query yields no order info and then shows the network
        // error toast; otherwise the three update methods run in turn, with updateBottomUI storing
        // the avatars the toggle needs.
        viewModel.queryOrderDetail(orderId)
            .observe(this@EvaluatedFragment, Observer {
                it?.let {
                    updateDriverInfo(it)
                    updatePassengerInfo(it)
                    updateBottomUI(it)
                } ?: myToast(getString(R.string.net_error))
            })
    }

    private fun updateBottomUI(info: SimpleOrderModel.Info) {
        // Saved for the bottom-bar toggle. The bar starts in the isShowPassengerUI == true state,
        // so it shows the owner avatar (headUrl) and the same hint the observer sets for true.
        userAvatar = info.uheadUrl
        ownerAvatar = info.headUrl

        requireView().findViewById<ImageView>(R.id.bottom_image).load(info.headUrl, true)
        requireView().findViewById<TextView>(R.id.bottom_hint).text = "点击查看Ta的评价"
    }

    private fun updatePassengerInfo(info: SimpleOrderModel.Info) {
        requireView().findViewById<ImageView>(R.id.iv_avatar_user).load(
            info.uheadUrl,
            true
        )
        requireView().findViewById<TextView>(R.id.tv_name_user).text = info.uname
        // Null or blank content leaves the quote box at its layout visibility; otherwise the text
        // is shown wrapped in quote marks.
        if (info.userContent.isNullOrBlank().not()) {
            requireView().findViewById<NestedScrollView>(R.id.scroll_text_user).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_content_user).text =
                "”${info.userContent}”"
        }

        // The tag string is comma separated, and the part count chooses how many of the three
        // label views to show: "a,b" gives size 2, so labels 1 and 2. A null string makes the
        // subject null so no branch runs, and four or more tags match nothing either, so the
        // labels keep their layout state.
        when (info.userBq?.split(",")?.size) {
            1 -> {
                // An empty or blank string still splits into one element, so this check hides the
                // label row instead of showing an empty tag.
                if (info.userBq.isNullOrBlank()) {
                    requireView().findViewById<LinearLayout>(R.id.ll_label_user).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_label_user).visibility =
                        View.VISIBLE

                    requireView().findViewById<TextView>(R.id.tv_label_1_user).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_label_1_user).text =
                        info.userBq!!.split(",")[0]
                }
            }
            2 -> {
                requireView().findViewById<LinearLayout>(R.id.ll_label_user).visibility =
                    View.VISIBLE

                requireView().findViewById<TextView>(R.id.tv_label_1_user).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_label_2_user).visibility =
                    View.VISIBLE


                requireView().findViewById<TextView>(R.id.tv_label_1_user).text =
                    info.userBq!!.split(",")[0]
                requireView().findViewById<TextView>(R.id.tv_label_2_user).text =
                    info.userBq!!.split(",")[1]

            }
            3 -> {
                requireView().findViewById<LinearLayout>(R.id.ll_label_user).visibility =
                    View.VISIBLE

                requireView().findViewById<TextView>(R.id.tv_label_1_user).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_label_2_user).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_label_3_user).visibility =
                    View.VISIBLE

                requireView().findViewById<TextView>(R.id.tv_label_1_user).text =
                    info.userBq!!.split(",")[0]
                requireView().findViewById<TextView>(R.id.tv_label_2_user).text =
                    info.userBq!!.split(",")[1]
                requireView().findViewById<TextView>(R.id.tv_label_3_user).text =
                    info.userBq!!.split(",")[2]
            }
        }



        // Ratings 1 to 5 animate that many stars; any other value, null included, leaves the stars
        // untouched. Keeping to 1..5 also keeps the star index inside the five-slot array.
        when (info.userImpression) {
            1 -> {
                updateUserStar(1)
            }
            2 -> {
                updateUserStar(2)
            }
            3 -> {
                updateUserStar(3)

            }
            4 -> {
                updateUserStar(4)
            }
            5 -> {
                updateUserStar(5)

            }
        }
    }

    private fun updateDriverInfo(info: SimpleOrderModel.Info) {
        requireView().findViewById<ImageView>(R.id.iv_avatar_owner).load(
            info.headUrl,
            true
        )

        requireView().findViewById<TextView>(R.id.tv_name_owner).text = info.name

        // With no owner rating, the not-evaluated text replaces the star row and the content, tags
        // and stars below are skipped entirely; the user side has no such check.
        if (info.ownerImpression == null) {//没评价
            requireView().findViewById<TextView>(R.id.tv_un_evaluate).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_owner_star).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_owner_star).visibility =
                View.VISIBLE

            if (info.ownerContent.isNullOrBlank().not()) {
                requireView().findViewById<NestedScrollView>(R.id.scroll_text_owner).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_content_owner).text =
                    "”${info.ownerContent}”"
            }
            // Same tag rule as the user side, applied to the owner's label views.
            when (info.ownerBq?.split(",")?.size) {
                1 -> {
                    if (info.ownerBq.isNullOrBlank()) {
                        requireView().findViewById<LinearLayout>(R.id.ll_label_owner).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ll_label_owner).visibility =
                            View.VISIBLE

                        requireView().findViewById<TextView>(R.id.tv_label_1_owner).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_label_1_owner).text =
                            info.ownerBq!!.split(",")[0]
                    }
                }
                2 -> {
                    requireView().findViewById<LinearLayout>(R.id.ll_label_owner).visibility =
                        View.VISIBLE

                    requireView().findViewById<TextView>(R.id.tv_label_1_owner).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_label_2_owner).visibility =
                        View.VISIBLE


                    requireView().findViewById<TextView>(R.id.tv_label_1_owner).text =
                        info.ownerBq!!.split(",")[0]
                    requireView().findViewById<TextView>(R.id.tv_label_2_owner).text =
                        info.ownerBq!!.split(",")[1]

                }
                3 -> {
                    requireView().findViewById<LinearLayout>(R.id.ll_label_owner).visibility =
                        View.VISIBLE

                    requireView().findViewById<TextView>(R.id.tv_label_1_owner).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_label_2_owner).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_label_3_owner).visibility =
                        View.VISIBLE

                    requireView().findViewById<TextView>(R.id.tv_label_1_owner).text =
                        info.ownerBq!!.split(",")[0]
                    requireView().findViewById<TextView>(R.id.tv_label_2_owner).text =
                        info.ownerBq!!.split(",")[1]
                    requireView().findViewById<TextView>(R.id.tv_label_3_owner).text =
                        info.ownerBq!!.split(",")[2]
                }
            }


            when (info.ownerImpression) {
                1 -> {
                    updateOwnerStar(1)
                }
                2 -> {
                    updateOwnerStar(2)
                }
                3 -> {
                    updateOwnerStar(3)

                }
                4 -> {
                    updateOwnerStar(4)
                }
                5 -> {
                    updateOwnerStar(5)

                }
            }
        }
    }

    private fun updateOwnerStar(starNum: Int) {
        // Runs the loop on a background thread so the 60 ms pauses don't block the UI, posting
        // each star's animation to the UI thread. For 3 stars the animations start about 0, 60 and
        // 120 ms apart, filling from the first star onward.
        doAsync {
            for (i in 0 until starNum) {
                uiThread {
                    // Plays only the 0.2 to 0.5 part of the animation, the same range for every
                    // star.
                    ownerStars[i]?.setMinAndMaxProgress(0.2f, 0.5f)
                    ownerStars[i]?.playAnimation()
                }
                Thread.sleep(60)
            }
        }
    }

    private fun updateUserStar(starNum: Int) {
        // Same staggered loop as updateOwnerStar, over userStars.
        doAsync {
            for (i in 0 until starNum) {
                uiThread {
                    userStars[i]?.setMinAndMaxProgress(0.2f, 0.5f)
                    userStars[i]?.playAnimation()
                }
                Thread.sleep(60)
            }
        }
    }

    companion object {
        /**
         * Stores the id under "order_id", the key onCreate reads back.
         */
        fun newInstance(id: String): Fragment {
            return EvaluatedFragment().apply {
                arguments = bundleOf("order_id" to id)
            }
        }
    }

}
