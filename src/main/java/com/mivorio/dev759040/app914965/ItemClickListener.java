/*
 * Callback given the adapter position of a tapped item.
 */
package com.mivorio.dev759040.app914965;

public interface ItemClickListener {
    void onItemClick(int position);
}
