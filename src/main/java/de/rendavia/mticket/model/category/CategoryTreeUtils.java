/*
 * Static depth-first helpers over a category tree built from CategoryNode and ProductNode entries.
 * Each method recurses into a CategoryNode's items list, visits siblings in list order, finishes
 * one subtree before the next sibling, and skips entries of any other CategoryNode2 type.
 * attachBaseProducts changes ProductNodes in place, and findCategoryItems returns a list that is
 * still part of the tree. The remaining methods only read the tree, returning booleans or newly
 * built lists.
 */
package de.rendavia.mticket.model.category;

import androidx.annotation.NonNull;

import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.category.core.Category;
import de.rendavia.mticket.model.category.core.CategoryIdentifier;

import java.util.ArrayList;
import java.util.List;

public final class CategoryTreeUtils {
    /**
     * For each ProductNode, scans the whole product list and sets every match in turn. When
     * several products share an identifier, the last one in list2 wins. Nodes with no match keep
     * whatever base product they had. Returns the same list it was given.
     */
    @NonNull
    public static List<CategoryNode2> attachBaseProducts(@NonNull List<CategoryNode2> list, @NonNull List<Product> list2) {
        for (CategoryNode2 categoryNode2 : list) {
            if (categoryNode2 instanceof CategoryNode) {
                CategoryNode categoryNode = (CategoryNode) categoryNode2;
                attachBaseProducts(categoryNode.getItems(), list2);
            } else if (categoryNode2 instanceof ProductNode) {
                ProductNode productNode = (ProductNode) categoryNode2;
                ProductIdentifier productIdentifier = productNode.getProductIdentifier();
                for (Product product : list2) {
                    if (productIdentifier.equals(product.getProductIdentifier())) {
                        productNode.setBaseProduct(product);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Checks each category's identifier before descending into it, and the first match ends the
     * search; identifiers compare case-insensitively through CategoryIdentifier.equals.
     */
    public static boolean containsCategory(@NonNull List<CategoryNode2> list, @NonNull CategoryIdentifier categoryIdentifier) {
        for (CategoryNode2 categoryNode2 : list) {
            if (categoryNode2 instanceof CategoryNode) {
                CategoryNode categoryNode = (CategoryNode) categoryNode2;
                if (categoryNode.getCategory().getIdentifier().equals(categoryIdentifier)) {
                    return true;
                }
                if (containsCategory(categoryNode.getItems(), categoryIdentifier)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds a product node at any depth and stops at the first match.
     */
    public static boolean containsProductIdentifier(@NonNull List<CategoryNode2> list, @NonNull ProductIdentifier productIdentifier) {
        for (CategoryNode2 categoryNode2 : list) {
            if (categoryNode2 instanceof ProductNode) {
                if (((ProductNode) categoryNode2).getProductIdentifier().equals(productIdentifier)) {
                    return true;
                }
            } else if ((categoryNode2 instanceof CategoryNode) && containsProductIdentifier(((CategoryNode) categoryNode2).getItems(), productIdentifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pre-order: a tree A[B[D], C] yields [A, B, D, C].
     */
    public static List<Category> flattenCategories(List<CategoryNode2> list) {
        ArrayList arrayList = new ArrayList();
        for (CategoryNode2 categoryNode2 : list) {
            if (categoryNode2 instanceof CategoryNode) {
                CategoryNode categoryNode = (CategoryNode) categoryNode2;
                arrayList.add(categoryNode.getCategory());
                arrayList.addAll(flattenCategories(categoryNode.getItems()));
            }
        }
        return arrayList;
    }

    /**
     * Identifiers come in tree order, one per product node, with duplicates kept.
     */
    public static List<ProductIdentifier> collectProductIdentifiers(List<CategoryNode2> list) {
        ArrayList arrayList = new ArrayList();
        for (CategoryNode2 categoryNode2 : list) {
            if (categoryNode2 instanceof CategoryNode) {
                arrayList.addAll(collectProductIdentifiers(((CategoryNode) categoryNode2).getItems()));
            } else if (categoryNode2 instanceof ProductNode) {
                arrayList.add(((ProductNode) categoryNode2).getProductIdentifier());
            }
        }
        return arrayList;
    }

    public static List<CategoryNode2> findCategoryItems(List<CategoryNode2> list, CategoryIdentifier categoryIdentifier) {
        if (list == null) {
            return new ArrayList();
        }
        for (CategoryNode2 categoryNode2 : list) {
            if (categoryNode2 instanceof CategoryNode) {
                CategoryNode categoryNode = (CategoryNode) categoryNode2;
                if (categoryNode.getCategory().getIdentifier().equals(categoryIdentifier)) {
                    // The tree's own list is returned, so changes to it change the tree.
                    return categoryNode.getItems();
                }
                List<CategoryNode2> findCategoryItems = findCategoryItems(categoryNode.getItems(), categoryIdentifier);
                // A matching category with no items gives an empty result here, so the search goes
                // on to later siblings; callers cannot tell a missing category from an empty one.
                if (!findCategoryItems.isEmpty()) {
                    return findCategoryItems;
                }
            }
        }
        return new ArrayList();
    }

    /**
     * Starts with no parent, so a product node lying directly in the top-level list adds no
     * category.
     */
    public static List<Category> findCategoriesOfProduct(List<CategoryNode2> list, Product product) {
        return findCategoriesOfProductIn(list, null, product);
    }

    // Collects the categories directly containing a node for the product, searching the whole tree.
    private static List<Category> findCategoriesOfProductIn(List<CategoryNode2> list, CategoryNode categoryNode, Product product) {
        ArrayList arrayList = new ArrayList();
        if (list != null && !list.isEmpty()) {
            for (CategoryNode2 categoryNode2 : list) {
                if (categoryNode2 instanceof CategoryNode) {
                    CategoryNode categoryNode3 = (CategoryNode) categoryNode2;
                    // Each category passes itself down as the parent of its items.
                    arrayList.addAll(findCategoriesOfProductIn(categoryNode3.getItems(), categoryNode3, product));
                } else if ((categoryNode2 instanceof ProductNode) && ((ProductNode) categoryNode2).getProductIdentifier().equals(product.getProductIdentifier()) && categoryNode != null) {
                    arrayList.add(categoryNode.getCategory());
                }
            }
            return arrayList;
        }
        return arrayList;
    }
}
