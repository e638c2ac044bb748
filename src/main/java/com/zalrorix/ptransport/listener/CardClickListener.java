package com.zalrorix.ptransport.listener;

/**
 * Implementations receive the job number and check type as well as the card position and the
 * optional action.
 */
public interface CardClickListener {
    /**
     * Invoked whenever a card is clicked
     *
     * @param position The card position that is clicked
     * @param action (Optional) Action on desired card
     *
     */
    void onCardClick(int position, String jobnumber, String Checktype, String action);
}
