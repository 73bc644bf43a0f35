package com.talbelio.itcher.utils;

/**
 * Mutable int holder for counts kept in maps.
 */
public class Counter {

    private int value;

    public Counter(int value) {
        this.value = value;
    }

    public void increment() {
        value++;
    }

    public int intValue() {
        return value;
    }
}
