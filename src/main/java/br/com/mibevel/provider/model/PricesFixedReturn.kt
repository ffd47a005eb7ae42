package br.com.mibevel.provider.model

/**
 * The fixed-price tiers of a sku ("take more, pay less").
 */
class PricesFixedReturn : ArrayList<PricesFixedReturnItem>()
