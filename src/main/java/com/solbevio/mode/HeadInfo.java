/*
 * Holds a token and its expiry time, both as strings; nothing here parses or checks the expiry, so
 * any expiry test is left to the caller.
 */
package com.solbevio.mode;

public class HeadInfo {
    private String token;
    private String token_expirytime;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken_expirytime() {
        return token_expirytime;
    }

    public void setToken_expirytime(String token_expirytime) {
        this.token_expirytime = token_expirytime;
    }
}
