package br.com.mibevel.checkout.model;

import br.com.mibevel.provider.model.CreditCard;

/**
 * A card the client can pay with: the card, the mask its number is shown with, and the payment
 * method of its brand. Java, as its callers read it both as getCard() and as card.
 */
public class PaymentCardOptionViewModel {
    private final CreditCard card;
    private final String mask;
    private final PaymentMethodViewModel method;

    public PaymentCardOptionViewModel(CreditCard card, String mask, PaymentMethodViewModel method) {
        this.card = card;
        this.mask = mask;
        this.method = method;
    }

    public CreditCard getCard() {
        return card;
    }

    public String getMask() {
        return mask;
    }

    public PaymentMethodViewModel getMethod() {
        return method;
    }
}
