/*
 * Holds three app-wide PublishSubject event channels. Each is created on first access, and a
 * subscriber gets only the events emitted after it subscribes.
 */
package br.com.mibevel.store.lojaspompeia.card.manager

import io.reactivex.subjects.PublishSubject

object PompeiaCardViewNotifier {
    val update : PublishSubject<Boolean> by lazy { PublishSubject.create<Boolean>() }
    val changeToExtractList : PublishSubject<Boolean> by lazy { PublishSubject.create<Boolean>() }
    val changeToPaymentList : PublishSubject<Boolean> by lazy { PublishSubject.create<Boolean>() }
}
