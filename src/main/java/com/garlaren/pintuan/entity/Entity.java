/*
 * Pairs an int image value with a name; SortEntity holds lists of these.
 */
package com.garlaren.pintuan.entity;

public  class Entity {
    public int image;
    public String name;
}
