/*
 * Callback a list screen implements so it can be told to refresh its items.
 */
package com.cn.ralteza.core;

/**
 * 列表刷新通知接口
 */
public interface DiscoverInterface 
{
	void listviewnotify();
}
