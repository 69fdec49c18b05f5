package com.dorlaria.chat.bean;

/**
 * 退出登录事件（EventBus），收到的界面自行关闭。
 */
public class LogoutEvent {
}
