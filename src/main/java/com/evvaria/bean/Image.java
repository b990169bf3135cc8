/*
 * Serializable record of one image path tied to product and shop IDs.
 */
package com.evvaria.bean;

import java.io.Serializable;

public class Image implements Serializable {
    public int id;
    public int productID;
    public int shopID;
    public String imgPath;
}
