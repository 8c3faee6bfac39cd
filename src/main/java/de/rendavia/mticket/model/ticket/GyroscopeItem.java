package de.rendavia.mticket.model.ticket;

/**
 * An image that tilts with the device.
 */
public class GyroscopeItem extends ImageItem
{
}
