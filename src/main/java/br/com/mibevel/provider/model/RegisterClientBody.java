package br.com.mibevel.provider.model;

/**
 * The client data sent to register or update a client; it carries the same fields as ClientData.
 */
public class RegisterClientBody extends ClientData {

    public boolean getCorporate() {
        return isCorporate();
    }
}
