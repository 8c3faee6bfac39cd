package de.rendavia.mticket.model.category;

/**
 * A node of the shop's category tree: a CategoryNode (with child nodes) or a ProductNode.
 */
public interface CategoryNode2 {
}
