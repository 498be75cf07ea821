package com.elritix.mine.entity;

/**
 * A phone contact listed by HomeInviteContactsActivity; simpleNumber is the number without dashes or spaces.
 */
public class HomeContact {
    public String name;
    public String number;
    public String simpleNumber;
    public String sortLetters;

    public HomeContact(String name, String number, String sortLetters) {
        this.name = name;
        this.number = number;
        this.simpleNumber = number.replaceAll("\\-|\\s", "");
        this.sortLetters = sortLetters;
    }
}
