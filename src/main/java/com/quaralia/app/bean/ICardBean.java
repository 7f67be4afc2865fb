package com.quaralia.app.bean;

/**
 * A card as the card-order page lists it (getCanOperateCard).
 */
public class ICardBean {
    public String rowguid;
    public String cardguid;
    public String cardname;
    /** "1" shown on the portal, "0" hidden. */
    public String isshow;
}
