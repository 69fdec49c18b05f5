package com.dorlaria.msg;

/**
 * 推送消息的内容；PushMessageDispatcher.onReceiveMessage 只以它为触发，不读取其中的值
 */
public class MessagePlayload {
}
