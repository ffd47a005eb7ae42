/*
 * Checks that the UI layer's widgets and base screen take their colours from the store theme, and
 * that errors are shown in a MibevelDialog chosen by kind. Before each test, a theme with three
 * distinct colours is set on the StoreTheme singleton, and it is cleared after. Because each
 * colour differs, every asserted colour points to the single theme field it came from.
 */
package br.com.mibevel.utils.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelInformationView
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UiLayerTest {

    @Before
    fun theme() {
        // Each field has its own colour: primary 10/20/30, buy 0/128/0 and navigation bar 200/0/0.
        StoreTheme.getInstance().mibevelTheme = Gson().fromJson(
            """{"ButtonPrimaryColor":{"R":10,"G":20,"B":30,"A":1},"BuyButtonColor":{"R":0,"G":128,"B":0,"A":1},
                |"NavigationBarColor":{"R":200,"G":0,"B":0,"A":1}}""".trimMargin(),
            MibevelTheme::class.java
        )
    }

    @After
    fun reset() {
        // The singleton outlives the test, so leaving the theme set would colour widgets in other
        // tests.
        StoreTheme.getInstance().mibevelTheme = null
    }

    @Test
    fun widgetsTakeTheThemeColourTheirCallerSets() {
        // Widgets are inflated with the app theme, as an activity would give them.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val information = MibevelInformationView(context)
        // Colour 1 gives the information view's title the primary button colour.
        information.setColor(1)
        assertEquals(Color.rgb(10, 20, 30), information.findViewById<TextView>(R.id.widget_information_title).currentTextColor)

        val button = MibevelButton(context)
        // The button paints a GradientDrawable, and the default colour of its colour state list is
        // the one in use.
        fun painted() = (button.background as GradientDrawable).color!!.defaultColor
        assertEquals(Color.rgb(10, 20, 30), painted())
        // Colour 3 switches the button to the buy colour, and disable() then replaces any theme
        // colour with the disabled resource.
        button.setColor(3)
        assertEquals(Color.rgb(0, 128, 0), painted())
        button.disable()
        assertEquals(context.getColor(R.color.disabled_item), painted())
    }

    @Test
    fun screensGetTheThemedToolbarAndShowErrorsByCode() {
        val activity = Robolectric.buildActivity(MibevelBaseActivity::class.java).setup().get()
        // setContentView places the layout under the base toolbar, which the activity then finds
        // by id.
        activity.setContentView(R.layout.activity_list_filter)
        activity.displayHomeAsUpEnabled = true

        assertSame(activity.toolbar, activity.findViewById(R.id.mibevel_base_toolbar))
        assertEquals(Color.rgb(200, 0, 0), (activity.toolbar.background as ColorDrawable).color)
        // DISPLAY_HOME_AS_UP is one bit of displayOptions, so it is masked out rather than
        // compared whole.
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)

        fun shown(error: MibevelError): MibevelDialog {
            activity.showError(error)
            return ShadowDialog.getLatestDialog() as MibevelDialog
        }
        // Code -2 shows the no-connection message, a text error shows its own text, and -1 shows
        // the unexpected-error message.
        assertEquals(activity.getString(R.string.error_message_no_connection), shown(MibevelError(-2)).description.text.toString())
        assertEquals("Estoque insuficiente", shown(MibevelError("Estoque insuficiente")).description.text.toString())
        assertEquals(activity.getString(R.string.error_message_unexpected), shown(MibevelError(-1)).description.text.toString())

        val treated = shown(MibevelError.TreatedError("Endereço", "CEP fora da área de entrega"))
        assertEquals("Endereço", treated.findViewById<TextView>(R.id.mibevel_dialog_title)!!.text.toString())
        // A treated error's dialog closes on OK.
        treated.findViewById<View>(R.id.mibevel_dialog_ok)!!.performClick()
        assertFalse(treated.isShowing)

        var confirmed = false
        // setOnOkClickListener returns the dialog, so it can be shown straight after being built.
        val confirm = MibevelDialog(activity, MibevelDialog.Type.WARNING).setOnOkClickListener { confirmed = true }
        confirm.show()
        confirm.findViewById<View>(R.id.mibevel_dialog_ok)!!.performClick()
        assertTrue(confirmed)
        assertTrue("a listener decides whether the dialog closes", confirm.isShowing)
    }
}
