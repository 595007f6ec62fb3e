/*
 * Distinct integer tags 1 to 4, one per screen, for telling those screens apart.
 */
package com.ixnerio.contant;

public class ConstPageTag {
	public final static int PAGE_TAG_GROWTH_FRAGMENT = 1; //成长日志
	public final static int PAGE_TAG_GROWTH_SET_ACTIVITY = 2; //主题
	public final static int PAGE_TAG_THEME_DETAIL = 3; //主题详情
	public final static int  PAGE_TAG_PIC_DETAIL= 4; //图片详情
}
