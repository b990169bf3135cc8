/*
 * Maps the numeric product type codes 1 to 8 to localized type names, and keeps a lazily created
 * shared instance that stores a display width. The names are read from string resources into
 * typeArray once, when the class is loaded, in code order, so a known code n maps to typeArray[n -
 * 1].
 */
package com.evvaria.home;

import com.evvaria.R;
import com.evvaria.utils.StringUtils;

public class ProductManager {

    public static final int PRODUCT_TYPE_OIL = 1;// 油画

    public static final int PRODUCT_TYPE_CHINESE = 2;// 水墨

    public static final int PRODUCT_TYPE_WRITE = 3;// 手写

    public static final int PRODUCT_TYPE_OTHER = 4;// 其他

    public static final int PRODUCT_TYPE_SKETCH = 5;// 素描

    public static final int PRODUCT_TYPE_MANGA = 6;// 漫画

    public static final int PRODUCT_TYPE_COLOURATION = 7;// 上色

    public static final int PRODUCT_TYPE_SPEED_PAINT = 8;// 速绘
    
    public static final int PAGE_COUNT = 10;

    private static ProductManager productManager;
    
    /**
     * Stays 0 until setDisplayWidth is called.
     */
    private int displayWidth = 0;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ProductManager getInstance() {
	if (productManager == null) {
	    productManager = new ProductManager();
	}
	return productManager;
    }

    /**
     * Order must match the type codes: the index is the code minus 1.
     */
    public static String[] typeArray = { StringUtils.getString(R.string.oil_paint), StringUtils.getString(R.string.chinese_paint),
	    StringUtils.getString(R.string.hand_write), StringUtils.getString(R.string.other), StringUtils.getString(R.string.sketch),
	    StringUtils.getString(R.string.manga), StringUtils.getString(R.string.colouration), StringUtils.getString(R.string.speed_paint)};

    /*
     * 获取展示区域宽度
     */
    public int getDisplayWidth()
    {
        return displayWidth;
    }

    public void setDisplayWidth(int displayWidth)
    {
        this.displayWidth = displayWidth;
    }
    
    /*
     * 根据类型代码获取类型名称
     */
    public static String getTypeName(int type) {
	String typeName = null;
	switch (type) {
	case PRODUCT_TYPE_OIL:
	    typeName = typeArray[0];
	    break;
	case PRODUCT_TYPE_CHINESE:
	    typeName = typeArray[1];
	    break;
	case PRODUCT_TYPE_WRITE:
	    typeName = typeArray[2];
	    break;
	case PRODUCT_TYPE_OTHER:
	    typeName = typeArray[3];
	    break;
	case PRODUCT_TYPE_SKETCH:
	    typeName = typeArray[4];
	    break;
	case PRODUCT_TYPE_MANGA:
	    typeName = typeArray[5];
	    break;
	case PRODUCT_TYPE_COLOURATION:
	    typeName = typeArray[6];
	    break;
	case PRODUCT_TYPE_SPEED_PAINT:
	    typeName = typeArray[7];
	    break;
	// Unknown codes, including 0 and negatives, fall back to the first entry; for example,
	// getTypeName(9) returns the same name as getTypeName(1).
	default:
	    typeName = typeArray[0];
	    break;
	}

	return typeName;
    }


}
