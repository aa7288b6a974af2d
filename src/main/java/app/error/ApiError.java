/*
 * Serializable error pair mapped by Gson from the "Code" and "Description" keys, and also built
 * directly by Authenticator for local failures such as 4001 or 4004.
 */
package app.error;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiError implements Serializable {

    @SerializedName("Code")
    private int code;

    @SerializedName("Description")
    private String description;

    public ApiError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
