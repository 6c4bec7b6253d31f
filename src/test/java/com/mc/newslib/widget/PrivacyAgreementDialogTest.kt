/*
 * Robolectric tests for the privacy agreement dialog. Before each test, the dialog is shown on a
 * new FragmentActivity with a listener that adds "agree" or "disagree" to calls. The helpers read
 * the dialog's text views and find the span over a bracketed title. Button clicks are checked for
 * exactly one recorded call and for dismissal. Link clicks are checked by starting a real
 * WebActivity from the intent they fire and reading its title and loaded URL. The main looper is
 * idled after showing and after clicking, so queued fragment work runs before the assertions.
 */
package com.mc.newslib.widget

import android.graphics.Color
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.mc.newslib.R
import com.mc.newslib.activity.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyAgreementDialogTest {
    private val calls = mutableListOf<String>()
    private val controller = Robolectric.buildActivity(FragmentActivity::class.java)
    private lateinit var activity: FragmentActivity
    /**
     * single() throws unless exactly one fragment is attached.
     */
    private val fragment get() = activity.supportFragmentManager.fragments.single() as PrivacyAgreementDialog

    @Before
    fun show() {
        activity = controller.setup().get()
        PrivacyAgreementDialog.show(activity.supportFragmentManager, object : PrivacyAgreementDialog.Listener {
            override fun onAgree() {
                calls.add("agree")
            }

            override fun onDisagree() {
                calls.add("disagree")
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(id: Int) = fragment.dialog!!.findViewById<TextView>(id)!!

    /**
     * The title must appear in the line and carry exactly one span of the given type, or single()
     * throws.
     */
    private fun <T> spanOn(title: String, type: Class<T>): T {
        val line = text(R.id.privacy_agreement).text as Spanned
        val start = line.indexOf(title)
        return line.getSpans(start, start + title.length, type).single()
    }

    private fun click(id: Int, call: String) {
        // The dialog is kept before the click because, once the fragment is removed, the fragment
        // getter's single() would throw on the empty list.
        val dialog = fragment.dialog!!
        text(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(call), calls)
        assertFalse(dialog.isShowing)
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    }

    private fun assertOpens(title: String, page: String, pageTitle: String) {
        spanOn(title, ClickableSpan::class.java).onClick(text(R.id.privacy_agreement))
        val intent = shadowOf(activity).nextStartedActivity
        // The activity is driven through setup, so onCreate runs and loads the URL from the
        // captured intent.
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals(pageTitle, web.title)
        val view = web.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // The expected query carries the product string resource as appName.
        val query = "?_product=新闻&appName=${activity.getString(R.string.product)}"
        assertEquals("https://share.example/pages/$page$query", shadowOf(view).lastLoadedUrl)
    }

    @Test
    fun showsContentAndLinksAndIgnoresBack() {
        assertEquals(activity.getString(R.string.core__privacy_agreement_content, "新闻"), text(R.id.content).text.toString())
        assertTrue(text(R.id.privacy_agreement).text.startsWith("点击查看完整的《隐私政策》和《用户服务协议》"))
        for (title in listOf("《隐私政策》", "《用户服务协议》")) {
            assertEquals(Color.parseColor("#42BAFB"), spanOn(title, ForegroundColorSpan::class.java).foregroundColor)
        }
        // The back press must not dismiss the dialog.
        fragment.dialog!!.onBackPressed()
        assertTrue(fragment.dialog!!.isShowing)
    }

    @Test
    fun agreeAfterRecreateCallsOnAgreeAndDismisses() {
        // The activity is rebuilt, and the agree click must still reach the listener through the
        // restored fragment.
        activity = controller.recreate().get()
        click(R.id.btn_agree, "agree")
    }

    @Test
    fun disagreeCallsOnDisagreeAndDismisses() = click(R.id.btn_disagree, "disagree")

    @Test
    fun privacyLinkOpensPolicy() = assertOpens("《隐私政策》", "privacy.html", "隐私政策")

    @Test
    fun agreementLinkOpensUserAgreement() = assertOpens("《用户服务协议》", "protocol.html", "用户协议")
}
