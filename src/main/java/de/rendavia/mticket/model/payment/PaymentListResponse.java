package de.rendavia.mticket.model.payment;

/**
 * The customer's payment methods, stored ones and those that can be added.
 */
public class PaymentListResponse extends PaymentResultData {
}
