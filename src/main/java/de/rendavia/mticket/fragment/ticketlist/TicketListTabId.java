package de.rendavia.mticket.fragment.ticketlist;

/**
 * The tabs of the ticket list, with the numbers they are stored and passed under.
 */
public enum TicketListTabId {
    VALID(0),
    CREDIT(1),
    EXPIRED(2);

    private final int value;

    TicketListTabId(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /**
     * @return the tab stored under the number, or null for an unknown number.
     */
    public static TicketListTabId fromInt(int value) {
        for (TicketListTabId id : values()) {
            if (id.value == value) {
                return id;
            }
        }
        return null;
    }
}
