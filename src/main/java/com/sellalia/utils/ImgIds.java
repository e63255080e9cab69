package com.sellalia.utils;

import com.sellalia.R;

/**
 * 内置图片
 */
public class ImgIds {
    /** 首页介绍图, in the order of [opt_首页图片] c1..cN. */
    public static final int[] OP_INTRO = {R.drawable.op_intro_1, R.drawable.op_intro_2};
}
