/*
 * Serializable holder of an address record's public string fields, with no behaviour beyond
 * storage.
 */
package com.garlaren.pintuan.entity;

import java.io.Serializable;

public class AddressEntity implements Serializable {
    public String addressId;
    public String userId;
    public String address;
    public String area;
    public String name;
    public String mobile;
    public String status;

}
