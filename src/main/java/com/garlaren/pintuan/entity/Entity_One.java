/*
 * Serializable holder of five public string fields, read and written directly without accessors.
 */
package com.garlaren.pintuan.entity;

import java.io.Serializable;

public class Entity_One implements Serializable {
    public String dkje ;
    public String dklp ;
    public String returnfood ;
    public String exchangeRate ;
    public String pay_type ;
}
