/*
 * Robolectric tests cover the brand list and a brand's page, both reached from the home menu with
 * a fake backend started before each test. The list groups brands alphabetically under letter
 * headers and filters as text is typed. A tapped brand is handed to the search-result redirect.
 * withSearchResult swaps that redirect's registered controller for a recording one while a block
 * runs, then puts the old one back. The page test waits for the product carousel's adapter before
 * checking its contents.
 */
package br.com.mibevel.brandspage

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.album.openFromHome
import br.com.mibevel.awaitMain
import br.com.mibevel.brandspage.presentation.brandlist.BrandListActivity
import br.com.mibevel.brandspage.presentation.brandpage.BrandPageActivity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.launch
import br.com.mibevel.provider.model.RedirectWithBrandId
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.interfaces.RedirectInterface
import br.com.mibevel.rows
import br.com.mibevel.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrandsTest {

    @Before
    fun startBackend() {
        Backend.start()
    }

    @After
    fun stopBackend() = Backend.stop()

    /**
     * Texts of every row in display order, header letters included.
     */
    private fun BrandListActivity.brands(): List<String> = texts(findViewById<RecyclerView>(R.id.rv_brand_list))

    @Test
    fun theListGoesFromAToZUnderLetterHeadersAndATapOpensTheBrandsSearch() {
        val list = launch<BrandListActivity>(openFromHome("Marcas"))
        assertEquals(
            listOf("A", "Água Viva", "C", "Cacau Bom", "E", "Éden Orgânicos", "P", "Passo", "S", "Serra Azul", "Sítio Verde", "T", "Trama"),
            awaitMain { list.brands().takeIf { it.isNotEmpty() } })

        // The results screen is the search's: a stand-in takes the SEARCH_RESULT redirect here.
        val searches = mutableListOf<Any?>()
        withSearchResult(object : RedirectInterface {
            override fun isEnabled() = true
            override fun redirect(context: Context, param: Any?) { searches += param }
            override fun redirect(activity: Activity, code: Int, param: Any?) = Unit
        }) { rows(list.findViewById(R.id.rv_brand_list))[9].performClick() }
        // The brand is passed with its name, id 1 and the results screen's title.
        assertEquals(listOf(RedirectWithBrandId("Serra Azul", "1", "Resultado da busca")), searches)
    }

    @Test
    fun theFilterIgnoresCaseAndAccentsAndTheClearButtonBringsAllBack() {
        val list = launch<BrandListActivity>(openFromHome("Marcas"))
        awaitMain { list.brands().takeIf { it.isNotEmpty() } }
        val search = list.findViewById<EditText>(R.id.edt_search)
        val clear = list.findViewById<View>(R.id.iv_exit)

        // Upper-case AGUA matches Água Viva, so case and accents are ignored, and the matching
        // brand keeps its letter header.
        search.setText("AGUA")
        assertEquals(listOf("A", "Água Viva"), list.brands())
        assertEquals(View.VISIBLE, clear.visibility)
        search.setText("eden org")
        assertEquals(listOf("E", "Éden Orgânicos"), list.brands())
        search.setText("SITIO")
        assertEquals(listOf("S", "Sítio Verde"), list.brands())
        // A text with no match leaves the list empty, headers included.
        search.setText("mercearia")
        assertEquals(emptyList<String>(), list.brands())

        clear.performClick()
        // Clearing brings back all 13 rows, 8 brands and 5 headers, and hides the clear button.
        assertEquals(13, list.brands().size)
        assertEquals(View.INVISIBLE, clear.visibility)
    }

    @Test
    fun theBrandsPageShowsItsBannerDescriptionAndProducts() {
        val page = launch<BrandPageActivity>(openFromHome("Serra Azul"))
        val carousel = page.findViewById<RecyclerView>(R.id.rv_carousel)
        awaitMain { carousel.adapter }
        assertEquals("Serra Azul", page.title)
        assertEquals(3, carousel.adapter!!.itemCount)
        // The loading spinner is gone once the carousel has its adapter.
        assertEquals(View.GONE, page.findViewById<View>(R.id.pg_loading).visibility)
        assertTrue(page.findViewById<TextView>(R.id.tv_description).text.startsWith("Cafés especiais"))
    }

    /**
     * Replaces the SEARCH_RESULT entry in RedirectController's lazily built modules map while
     * block runs. It then restores the previous controller, or removes the entry if there was
     * none, even when block throws.
     */
    private fun withSearchResult(controller: RedirectInterface, block: () -> Unit) {
        // Reads the Lazy behind the modules property through its modules$delegate field and forces
        // it; put below throws if the map built there is not mutable.
        @Suppress("UNCHECKED_CAST")
        val modules = (RedirectController::class.java.getDeclaredField("modules\$delegate")
            .apply { isAccessible = true }.get(RedirectController) as Lazy<Map<ModuleName, Any>>).value as MutableMap<ModuleName, Any>
        // put returns the controller registered before, or null, which the finally block uses to
        // restore the map.
        val registered = modules.put(ModuleName.SEARCH_RESULT, controller)
        try {
            block()
        } finally {
            if (registered == null) modules.remove(ModuleName.SEARCH_RESULT) else modules[ModuleName.SEARCH_RESULT] = registered
        }
    }
}
