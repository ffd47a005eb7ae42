/*
 * Checks, through Robolectric, how the formatters and helpers turn prices, installments, dates,
 * date spans and freight into Portuguese display text and back, and how CPF check digits are
 * judged. With no useStore call the tests expect Brazilian reais, and reset runs after each test
 * so the next one starts there again. Expected strings use the non-breaking space that currency
 * formats put after the symbol.
 */
package br.com.mibevel.utils.ui.formatter

import br.com.mibevel.provider.model.DeliveryWindow
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.extensions.isValidCPF
import br.com.mibevel.utils.ui.extensions.toCents
import br.com.mibevel.utils.ui.extensions.toCurrencyFloat
import br.com.mibevel.utils.ui.extensions.toFloatCents
import br.com.mibevel.utils.ui.helper.DateFieldHelper
import br.com.mibevel.utils.ui.helper.InstallmentHelper
import br.com.mibevel.utils.ui.resetStore
import br.com.mibevel.utils.ui.useStore
import com.google.gson.Gson
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class FormattersTest {

    private val context = RuntimeEnvironment.getApplication()

    /** The space the currency formats put after the symbol. */
    private val nbsp = '\u00A0'

    @After
    fun reset() = resetStore()

    @Test
    fun pricesFollowTheStoreCurrency() {
        // Brazilian grouping and decimal separators are used, with the minus sign before the
        // symbol; passing false drops the symbol.
        assertEquals("R$${nbsp}1.234,50", PriceFormatter.format(1234.5f))
        assertEquals("-R$${nbsp}10,00", PriceFormatter.format(-10f))
        assertEquals("1.234,50", PriceFormatter.format(1234.5f, false))
        assertEquals("Grátis", PriceFormatter.formatWithFree(context, 0f))
        // removeFormatterMoney keeps only the digits, so the cents are not separated: "R$
        // 1.234,56" gives "123456".
        assertEquals("123456", PriceFormatter.removeFormatterMoney("R$ 1.234,56"))
        // A range splits into its two values without the symbol, and the second keeps its leading
        // space.
        assertEquals(listOf("10,00", " 20,00"), PriceFormatter.format("R$ 10,00 a R$ 20,00"))

        // The comma is read as the decimal point, and toCents and toFloatCents convert 12.34 to
        // 1234 and back.
        assertEquals(12.34f, "R$ 12,34".toCurrencyFloat())
        assertEquals(1234, 12.34f.toCents())
        assertEquals(12.34f, 1234.toFloatCents())

        useStore("ARG")
        assertEquals("$${nbsp}1.234,50", PriceFormatter.format(1234.5f))
        // A currency locale given with the store decides the symbol over the store's country: ARG
        // with pt_BR formats in reais.
        useStore("ARG", currencyLocale = "pt_BR")
        assertEquals("R$${nbsp}1.234,50", PriceFormatter.format(1234.5f))
    }

    @Test
    fun installmentTextAddsTheMonthlyInterest() {
        val installment = Installment().apply { count = 3; value = 33.33f }
        // With no rate set, no interest text is added.
        assertEquals("3x de R$${nbsp}33,33", InstallmentHelper.getFormattedInstallment(context, installment))

        installment.rate = 2f
        // The rate is written as a plain number, 2 rather than 2.0, and 1.5 with a dot rather than
        // a comma.
        assertEquals("3x de R$${nbsp}33,33 com juros de 2% a.m.", InstallmentHelper.getFormattedInstallment(context, installment))
        installment.rate = 1.5f
        assertEquals("à vista com juros de 1.5% a.m.", InstallmentHelper.putInstallmentInterestText(context, installment, "à vista"))
        // A null installment leaves the text as it was.
        assertEquals("à vista", InstallmentHelper.putInstallmentInterestText(context, null, "à vista"))
    }

    @Test
    fun datesAreReadAndWrittenInTheStoreLocale() {
        val date = DateFormatter.parse("2024-03-05T10:15:00")!!
        assertEquals("05/03/2024", DateFormatter.format(context, date, DateFormatter.Type.DATE_ONLY))
        assertEquals("05/03/2024 às 10:15", DateFormatter.format(context, date, DateFormatter.Type.DATE_at_TIME))
        // ISO8601 output parses back to the same instant.
        assertEquals(date, DateFormatter.parse(DateFormatter.format(context, date, DateFormatter.Type.ISO8601)))
        assertEquals("", DateFormatter.format(context, "não é data"))
        // Parsing is strict: 31 February gives null instead of rolling over into March.
        assertNull(DateFormatter.parse("31/02/2024", DateFormatter.InputFormat.DATE_ONLY))

        // Noon keeps today and the dates a few days off on their own calendar days, clear of
        // midnight.
        val today = DateTime.now().withHourOfDay(12)
        assertEquals("Hoje", DateFormatter.format(context, today.toDate(), DateFormatter.Type.DATE_TEXT))
        assertEquals("Amanhã", DateFormatter.format(context, today.plusDays(1).toDate(), DateFormatter.Type.DATE_TEXT))
        assertEquals("Ontem", DateFormatter.format(context, today.minusDays(1).toDate(), DateFormatter.Type.DATE_TEXT))
        assertEquals("em 3 dias", DateFormatter.format(context, today.plusDays(3).toDate(), DateFormatter.Type.DATE_TEXT))
        assertEquals("há 3 dias", DateFormatter.format(context, today.minusDays(3).toDate(), DateFormatter.Type.DATE_TEXT))

        val start = Date(0)
        // Diff takes the later date first; for 90 minutes, HOURS is the largest unit.
        val ninetyMinutes = DateFormatter.Diff(Date(90 * 60_000L), start)
        assertEquals(DateFormatter.TimeUnit.HOURS, ninetyMinutes.maximumTimeUnit)
        assertEquals("1 hora", ninetyMinutes.format(context, DateFormatter.TimeUnit.HOURS))
        // MINUTES gives what is left after the whole hours, 30, not all 90.
        assertEquals("30 minutos", ninetyMinutes.format(context, DateFormatter.TimeUnit.MINUTES))
        // Here the earlier date comes first, and 90 minutes come out as 1 hora, not 2.
        assertEquals("1 hora", DateFormatter.formatToRoundTime(start, Date(90 * 60_000L)))

        // 2024 is a leap year, so 29 February is valid.
        assertTrue(DateFieldHelper.isValidDate("29/02/2024"))
        assertFalse(DateFieldHelper.isValidBirthDate(DateFormatter.format(context, today.plusDays(1).toDate(), DateFormatter.Type.DATE_ONLY)))
        // A card is valid through its expiry month, and not after it.
        assertTrue(DateFieldHelper.isValidCardValidate(today.toString("MM/yy")))
        assertFalse(DateFieldHelper.isValidCardValidate(today.minusMonths(1).toString("MM/yy")))
    }

    @Test
    fun freightShowsItsPriceRangeAndDeliveryTime() {
        val freight = Gson().fromJson(
            """{"Price":10,"ShippingEstimate":"5bd","AvailableDeliveryWindows":[
                |{"StartDateUtc":"2024-03-05T08:00:00","EndDateUtc":"2024-03-05T12:00:00","Price":0},
                |{"StartDateUtc":"2024-03-05T14:00:00","EndDateUtc":"2024-03-05T18:00:00","Price":5}]}""".trimMargin(),
            Freight::class.java
        )
        // The range adds the window prices to the base price: 10 + 0 = 10 and 10 + 5 = 15.
        assertEquals(Pair(10f, 15f), FreightFormatter.getFreightPriceRange(freight, null))
        assertEquals("R$${nbsp}10,00 a R$${nbsp}15,00", FreightFormatter.formatFreightPriceForList(context, freight, null))
        // "5bd" reads as five business days.
        assertEquals("em até 5 dias úteis", FreightFormatter.formatFreightDelivery(context, freight))

        val window: DeliveryWindow = freight.availableDeliveryWindows!![1]
        // With a window chosen, only its total shows: 10 + 5 = 15.
        assertEquals("R$${nbsp}15,00", FreightFormatter.formatFreightPriceForList(context, freight, window))
        assertEquals("05/03/2024, das 14:00 às 18:00", FreightFormatter.formatFreightDelivery(context, freight, window))

        val pickup = Gson().fromJson("""{"Price":0,"ShippingEstimate":"0d"}""", Freight::class.java)
        assertEquals("Grátis", FreightFormatter.formatFreightPriceForList(context, pickup, null))
        // A zero-day estimate gives no delivery text at all, while "1d" gives the singular "dia"
        // with no "úteis".
        assertEquals("", FreightFormatter.formatFreightDelivery(context, pickup))
        pickup.shippingEstimate = "1d"
        assertEquals("em até 1 dia", FreightFormatter.formatFreightDelivery(context, pickup))
    }

    @Test
    fun cpfCheckDigits() {
        assertTrue("529.982.247-25".isValidCPF())
        // Swapping the two check digits fails, and all zeros or only ten digits are refused too.
        assertFalse("529.982.247-52".isValidCPF())
        assertFalse("000.000.000-00".isValidCPF())
        assertFalse("5299822472".isValidCPF())
    }
}
