package com.lorvara.core;

/**
 * 页面自己处理返回键时实现，返回 true 表示已处理
 */
public interface IComponent {

    boolean onKeyDown();
}
