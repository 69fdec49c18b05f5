/*
 * Lazily created single Observable through which any caller can broadcast an object to registered
 * observers. notifyDataChanged calls setChanged first because notifyObservers does nothing
 * otherwise.
 */
package com.dorlaria.sie.utils;

import java.util.Observable;

public class NoticeObservable extends Observable{
    private static NoticeObservable noticeObservable;

    public static synchronized NoticeObservable getInstance(){
        if(noticeObservable == null){
            synchronized (NoticeObservable.class){
                if(noticeObservable == null){
                    noticeObservable = new NoticeObservable();
                }
            }
        }
        return noticeObservable;
    }

    public void notifyDataChanged(Object object){
        this.setChanged();
        this.notifyObservers(object);
    }
}
