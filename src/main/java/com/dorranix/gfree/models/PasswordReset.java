/*
 * Request body carrying the mail address for a password reset.
 */
package com.dorranix.gfree.models;

public class PasswordReset {

    private String mail;

    public PasswordReset(String mail) {
        this.mail = mail;
    }
}
