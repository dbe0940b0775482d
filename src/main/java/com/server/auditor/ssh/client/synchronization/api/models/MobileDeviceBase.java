/*
 * Plain Gson-mapped record of a mobile device: id, active flag, mobile type, OS version, resource
 * URI and token, each with a getter and a setter and no other logic.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import com.google.gson.annotations.SerializedName;

public class MobileDeviceBase {
    /**
     * The id and active flag are boxed, so a field absent from the JSON stays null rather than
     * becoming 0 or false. Callers that unbox them must check for null.
     */
    @SerializedName("id")
    private Integer mId;
    @SerializedName("is_active")
    private Boolean mIsActive;
    @SerializedName("mobile_type")
    private String mMobileType;
    @SerializedName("os_version")
    private String mOsVersion;
    @SerializedName("resource_uri")
    private String mResourceUri;
    @SerializedName("token")
    private String mToken;

    public Boolean getActive() {
        return mIsActive;
    }

    public Integer getId() {
        return mId;
    }

    public String getMobileType() {
        return mMobileType;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public String getResourceUri() {
        return mResourceUri;
    }

    public String getToken() {
        return mToken;
    }

    public void setActive(Boolean active) {
        mIsActive = active;
    }

    public void setId(Integer id) {
        mId = id;
    }

    public void setMobileType(String mobileType) {
        mMobileType = mobileType;
    }

    public void setOsVersion(String osVersion) {
        mOsVersion = osVersion;
    }

    public void setResourceUri(String resourceUri) {
        mResourceUri = resourceUri;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
