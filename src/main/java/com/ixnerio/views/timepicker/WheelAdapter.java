package com.ixnerio.views.timepicker;

public interface WheelAdapter <T>{
    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text or null
     */
    public T getItem(int index);
    
    /**
     * Maps an item back to an int; NumericWheelAdapter parses the item's text.
     */
    public int indexOf(T o);
}
