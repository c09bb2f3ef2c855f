/*
 * Gson fills the fields from the JSON keys named in @SerializedName, and Lombok's @Data generates
 * the accessors.
 */
package com.ralrarex.logisticsapi;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class SubmitDriverDataResult {
    
    @SerializedName("Result")
    private int result;
    
    @SerializedName("success")
    private boolean success;

    @SerializedName("errorMessage")
    private String error;

}
