package de.rendavia.mticket;

/**
 * Names a product of an external relation service: its reference, path and service.
 */
public interface TICKeosMobileShopRelationData {
    String getTMSReference();

    String getTMSPath();

    String getTMSService();
}
