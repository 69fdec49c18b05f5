/*
 * Declares a single method, getPerson, which takes no arguments and returns nothing.
 */
package com.dorlaria.model;

public interface IDocSelectPersonModel {

    void getPerson();
}
