/*
 * Response bean pairing BaseBean's retcode with a list of Image records.
 */
package com.evvaria.bean.list;

import com.evvaria.bean.BaseBean;
import com.evvaria.bean.Image;

import java.util.ArrayList;

public class ImageList extends BaseBean {
    public ArrayList<Image> imageList;
}
