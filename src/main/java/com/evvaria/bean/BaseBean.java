/*
 * Base for response beans, carrying only the integer retcode field.
 */
package com.evvaria.bean;

public class BaseBean {
    public int retcode;
}
