package com.dorlaria.chat.interfaces;

/**
 * 录音监听，由 MediaUtil 交给录音器注册和注销
 */
public interface IRecordListener {
}
