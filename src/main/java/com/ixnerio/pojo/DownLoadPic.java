package com.ixnerio.pojo;

/**
 * 只作为未使用的列表元素类型出现（TotalTemplateFragment、TotalTemplateAdapter）
 */
public class DownLoadPic
{
}
