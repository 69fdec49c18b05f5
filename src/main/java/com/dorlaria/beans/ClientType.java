/*
 * Plain bean pairing a client type string with the name of the class that handles it.
 */
package com.dorlaria.beans;

/**
 * res/xml 中 client-type 节点：type 与处理它的类名。
 */
public class ClientType {
    private String type;
    private String className;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
