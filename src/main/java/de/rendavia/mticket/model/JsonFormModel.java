package de.rendavia.mticket.model;

import java.util.LinkedHashMap;

/**
 * The values of a JSON form object by field name: strings, booleans, numbers, nested
 * JsonFormModels and lists.
 */
public class JsonFormModel extends LinkedHashMap<String, Object> {
}
