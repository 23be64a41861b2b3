/*
 * Holds the stored driver's name, email, password and photo URL, unchanged after construction; the
 * server id isn't here, since SQLiteHandler.getUserID reads it separately.
 */
package com.obsator.taxi.driver.obj;

/** The logged-in driver, as SQLiteHandler stores it. */
public class Driver {
    private String fullName, email, password, photo;

    public Driver(String fullName, String email, String password, String photo) {
        this.fullName = fullName;
        this.email = email;
        this.password = password;
        this.photo = photo;
    }

    public String getFullName() { return fullName; }
    public String getEmail() { return email; }
    public String getPassword() { return password; }
    public String getPhoto() { return photo; }
}
