/*
 * Holds an AddressBook together with a text naming the recipient type that caused an error; both
 * come from the two-argument constructor or the setters and may stay null.
 */
package com.draradex.noms.app.helpers;

import models.AddressBook;

public class AddressBookError {

    /**
     * Two tag values; the setter accepts any String, so nothing here ties recipientTypeError to
     * them.
     */
    public static final String Email = "email";
    public static final String Fax = "fax";

    private AddressBook addressBook;
    private String recipientTypeError;

    public AddressBookError() {
    }

    public AddressBookError(AddressBook ab, String recipErr) {
        this.setAddressBook(ab);
        this.setRecipientTypeError(recipErr);
    }

    public AddressBook getAddressBook() {
        return addressBook;
    }

    public void setAddressBook(AddressBook addressBook) {
        this.addressBook = addressBook;
    }

    public String getRecipientTypeError() {
        return recipientTypeError;
    }

    public void setRecipientTypeError(String recipientTypeError) {
        this.recipientTypeError = recipientTypeError;
    }
}
