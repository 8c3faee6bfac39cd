/*
 * Captures the generic type List<CategoryNode2> so GsonProvider can register adapters under it.
 */
package de.rendavia.mticket.common;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.model.category.CategoryNode2;

import java.util.List;

final class RecordListTypeToken extends TypeToken<List<CategoryNode2>> {
}
