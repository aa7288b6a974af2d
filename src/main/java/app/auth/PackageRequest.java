/*
 * Gson request body with a single "packageName" field, set through its setter.
 */
package app.auth;

import com.google.gson.annotations.SerializedName;

public class PackageRequest {

    @SerializedName("packageName")
    private String packageName;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
