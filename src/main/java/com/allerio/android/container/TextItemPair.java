package com.allerio.android.container;

/**
 * A text paired with an item, e.g. an entry of a spinner: the text is shown, the item is used.
 */
public class TextItemPair<T> {
    private final String text;
    private final T item;

    public TextItemPair(String text, T item) {
        this.text = text;
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    @Override
    public String toString() {
        return text;
    }
}
