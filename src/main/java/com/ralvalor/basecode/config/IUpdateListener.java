package com.ralvalor.basecode.config;

/**
 * 系统配置文件变动后的更新通知接口，通过 SysConfigInfo.registry() 注册
 *
 */
public interface IUpdateListener {
	/**
	 * 系统配置重新加载后被调用
	 */
	void requestUpdate();
}
