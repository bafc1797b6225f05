/*
 * Request body for a password change.
 */
package com.dorranix.gfree.models;

public class PasswordUpdate {

    private Pass[] pass;

    public PasswordUpdate(String current, String password) {
        // The pass field is an array holding one Pass with the current and new passwords.
        this.pass = new Pass[]{new Pass(current, password)};
    }

    public static class Pass {
        private String existing;
        private String value;

        public Pass(String existing, String value) {
            this.existing = existing;
            this.value = value;
        }
    }
}
