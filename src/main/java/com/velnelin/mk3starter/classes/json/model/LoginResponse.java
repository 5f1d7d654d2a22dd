package com.velnelin.mk3starter.classes.json.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the login reply: the user's ID and description. The credentials are kept locally.
 */
public class LoginResponse {

    @SerializedName("ID")
    private int id = 0;

    @SerializedName("Description")
    private String description = "";

    private String userName = "";

    private String password = "";

    public LoginResponse() {
    }

    public int getID() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Clears the user on logout.
     */
    public void reset() {
        id = 0;
        description = "";
        userName = "";
        password = "";
    }
}
