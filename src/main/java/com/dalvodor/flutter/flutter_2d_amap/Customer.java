/*
 * Holds one customer's name, phone, street address and map position, built either from separate
 * values or from a map with fixed keys, read through getters and printable through toString.
 */
package com.dalvodor.flutter.flutter_2d_amap;

import com.amap.api.maps.model.LatLng;

import java.util.HashMap;

public class Customer {
    private  LatLng latLng;
    private  String customerName;
    private  String detailAddress;
    private String customerPhone;

    /**
     * Leaves every field null, so each getter returns null.
     */
    public Customer() {
    }

    public Customer(String customerName, String customerPhone,double lat, double lon, String detailAddress) {
        this.customerName = customerName;
        this.customerPhone = customerPhone;
        // Example: lat 39.9 and lon 116.4 become a LatLng holding those coordinates.
        this.latLng = new LatLng(lat,lon);
        this.detailAddress = detailAddress;
    }

    /**
     * Reads the keys customerName, customerPhone, lat, lon and detailAddress; an absent name,
     * phone or address becomes null.
     */
    public Customer(HashMap<String, Object> detail) {
        this.customerName =  (String) detail.get("customerName");
         this.customerPhone =  (String) detail.get("customerPhone");

        // lat and lon must be Double values: a missing one throws NullPointerException on
        // unboxing, and an Integer throws ClassCastException.
        this.latLng =  new LatLng( (Double) detail.get("lat"),  (Double) detail.get("lon"));
        this.detailAddress = (String) detail.get("detailAddress");
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getDetailAddress() {
        return detailAddress;
    }


    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public String toString() {
        return "Customer: { customerName: " + customerName+", customerPhone: " + customerPhone+", latlon: " + latLng + ", detailAddress: " + detailAddress + " }";
    }
}
