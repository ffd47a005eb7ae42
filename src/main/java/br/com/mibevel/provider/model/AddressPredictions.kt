/*
 * Wraps a list of PredictionItem entries in one holder whose list is reassignable.
 */
package br.com.mibevel.provider.model

data class AddressPredictions(
    var predictions: List<PredictionItem>
)
