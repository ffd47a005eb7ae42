/*
 * Dependent record that passes its client id, dependent id and name unchanged to the person base.
 */
package br.com.mibevel.store.lojaspompeia.card.model.dto

class DTODependent(
        clientId: String?,
        dependentId: String?,
        name: String?
) : DTOCardPerson(clientId, dependentId, name)
