/*
 * Pairs a title with a list of Entity items, each holding an image and a name.
 */
package com.garlaren.pintuan.entity;

import java.util.List;

public class SortEntity {
    public String title;
    public List<Entity> datass;
}
