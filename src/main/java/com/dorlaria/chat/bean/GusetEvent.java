package com.dorlaria.chat.bean;

/**
 * 游客权限不足、需要注册时发出的事件（EventBus）。
 */
public class GusetEvent {
}
