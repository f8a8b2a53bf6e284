package com.dormefen.sdk.abroadlib.login;

/**
 * Account data handed from a Google or Facebook sign-in to the presenters.
 */
public class SignInResult {

    private String id;
    private String email;
    private String idToken;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }
}
