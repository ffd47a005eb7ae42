/*
 * Pairs a required flag with a default gender given as an Int.
 */
package br.com.mibevel.provider.enumeration

data class GenderOptions(val required: Boolean, val defaultGender: Int)
