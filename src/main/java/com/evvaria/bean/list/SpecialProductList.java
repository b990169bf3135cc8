/*
 * Wrapper holding a list of SpecialProduct beans, with no retcode field.
 */
package com.evvaria.bean.list;

import com.evvaria.bean.SpecialProduct;

import java.util.ArrayList;

public class SpecialProductList {
    public ArrayList<SpecialProduct> specialProductList;
}
