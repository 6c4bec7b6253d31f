/*
 * Shows a consent dialog with two jobs: its text links open the privacy and user agreement pages,
 * and its two buttons report agree or disagree to a Listener before closing. The companion show
 * builds the instance, attaches the listener and passes control to showDialog. showDialog first
 * clears any earlier copy of this fragment from the manager. The show path, onStart and dismiss
 * catch and drop errors.
 */
package com.mc.newslib.widget

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.Utils
import com.mc.newslib.R
import com.mc.newslib.util.goPrivatePolicy
import com.mc.newslib.util.goUserAgreement

class PrivacyAgreementDialog : DialogFragment() {
    private var listener: Listener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Falls back to the application context when the fragment has no context, so the Dialog
        // can still be built.
        val context = this.context ?: Utils.getApp()
        val dialog = Dialog(context, R.style.core__dialog)
        val view = View.inflate(activity, R.layout.core__privacy_agreement_dialog, null)
        initView(view)
        val widthPixels = this.resources.displayMetrics.widthPixels
        // The content view is as wide as the display, read from the resources' display metrics,
        // and fills the height.
        dialog.setContentView(view, ViewGroup.LayoutParams(widthPixels, ViewGroup.LayoutParams.MATCH_PARENT))
        return dialog
    }

    private fun initView(view: View) {
        val content = view.findViewById<TextView>(R.id.content)
        val privacyAgreement = view.findViewById<TextView>(R.id.privacy_agreement)
        val btnAgree = view.findViewById<TextView>(R.id.btn_agree)
        val btnDisagree = view.findViewById<TextView>(R.id.btn_disagree)

        content.text = view.context.getString(R.string.core__privacy_agreement_content, getString(R.string.app_name))
        val color = Color.parseColor("#42BAFB")
        val ssb = SpannableStringBuilder("点击查看完整的")
        // start marks where each link begins. After the seven-character prefix, the first
        // bracketed title runs from index 7 to 13.
        var start = ssb.length
        ssb.append("《隐私政策》")
        ssb.setSpan(ForegroundColorSpan(color), start, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The colour span and the click span share one range, so the whole bracketed title is both
        // tinted and tappable.
        ssb.setSpan(object : PrivacyAgreementClickableSpan() {
            override fun onClick(widget: View) {
                goPrivatePolicy(view.context)
            }
        }, start, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.append("和")
        start = ssb.length
        // The span end is read after the trailing space, so that space falls inside the second
        // link's range.
        ssb.append("《用户服务协议》 ")
        ssb.setSpan(ForegroundColorSpan(color), start, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(object : PrivacyAgreementClickableSpan() {
            override fun onClick(widget: View) {
                goUserAgreement(view.context)
            }
        }, start, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // ClickableSpan taps reach onClick only through a movement method such as
        // LinkMovementMethod.
        privacyAgreement.movementMethod = LinkMovementMethod()
        privacyAgreement.text = ssb
        // A transparent highlight, so tapped links show no background flash.
        privacyAgreement.highlightColor = Color.TRANSPARENT

        // With no listener set, the tap still closes the dialog.
        btnAgree.setOnClickListener {
            listener?.onAgree()
            dismiss()
        }

        btnDisagree.setOnClickListener {
            listener?.onDisagree()
            dismiss()
        }
    }

    fun showDialog(manager: FragmentManager?, tag: String?) {
        if (manager == null) return
        // The fragment is removed and the removal flushed before showing, so calling this again on
        // the same instance does not add it twice.
        try {
            manager
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss()
            manager.executePendingTransactions()
        } catch (error: Throwable) {
            // ignore
        }

        try {
            // If show throws, the fragment is added with a state-loss commit instead.
            super.show(manager, tag)
        } catch (error: Exception) {
            manager
                .beginTransaction()
                .add(this, tag)
                .commitAllowingStateLoss()
        }
    }

    override fun onStart() {
        try {
            super.onStart()
        } catch (error: Throwable) {
            // ignore
        }
    }

    /**
     * Both buttons close the dialog through this method. It uses dismissAllowingStateLoss and
     * drops any error.
     */
    override fun dismiss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (error: Throwable) {
            // ignore
        }
    }

    //去掉颜色下划线
    private abstract class PrivacyAgreementClickableSpan : ClickableSpan() {
        /**
         * Sets the link colour and drops the underline. The visible text colour comes from the
         * matching ForegroundColorSpan.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.linkColor = Color.parseColor("#42BAFB")
            ds.isUnderlineText = false
        }
    }

    /**
     * For each button tap, the matching one of these two methods runs, followed by dismiss.
     */
    interface Listener {
        fun onAgree()
        fun onDisagree()
    }

    companion object {
        fun show(fragmentManager: FragmentManager, listener: Listener) {
            PrivacyAgreementDialog().apply {
                this.listener = listener
                // Kept across rotation, so the listener still hears the taps.
                retainInstance = true
                // Back presses and outside taps cannot close the dialog, so only the two buttons
                // end it.
                isCancelable = false
            }.showDialog(fragmentManager, null)
        }
    }
}
