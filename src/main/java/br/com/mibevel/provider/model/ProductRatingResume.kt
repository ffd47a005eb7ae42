/*
 * An empty type, with no properties, parameters or functions of its own.
 */
package br.com.mibevel.provider.model

class ProductRatingResume
