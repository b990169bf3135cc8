package com.evvaria;

import android.app.Activity;

/**
 * 所有界面的基类
 */
public class StatActivity extends Activity {
}
