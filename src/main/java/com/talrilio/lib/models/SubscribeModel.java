/*
 * Holds the three values of a mailing-list sign-up as plain mutable fields; each stays null until
 * its setter runs, and no setter checks or trims what it is given.
 */
package com.talrilio.lib.models;

/**
 * The details a user gives to subscribe to the mailing list.
 */
public class SubscribeModel {

    private String firstName;
    private String lastName;
    private String email;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
