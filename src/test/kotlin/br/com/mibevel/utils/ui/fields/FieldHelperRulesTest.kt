/*
 * Checks, through Robolectric, that FieldHelper.Utils.getInstance picks a country's helper from
 * the store or from a given locale. It also checks that each helper's document, phone and
 * postal-code fields format what is typed or set as rawValue, and that they put the first broken
 * rule's message on the EditText. Each test builds fresh EditTexts from one themed context, sets a
 * value with with() and reads the outcome with error(). The last test calls the validate extension
 * directly against a TextInputLayout.
 */
package br.com.mibevel.utils.ui.fields

import android.view.ContextThemeWrapper
import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.fields.argentina.FieldHelperUtilsArgentina
import br.com.mibevel.utils.ui.fields.brazil.FieldHelperUtilsBrazil
import br.com.mibevel.utils.ui.fields.chile.FieldHelperUtilsChile
import br.com.mibevel.utils.ui.helper.LocaleHelper
import br.com.mibevel.utils.ui.resetStore
import br.com.mibevel.utils.ui.useStore
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class FieldHelperRulesTest {

    /**
     * The last test builds its TextInputLayout from this context, and Material components need a
     * theme on the context that creates them.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    /**
     * Store masks for the Argentina test: "##.###.###" turns 12345678 into 12.345.678, "(##)
     * ####-####" gives (11) 4321-5678, and "####" makes a two-digit postal code fail. trimMargin
     * strips the indent and bar of the second line and leaves a line break there, which JSON reads
     * as whitespace.
     */
    private val masks = """{"document":"##.###.###","phoneNumber":"(##) ####-####","countryCallingCode":54,"birthDate":true,
        |"postalCode":"####","corporateDocument":"","stateRegistration":""}""".trimMargin()

    /**
     * Tests that call no useStore expect the Brazilian helper, so what an earlier test's useStore
     * chose must not carry into the next one.
     */
    @After
    fun reset() = resetStore()

    /**
     * Each helper gets a new EditText, so no field keeps the text or error of another.
     */
    private fun field() = EditText(context)

    /**
     * Setting rawValue also fills the EditText through the mask, so one chain can check both the
     * raw and the shown value.
     */
    private fun FieldHelper.with(raw: String) = apply { rawValue = raw }

    /**
     * The first broken rule's message, or null when the value passes.
     */
    private fun FieldHelper.error(): String? = if (isValid(true)) null.also { assertNull(editText.error) } else editText.error.toString()

    @Test
    fun brazilDocumentIsACpfTypedIntoItsMask() {
        val utils = FieldHelper.Utils.getInstance()
        assertTrue(utils is FieldHelperUtilsBrazil)
        val document = utils.forDocument(field()).apply { isRequired = true }
        "52998224725".forEach { document.editText.append(it.toString()) }

        assertEquals("529.982.247-25", document.editText.text.toString())
        assertEquals("52998224725", document.rawValue)
        // 52998224725 has correct CPF check digits, and changing the last digit to 4 breaks the
        // second check.
        assertNull(document.error())
        assertEquals("Documento inválido", document.with("52998224724").error())
        // Eleven equal digits are refused, even though their check digits add up.
        assertEquals("Documento inválido", document.with("11111111111").error())
        assertEquals("Documento inválido", document.with("5299822").error())
        // An empty required field gets the required message, not the invalid one.
        assertEquals("Informe o documento", document.with("").error())

        document.isRequired = false
        assertNull(document.error())
        // The Boolean passed to isValid is the validity so far: with false, the result stays false
        // even for a good CPF, which is why error() passes true.
        assertFalse("an earlier invalid field keeps the form invalid", document.with("52998224725").isValid(false))
    }

    @Test
    fun brazilPhoneAndPostalCodeMustFillTheirMasks() {
        val utils = FieldHelper.Utils.getInstance()
        val phone = utils.forPhone(field()).apply { isRequired = true }
        // Eleven digits fill the mask and pass, while the ten-digit number below is refused.
        assertNull(phone.with("11987654321").error())
        assertEquals("(11) 98765-4321", phone.editText.text.toString())
        assertEquals("Telefone inválido", phone.with("1133334444").error())

        val postalCode = utils.forPostalCode(field()).apply { isRequired = true }
        // Eight digits fill the CEP mask as 01310-100. Four digits are refused, and an empty value
        // hits the required rule.
        assertNull(postalCode.with("01310100").error())
        assertEquals("01310-100", postalCode.editText.text.toString())
        assertEquals("Digite um CEP válido", postalCode.with("0131").error())
        assertEquals("Informe o CEP", postalCode.with("").error())
    }

    @Test
    fun argentinaTakesTheStoreMasksAndSixCharacterDocuments() {
        useStore("ARG", masks)
        val utils = FieldHelper.Utils.getInstance()
        assertTrue(utils is FieldHelperUtilsArgentina)

        val document = utils.forDocument(field()).apply { isRequired = true }
        // Eight digits fit the store's "##.###.###" mask, and four do not.
        assertNull(document.with("12345678").error())
        assertEquals("12.345.678", document.editText.text.toString())
        assertEquals("Documento inválido", document.with("1234").error())

        // This phone field is not required, yet a full value still passes and is masked.
        assertNull(utils.forPhone(field()).with("1143215678").error())
        assertEquals("(11) 4321-5678", utils.forPhone(field()).with("1143215678").editText.text.toString())
        assertEquals("Digite um CEP válido", utils.forPostalCode(field()).apply { isRequired = true }.with("14").error())
    }

    @Test
    fun chileIsReachedThroughItsTwoLetterLocale() {
        // useStore("CHL") alone makes LocaleHelper report es-CL with CLP, and getInstance with no
        // locale then yields the Chilean helper.
        useStore("CHL")
        assertEquals(Locale("es", "CL"), LocaleHelper.get())
        assertEquals("CLP", LocaleHelper.getCurrencyByLocale())
        val utils = FieldHelper.Utils.getInstance()
        assertTrue(utils is FieldHelperUtilsChile)

        val document = utils.forDocument(field()).apply { isRequired = true }
        // The document is given with its dots and dash already in place, and it still passes.
        assertNull(document.with("12.345.678-5").error())
        assertEquals("Informe o documento", document.with("").error())

        val postalCode = utils.forPostalCode(field()).apply { isRequired = true }
        // Eight digits pass and seven are refused.
        assertNull(postalCode.with("83200000").error())
        assertEquals("Digite um CEP válido", postalCode.with("8320000").error())
    }

    @Test
    fun ecuadorFollowsTheStoreMasks() {
        useStore(masks = """{"document":"##########","phoneNumber":"##########","countryCallingCode":593,"birthDate":false,
            |"postalCode":"######","corporateDocument":"","stateRegistration":""}""".trimMargin())
        // Here the locale is passed in explicitly, while the masks still come from the store: a
        // ten-digit document and a six-digit postal code.
        val utils = FieldHelper.Utils.getInstance(Locale("es", "EC"))

        val document = utils.forDocument(field()).apply { isRequired = true }
        assertNull(document.with("1712345678").error())
        assertEquals("Documento inválido", document.with("17123").error())
        // This field is not required, and a full six-digit code passes.
        assertNull(utils.forPostalCode(field()).with("170150").error())
        assertEquals("Digite um CEP válido", utils.forPostalCode(field()).apply { isRequired = true }.with("1701").error())
    }

    @Test
    fun mexicoDocumentIsAnRfcAndItsPhoneAMexicanNumber() {
        val utils = FieldHelper.Utils.getInstance(Locale("es", "MX"))

        val document = utils.forDocument(field()).apply { isRequired = true }
        // This uses setText, not rawValue: the field upper-cases what is typed and drops the
        // space.
        document.editText.setText("gode 561231gr8")
        assertEquals("GODE561231GR8", document.editText.text.toString())
        assertNull(document.error())
        // Only the month in the date part changes, from 12 to 13, and that alone makes the
        // document invalid.
        assertEquals("Documento inválido", document.with("GODE561331GR8").error())

        val phone = utils.forPhone(field()).apply { isRequired = true }
        // Ten digits pass and five are refused.
        assertNull(phone.with("5512345678").error())
        assertEquals("Telefone inválido", phone.with("55123").error())
        assertEquals("Digite um CEP válido", utils.forPostalCode(field()).apply { isRequired = true }.with("0620").error())
    }

    @Test
    fun validatePutsTheFirstBrokenRulesMessageOnTheFieldsLayout() {
        val layout = TextInputLayout(context)
        val text = EditText(context)
        layout.addView(text)
        // Rules run in order, and the message at the same position reports the first rule that
        // fails.
        val rules = arrayOf<(CharSequence) -> Boolean>({ it.isNotEmpty() }, { it.length >= 3 })

        text.setText("ab")
        // "ab" passes the first rule and fails the second, so the second message shows on the
        // layout, not on the EditText.
        assertFalse(text.validate(rules, true, R.string.error_required_field, R.string.error_field_does_not_match))
        assertEquals("Formato inválido", layout.error)
        assertNull(text.error)

        text.setText("")
        // These are the same rules with the messages given as one array; empty text fails the
        // first rule.
        assertFalse(text.validate(rules, true, arrayOf(R.string.error_required_field, R.string.error_field_does_not_match)))
        assertEquals("Campo obrigatório", layout.error)

        text.setText("abc")
        assertTrue(text.validate(rules, true, R.string.error_required_field, R.string.error_field_does_not_match))
        // A passing value clears the error the layout had before.
        assertNull(layout.error)
        // With false carried in, validate returns false even though the text breaks no rule.
        assertFalse(text.validate({ it.isNotEmpty() }, false, R.string.error_required_field))
    }
}
