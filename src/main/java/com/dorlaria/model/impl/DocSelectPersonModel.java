/*
 * Implements getPerson with an empty body, so calling it does nothing.
 */
package com.dorlaria.model.impl;

import com.dorlaria.model.IDocSelectPersonModel;

public class DocSelectPersonModel  implements IDocSelectPersonModel{
    @Override
    public void getPerson() {
    }
}
