/*
 * Holds five mutable Double sizes; data class equality compares all five.
 */
package br.com.mibevel.base.product

data class SizeImage(
        var InfoHeight: Double,
        var InfoWidth: Double,
        var ConfigureImagePage: Double,
        var ImageHeight: Double,
        var ImageWidth: Double
)
