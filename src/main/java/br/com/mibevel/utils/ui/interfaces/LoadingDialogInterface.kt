/*
 * Shows and dismisses a loading dialog; hideLoadingDialog is another name for dismiss.
 */
package br.com.mibevel.utils.ui.interfaces

interface LoadingDialogInterface {
    fun showLoadingDialog()
    fun dismissLoadingDialog()

    fun hideLoadingDialog() = dismissLoadingDialog()
}
