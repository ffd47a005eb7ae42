package br.com.mibevel.provider.model;

/**
 * A product of an order, as listed in the order (it may carry an extended warranty).
 */
public class ProductWithExtendedWarranty extends Product {
}
