/*
 * Shows an information dialog saying a product is sold only in retail stores. It uses the title
 * and description from StoreConfig when present and falls back to string resources otherwise.
 */
package br.com.mibevel.base.dialog

import android.content.Context
import br.com.mibevel.base.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.dialog.MibevelDialog

class ProductRetailStoreOnlyDialog {

    companion object {
        fun showRetailStoreOnlyAlert(context: Context) {
            val dialog = MibevelDialog(context, MibevelDialog.Type.INFORMATION)
            val configTitle = StoreConfig.getString(ConfigurationEnum.changeRetailStoreOnlyDialogTitle)
            val configDesc = StoreConfig.getString(ConfigurationEnum.changeRetailStoreOnlyDialogDescription)

            // Each text falls back on its own: a configured title with no configured description
            // shows that title with the default description.
            val mTitle = if (configTitle == null) context.getString(R.string.dialog_restricted_sell_title) else configTitle
            val mDescription = if (configDesc == null) context.getString(R.string.dialog_restricted_sell_description) else configDesc

            dialog.setTitle(mTitle)
            dialog.setDescription(mDescription)
            // Only the OK label is set; no click listener is attached here.
            dialog.setOkText(android.R.string.ok)
            dialog.show()
        }

    }

}
