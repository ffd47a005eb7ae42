package br.com.mibevel.base.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import br.com.mibevel.base.R
import br.com.mibevel.utils.ui.MibevelBaseActivity

/**
 * The bar code reader. Reading the camera needs a device, which is not had here: this stand-in
 * takes the code as typed and hands it back to the screen (extra "ean"), as a reading would.
 */
class MibevelBarCodeScanner : MibevelBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bar_code_scanner)
        setDisplayHomeAsUpEnabled(true)
        val code = findViewById<EditText>(R.id.bar_code_value)
        findViewById<android.view.View>(R.id.bar_code_read).setOnClickListener {
            val ean = code.text.toString().filter { it.isDigit() }
            if (ean.isEmpty()) {
                code.error = getString(R.string.status_please_inform_code)
            } else {
                setResult(Activity.RESULT_OK, Intent().putExtra("ean", ean))
                finish()
            }
        }
    }
}
