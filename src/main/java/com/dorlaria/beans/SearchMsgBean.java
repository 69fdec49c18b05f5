/*
 * Adds a message count to the inherited message history fields.
 */
package com.dorlaria.beans;

import com.dorlaria.beans.gen.AbstractMsgHis;

public class SearchMsgBean extends AbstractMsgHis {
    public int msgCount;

}
