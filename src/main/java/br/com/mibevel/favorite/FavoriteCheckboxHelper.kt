/*
 * Keeps a favorite CheckBox in step with the favorites list. init reads the current membership
 * from FavoriteManager and passes it to set, which checks or unchecks the box, tints it and
 * installs a listener. Checking the box sends an add-to-list event and asks FavoriteManager to add
 * the product, while unchecking asks it to remove the product. If either request fails, set
 * restores the earlier state and a toast shows the error.
 */
package br.com.mibevel.favorite

import android.content.Context
import android.widget.CheckBox
import android.widget.Toast
import androidx.core.content.ContextCompat
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.service.singleton.Cache
import br.com.mibevel.service.singleton.StoreTheme
import kotlin.jvm.JvmStatic

object FavoriteCheckboxHelper {

    @JvmStatic
    fun init(context: Context, checkBox: CheckBox, product: Product?) {
        // A null product leaves the checkbox untouched, with no listener installed.
        product?:return
        this.set(context, checkBox, product, FavoriteManager.has(context, product))
    }

    /**
     * Tints the foreground with the store theme's favorite color when checked, and with the black
     * color otherwise.
     */
    private fun colorize(context: Context, checkBox: CheckBox, check: Boolean){
        // The drawable is fetched again and mutated on every call, so the tint always lands on
        // state of its own.
        checkBox.foreground = ContextCompat.getDrawable(context, R.drawable.favorite_selector_black)?.mutate()
        if(check)
            checkBox.foreground?.setTint(StoreTheme.getInstance().mibevelTheme.favoriteButtonColor.formattedColor)
        else
            checkBox.foreground?.setTint(ContextCompat.getColor(context, R.color.blackColor))
    }

    fun set(context: Context, checkBox: CheckBox, product: Product, check: Boolean){
        // The listener is detached before isChecked changes, so setting the state from code,
        // including the reverts below, does not fire another add or remove.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = check
        colorize(context, checkBox, check)

        checkBox.setOnCheckedChangeListener { _, check ->
            colorize(context, checkBox, check)
            if(check){
                // Origin screen reported with the add-to-list event
                val event = when (context.javaClass.simpleName){
                    "FavoriteActivity" -> "favorite"
                    "HomeActivity" -> "home"
                    "SearchResultActivity" -> "search_result"
                    "FavoriteAdapter" -> "favorite"
                    "Favorite" -> "favorite"
                    else -> "product_detail"
                }

                // The event is sent as soon as the box is checked, before the add request and
                // whatever its outcome.
                ExternalApis.sendAddProductToList(product, null, event)

                FavoriteManager.add(
                    context, product, object : FavoriteManager.Waiter {
                        override fun onFailure(error: MibevelError) {
                            // Reverts to unchecked through set, which re-binds the listener
                            // without triggering a remove.
                            this@FavoriteCheckboxHelper.set(context, checkBox, product, false)
                            if(error.message != null)
                                Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
                            else
                                Toast.makeText(context, context.resources.getString(R.string.label_add_favorite_error, product.name), Toast.LENGTH_LONG).show()
                        }
                        // Nothing to do on success: the box already shows the checked state.
                        override fun onSuccess(favorites: Cache.Favorites) {
                        }
                    }
                )
            } else {
                FavoriteManager.remove(
                    context, product,
                    object : FavoriteManager.Waiter {
                        override fun onSuccess(favorites: Cache.Favorites) {
                        }

                        override fun onFailure(error: MibevelError) {
                            // Same revert, back to checked, so a failed removal leaves the box
                            // showing the product as a favorite.
                            this@FavoriteCheckboxHelper.set(context, checkBox, product, true)
                            if(error.message != null)
                                Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
                            else
                                Toast.makeText(context, context.resources.getString(R.string.label_remove_favorite_error, product.name), Toast.LENGTH_LONG).show()
                        }
                    }
                )
            }
        }
    }
}
