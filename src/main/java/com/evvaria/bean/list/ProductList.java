/*
 * Response bean pairing BaseBean's retcode with a list of Product entries.
 */
package com.evvaria.bean.list;

import com.evvaria.bean.BaseBean;
import com.evvaria.bean.Product;

import java.util.ArrayList;

public class ProductList extends BaseBean {
    public ArrayList<Product> productList;
}
