/*
 * Builds a seller query from a search string, coordinates, or both. Coordinates left unset stay at
 * 0.0.
 */
package com.zh.sdx.net.bean.requst;

public class GetSellerRequest extends BaseRequest {

    public String search;

    public double longitude; // 经度
    public double latitude; // 纬度


    public GetSellerRequest() {
    }

    public GetSellerRequest(String search) {
        this.search = search;
    }


    public GetSellerRequest(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }


    /**
     * These float coordinates widen to double but keep only float precision, about seven
     * significant digits.
     */
    public GetSellerRequest(String search, float longitude, float latitude) {
        this.search = search;
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
