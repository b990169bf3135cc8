/*
 * Wrapper holding a list of Address beans, with no retcode field.
 */
package com.evvaria.bean.list;

import com.evvaria.bean.Address;

import java.util.ArrayList;

public class AddressList {
    public ArrayList<Address> addressList;
}
