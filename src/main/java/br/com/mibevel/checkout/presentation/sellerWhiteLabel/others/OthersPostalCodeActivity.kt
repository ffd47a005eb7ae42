package br.com.mibevel.checkout.presentation.sellerWhiteLabel.others

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.SellerWhiteLabelActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.MibevelBaseActivity
import com.google.gson.Gson

/**
 * Several stores deliver to the postal code: the client picks one, whose sales channel then serves
 * the app, and the home opens.
 */
class OthersPostalCodeActivity : MibevelBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val range = Gson().fromJson(intent.getStringExtra(SellerWhiteLabelActivity.RANGE_POSTAL_CODE) ?: "", RangePostalCodeSwlModel::class.java)
        val stores = range?.storeList.orEmpty()
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, stores.map { it.nameStore })
            setOnItemClickListener { _, _, position, _ ->
                showLoadingDialog()
                SellerWhiteLabelManager.getInstance().setHeaderSalesChannel(range?.postalCode.orEmpty(), stores[position],
                    ServiceObserver.create<ResponseMessageSwlModel>({
                        dismissLoadingDialog()
                        RedirectController.redirect(this@OthersPostalCodeActivity, ModuleName.HOME)
                        finish()
                    }, {
                        dismissLoadingDialog()
                        showError(it)
                    }))
            }
        })
    }
}
