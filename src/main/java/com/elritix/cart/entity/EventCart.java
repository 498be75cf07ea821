/*
 * Event object carrying a cart item count, set in the constructor.
 */
package com.elritix.cart.entity;

public class EventCart {

    public int  cartNum;

    public EventCart(int cartNum){
        this.cartNum=cartNum;
    }

}
