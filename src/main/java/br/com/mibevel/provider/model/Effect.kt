package br.com.mibevel.provider.model

/**
 * The effect of a promotion teaser, described by its parameters.
 */
data class Effect(
    val Parameters: List<Parameter>
)
