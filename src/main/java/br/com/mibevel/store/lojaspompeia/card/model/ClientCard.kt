/*
 * As a data class, two cards are equal when name, number and document all match.
 */
package br.com.mibevel.store.lojaspompeia.card.model

data class ClientCard(val name: String?, val number: String?, val document: String?)
