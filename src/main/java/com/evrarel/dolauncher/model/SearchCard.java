/*
 * Describes one search card: its type, a list of search items, an edge-extension mode (0 to 2) and
 * a content state (100 to 102).
 */
package com.evrarel.dolauncher.model;

import java.util.ArrayList;

public class SearchCard {

    public final static int CARD_EXTEND_NONE = 0;
    public final static int CARD_EXTEND_BOTTOM = 1;
    public final static int CARD_EXTEND_TOP = 2;
    public final static int CARD_STATE_RECOMMOND_APPS = 100;
    public final static int CARD_STATE_SEARCH_TEXT = 101;
    public final static int CARD_STATE_NONE = 102;

    public int cardType;
    /**
     * The wildcard type lets a list of any BaseSearch subtype be stored, but nothing except null
     * can be added through this reference.
     */
    public ArrayList<? extends BaseSearch> data;
    public int extend;
    public int state;

    public SearchCard(int cardType, ArrayList<? extends BaseSearch> data, int extend, int state) {
        this.cardType = cardType;
        this.data = data;
        this.extend = extend;
        this.state = state;
    }

    /**
     * Builds an empty card: no data, no extension and state CARD_STATE_NONE.
     */
    public SearchCard(int cardType) {
        this.cardType = cardType;
        this.data = null;
        this.extend = CARD_EXTEND_NONE;
        this.state = CARD_STATE_NONE;
    }
}
