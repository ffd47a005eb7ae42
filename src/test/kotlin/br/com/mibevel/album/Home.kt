package br.com.mibevel.album

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.R
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.openHome
import br.com.mibevel.rows
import br.com.mibevel.texts

/** Taps the home menu's item with this title; gives the Intent its redirect starts. */
fun HomeActivity.tap(title: String): Intent {
    awaitMain { rows(findViewById<RecyclerView>(R.id.home_list)).firstOrNull { texts(it) == listOf(title) } }.performClick()
    return awaitStarted()
}

fun openFromHome(title: String): Intent = openHome().tap(title)
