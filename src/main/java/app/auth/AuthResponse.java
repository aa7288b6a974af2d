/*
 * Gson-mapped authentication reply where the "Token" and "Error" JSON keys fill the two fields;
 * either may be null.
 */
package app.auth;

import app.error.ApiError;

import com.google.gson.annotations.SerializedName;

public class AuthResponse {

    @SerializedName("Token")
    private String token;

    @SerializedName("Error")
    private ApiError error;

    public String getToken() {
        return token;
    }

    public ApiError getError() {
        return error;
    }
}
